package stubs;

import com.renmeno.jeus.spi.cloud.CloudServiceProvider;

import java.lang.reflect.InvocationTargetException;

/**
 * Host example, standing in for JEUS: starts the provider named on the command line the way JEUS does.
 * Usage: HostExample providerClassName [serverName]
 */
public class HostExample {
    public static void main(String[] args) throws ReflectiveOperationException {
        CloudServiceProvider provider;
        try {
            provider = (CloudServiceProvider) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            System.err.println("The provider could not be created: " + e.getCause());
            System.exit(1);
            return;
        }
        provider.start();
        System.out.println("server infos: " + provider.getWasServerInfos());
        System.out.println("node infos: " + provider.getWasNodeInfos());
        if (args.length > 1) {
            System.out.println("address of " + args[1] + ": " + provider.getWasServerAddress(args[1]));
        }
        provider.notifyReady();
        provider.stop();
    }
}
