package com.renmeno.kube.jeus.provider;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Run by the surefire execution "unresolvable", whose KUBERNETES_SUBDOMAIN is not in the hosts file.
 */
public class UnresolvableNameTest {

    @Test
    public void nameThatDoesNotResolveGivesNoMembers() {
        KubeDNSProvider provider = new KubeDNSProvider();

        // An unresolvable name gives empty maps rather than null or an exception.
        assertTrue(provider.getWasServerInfos().isEmpty());
        assertTrue(provider.getWasNodeInfos().isEmpty());
    }
}
