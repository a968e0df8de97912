/*
 * Defines how an HTTP input stream is opened for a URL, headers and timeouts.
 */
package com.renmeno.kube.util.stream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public interface StreamProvider {
    InputStream openStream(String url, Map<String, String> headers, int connectTimeout,
                           int readTimeout) throws IOException;
}
