package com.renmeno.jeus.spi.cloud;

import java.util.Map;

import jeus.util.HostInfo;

/**
 * Stand-in for JEUS: the interface of the cloud service provider plug-ins that JEUS loads.
 */
public interface CloudServiceProvider {
    Map<String, HostInfo> getWasServerInfos();

    HostInfo getWasServerAddress(String serverName);

    Map<String, String> getWasNodeInfos();

    void start();

    void stop();

    void notifyReady();
}
