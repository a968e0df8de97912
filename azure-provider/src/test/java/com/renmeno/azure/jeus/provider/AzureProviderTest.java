package com.renmeno.azure.jeus.provider;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.util.TreeMap;

import org.junit.Test;

import stubs.AzureServer;

/**
 * The environment and the JVM settings that point the provider at the stand-in come from the surefire configuration.
 */
public class AzureProviderTest {

    /**
     * The expected map holds both group and scale-set VMs, so the environment must set
     * AZURE_ONLY_SCALESET to false and name the scale set.
     */
    @Test
    public void mapsTheVirtualMachinesOfGroupAndScaleSetToTheirAddresses() throws Exception {
        // Port 443, since the provider's https URLs carry no port.
        HttpServer server = AzureServer.start(443);
        try {
            AzureProvider provider = new AzureProvider();
            provider.start();

            // was-vm-bare has no network profile, and the network interface of was-vm-nic-gone is not found
            assertEquals("{was-set_0=127.0.0.21, was-set_1=127.0.0.22, was-vm-1=127.0.0.11, was-vm-2=127.0.0.12}",
                    new TreeMap<>(provider.getWasServerInfos()).toString());
            assertEquals("127.0.0.12", provider.getWasServerAddress("was-vm-2").toString());
            provider.stop();
        } finally {
            server.stop(0);
        }
    }
}
