package com.renmeno.kube.jeus.provider;

/**
 * Just data structure class. no impl required.
 */
public class Pod {
    private final String name;
    private final String podIp;
    private final String hostIp;

    /**
     * Nothing is checked here; null names or addresses are kept as given.
     */
    public Pod(String name, String podIp, String hostIp) {
        this.name = name;
        this.podIp = podIp;
        this.hostIp = hostIp;
    }

    public String getName() {
        return name;
    }

    public String getPodIp() {
        return podIp;
    }

    public String getHostIp() {
        return hostIp;
    }

    @Override
    public String toString() {
        // Tests compare lists of pods with this exact text, so changing its format breaks them.
        return "Pod{" + "name='" + name + '\'' + ", podIp='" + podIp + '\'' +
                ", hostIp='" + hostIp + '\'' + '}';
    }
}
