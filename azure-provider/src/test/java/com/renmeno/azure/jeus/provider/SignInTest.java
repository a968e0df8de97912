package com.renmeno.azure.jeus.provider;

import static org.junit.Assert.assertThrows;

import com.sun.net.httpserver.HttpServer;

import jeus.util.JeusRuntimeException;

import org.junit.Test;

import stubs.AzureServer;

/**
 * Run by the surefire execution "sign-in", whose AZURE_AUTH_PASSWORD is wrong.
 */
public class SignInTest {

    @Test
    public void signInThatGetsNoAnswerOrIsRefusedFails() throws Exception {
        // First with nothing listening, then with a server that refuses the wrong password. Both
        // must surface as JeusRuntimeException from the constructor.
        assertThrows(JeusRuntimeException.class, AzureProvider::new);

        HttpServer server = AzureServer.start(443);
        try {
            assertThrows(JeusRuntimeException.class, AzureProvider::new);
        } finally {
            server.stop(0);
        }
    }
}
