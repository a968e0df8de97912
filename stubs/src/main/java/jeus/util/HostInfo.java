package jeus.util;

/**
 * Stand-in for JEUS: the address of a server.
 */
public class HostInfo {
    private final String address;

    public HostInfo(String address) {
        this.address = address;
    }

    @Override
    public String toString() {
        return address;
    }
}
