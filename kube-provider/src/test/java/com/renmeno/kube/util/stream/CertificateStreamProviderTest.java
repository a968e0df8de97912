package com.renmeno.kube.util.stream;

import static org.junit.Assert.assertEquals;

import com.renmeno.kube.jeus.provider.Client;
import com.sun.net.httpserver.HttpServer;

import java.util.HashMap;

import org.junit.Test;

import stubs.KubeApiServer;

public class CertificateStreamProviderTest {
    /**
     * Resolved from the working directory, which must sit beside the stubs module.
     */
    private static final String STUBS = "../stubs/src/main/resources/";

    @Test
    public void presentsTheClientCertificateToTheServerThatAsksForIt() throws Exception {
        HttpServer server = KubeApiServer.start(18444, "client-cert");
        try {
            // cert.pem serves as both the client certificate and the CA to trust.
            StreamProvider streamProvider = new CertificateStreamProvider(STUBS + "cert.pem", STUBS + "key.pem",
                    null, null, STUBS + "cert.pem");
            // One attempt and no sleep, so the failing case returns at once.
            Client client = new Client("https://127.0.0.1:18444/api/v1", new HashMap<>(), 5000, 5000, 1, 0, streamProvider);
            assertEquals("[Pod{name='was-0', podIp='127.0.0.30', hostIp='127.0.0.3'}]",
                    client.getPods("staging", null, false).toString());

            // without a CA certificate the JVM's trust store, which lacks the server's certificate, decides
            streamProvider = new CertificateStreamProvider(STUBS + "cert.pem", STUBS + "key.pem", null, null, null);
            client = new Client("https://127.0.0.1:18444/api/v1", new HashMap<>(), 5000, 5000, 1, 0, streamProvider);
            assertEquals("[]", client.getPods("staging", null, false).toString());
        } finally {
            server.stop(0);
        }
    }
}
