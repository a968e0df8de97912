/*
 * Opens the URL streams that Client reads, with an optional Bearer token, the caller's headers and
 * timeouts. The SSL socket factory is built once in the constructor and set on every HTTPS
 * connection; it trusts a single given CA certificate or, when there is none, the JVM's default
 * trust managers, and presents client key managers only when CertificateStreamProvider supplies
 * them.
 */
package com.renmeno.kube.util.stream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Opens streams with the service account token. Over https it trusts the CA certificate
 * of the service account when there is one, and otherwise the JVM's trust store.
 */
public class InsecureStreamProvider implements StreamProvider {
    private final String token;
    private final SSLSocketFactory socketFactory;

    public InsecureStreamProvider(String token, String caCertFile) throws GeneralSecurityException, IOException {
        // caCertFile must not be null here, as new File(null) throws; a path whose file does not
        // exist falls back to the JVM's trust store.
        this(token, null, new File(caCertFile).exists() ? caCertFile : null);
    }

    /**
     * @param keyManagers the client's certificate and key to present, or null
     * @param caCertFile the CA certificate to trust, or null to trust the JVM's trust store
     */
    InsecureStreamProvider(String token, KeyManager[] keyManagers, String caCertFile)
            throws GeneralSecurityException, IOException {
        this.token = token;
        // Left null, SSLContext.init uses the default trust managers of the installed providers.
        TrustManager[] trustManagers = null;
        if (caCertFile != null) {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null);
            trustStore.setCertificateEntry("ca", readCertificate(caCertFile));
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(trustStore);
            trustManagers = factory.getTrustManagers();
        }
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers, trustManagers, null);
        this.socketFactory = context.getSocketFactory();
    }

    /**
     * Shared with CertificateStreamProvider; reads one X.509 certificate, in PEM or DER, from the
     * start of the file.
     */
    static Certificate readCertificate(String file) throws GeneralSecurityException, IOException {
        try (InputStream in = new FileInputStream(file)) {
            return CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
    }

    @Override
    public InputStream openStream(String url, Map<String, String> headers, int connectTimeout,
                                  int readTimeout) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        // Plain http connections take no TLS settings, so the socket factory matters only for
        // https URLs.
        if (connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(socketFactory);
        }
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        // Applied after the token, so a caller header named Authorization replaces the Bearer one.
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        return connection.getInputStream();
    }
}
