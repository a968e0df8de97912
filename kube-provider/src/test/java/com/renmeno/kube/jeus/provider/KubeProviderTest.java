package com.renmeno.kube.jeus.provider;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.util.TreeMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.KubeApiServer;

/**
 * The environment (http, namespace jeus, labels app=was,tier=web) and cloud mode come from the surefire configuration.
 */
public class KubeProviderTest {
    private static HttpServer server;

    @BeforeClass
    public static void startApiServer() throws Exception {
        server = KubeApiServer.start(18443, "http");
    }

    @AfterClass
    public static void stopApiServer() {
        server.stop(0);
    }

    @Test
    public void mapsRunningPodsOfNamespaceWithLabelsToPodAndNodeAddresses() {
        KubeProvider provider = new KubeProvider();
        provider.start();

        // TreeMap sorts by key, so the expected strings do not depend on the order of the
        // provider's maps; server infos hold the pod IPs and node infos the host IPs.
        assertEquals("{was-0=127.0.0.10, was-1=127.0.0.11}", new TreeMap<>(provider.getWasServerInfos()).toString());
        assertEquals("{was-0=127.0.0.1, was-1=127.0.0.2}", new TreeMap<>(provider.getWasNodeInfos()).toString());
        assertEquals("127.0.0.11", provider.getWasServerAddress("was-1").toString());
        provider.stop();
    }

    @Test
    public void startsWithNoServersWhenTheClientCannotBeMade() {
        KubeProvider provider = new KubeProvider() {
            @Override
            public void init() throws Exception {
                throw new Exception("no client key");
            }
        };
        provider.start();

        // start must swallow the init failure and leave the map empty.
        assertEquals("{}", provider.getWasServerInfos().toString());
    }
}
