package jeus.util.server;

/**
 * Stand-in for JEUS: the server context. The server runs in cloud mode when the
 * system property jeus.cloud.mode is true.
 */
public class JeusEnvironment {
    public static JeusEnvironment currentServerContext() {
        return new JeusEnvironment();
    }

    public boolean isCloudMode() {
        return Boolean.getBoolean("jeus.cloud.mode");
    }
}
