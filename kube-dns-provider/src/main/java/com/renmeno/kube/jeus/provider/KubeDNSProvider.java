/*
 * Discovers cluster members by resolving the host name held in the KUBERNETES_SUBDOMAIN
 * environment variable to IP address strings. getWasServerInfos and getWasNodeInfos each run a
 * fresh lookup on every call and key the addresses by their position. Nothing is cached, so
 * results can change between calls if DNS answers differ.
 */
package com.renmeno.kube.jeus.provider;

import com.renmeno.jeus.spi.cloud.CloudServiceProvider;
import com.renmeno.message.JeusMessage_KubeDNS;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jeus.util.HostInfo;
import jeus.util.logging.JeusLogger;

public class KubeDNSProvider implements CloudServiceProvider{
	private static JeusLogger logger = JeusLogger.getLogger("jeus.provider.kubeDNS");

	/*
	 * (non-Javadoc)
	 * @see com.renmeno.jeus.spi.cloud.CloudServiceProvider#getWasServerInfos()
	 */
	@Override
	public Map<String, HostInfo> getWasServerInfos() {
		Map<String, HostInfo> wasServerInfos = new HashMap<>();
    List<String> memberAddresses = this.getMemberAddressesFromDNS();
    // Keys follow lookup order: three addresses give keys "0", "1" and "2", each mapped to a
    // HostInfo built from the address string.
    Integer index = 0;
    for(String memberAddress:memberAddresses) {
      wasServerInfos.put(index.toString(), new HostInfo(memberAddress));
      index++;
    }
		return wasServerInfos;
	}

	/*
	 * (non-Javadoc)
	 * @see com.renmeno.jeus.spi.cloud.CloudServiceProvider#getWasServerAddress(java.lang.String)
	 */
	@Override
	public HostInfo getWasServerAddress(String serverName){
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.renmeno.jeus.spi.cloud.CloudServiceProvider#getWasNodeInfos()
	 */
	@Override
	public Map<String, String> getWasNodeInfos() {
    Map<String, String> wasNodeInfos = new HashMap<>();
    List<String> memberAddresses = this.getMemberAddressesFromDNS();
    Integer index = 0;
    for(String memberAddress:memberAddresses) {
      // The values are plain address strings rather than HostInfo objects, under the same "0",
      // "1", ... keys.
      wasNodeInfos.put(index.toString(), memberAddress);
      index++;
    }
		return wasNodeInfos;
	}

	/*
	 * (non-Javadoc)
	 * @see com.renmeno.jeus.spi.cloud.CloudServiceProvider#start()
	 */
	@Override
	public void start() {

	}

	/*
	 * (non-Javadoc)
	 * @see com.renmeno.jeus.spi.cloud.CloudServiceProvider#stop()
	 */
	@Override
	public void stop() {
	}
	
	@Override
	public void notifyReady() {
	}
	
	private List<String> getMemberAddressesFromDNS(){
		List<String> result = new ArrayList<>();
		String dnsDomain = System.getenv("KUBERNETES_SUBDOMAIN");
		// An unset or empty variable yields an empty list, so both map methods return empty maps
		// instead of failing.
		if(dnsDomain == null || dnsDomain.isEmpty()) {
		  if(logger.isLoggable(JeusMessage_KubeDNS._001_LEVEL)) {
		    logger.log(JeusMessage_KubeDNS._001_LEVEL, JeusMessage_KubeDNS._001);
		  }
		  return result;
		}
		try {
			// Returns every address record for the name; a lookup failure is caught below and
			// logged, leaving the list empty.
			InetAddress[] memberAddresses = InetAddress.getAllByName(dnsDomain);
			for(InetAddress member : memberAddresses) {
				result.add(member.getHostAddress());
			}
		}catch(UnknownHostException e) {
			if(logger.isLoggable(JeusMessage_KubeDNS._002_LEVEL)) {
			  logger.log(JeusMessage_KubeDNS._002_LEVEL, JeusMessage_KubeDNS._002, dnsDomain);
			}
		}
		// The member list is logged only when at least one address was resolved.
		if(!result.isEmpty() && logger.isLoggable(JeusMessage_KubeDNS._003_LEVEL)) {
      logger.log(JeusMessage_KubeDNS._003_LEVEL, JeusMessage_KubeDNS._003, dnsDomain, result);
    }
		return result;
	}
}
