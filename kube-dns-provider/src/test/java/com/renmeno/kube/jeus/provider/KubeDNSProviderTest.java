package com.renmeno.kube.jeus.provider;

import static org.junit.Assert.assertEquals;

import java.util.TreeMap;

import org.junit.Test;

/**
 * KUBERNETES_SUBDOMAIN and the stubs hosts file, standing in for cluster DNS, come from the surefire configuration.
 */
public class KubeDNSProviderTest {

    @Test
    public void numbersTheMembersOfTheHeadlessServiceInResolvedOrder() {
        KubeDNSProvider provider = new KubeDNSProvider();
        provider.start();

        // Three hosts-file addresses numbered in resolved order. Both maps must share the
        // numbering.
        assertEquals("{0=127.0.0.41, 1=127.0.0.42, 2=127.0.0.43}", new TreeMap<>(provider.getWasServerInfos()).toString());
        assertEquals("{0=127.0.0.41, 1=127.0.0.42, 2=127.0.0.43}", new TreeMap<>(provider.getWasNodeInfos()).toString());
    }
}
