/*
 * Builds a client for the Kubernetes API from environment variables when constructed, then on
 * start fetches pods from one namespace and caches each pod's IP and host IP keyed by pod name. If
 * KUBERNETES_CLIENT_CERTIFICATE_FILE is set, the client uses certificate files. Otherwise it reads
 * a service account token file and sends it as a bearer header. If init fails, the error is only
 * logged and client stays null, which makes start a no-op. The getters return the cached maps,
 * which stay empty until start has run in cloud mode.
 */
package com.renmeno.kube.jeus.provider;

import com.renmeno.jeus.spi.cloud.CloudServiceProvider;
import com.renmeno.kube.util.Utils;
import com.renmeno.kube.util.stream.CertificateStreamProvider;
import com.renmeno.kube.util.stream.InsecureStreamProvider;
import com.renmeno.kube.util.stream.StreamProvider;
import com.renmeno.message.JeusMessage_KubeSupport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jeus.util.HostInfo;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_CloudSupport;
import jeus.util.server.JeusEnvironment;

/**
 * Implementation for Kubernetes cloud service provider
 * Implementation for Kubernetes
 * - Makes a list of pods in the same namespace
 * - It can provide address of servers by scanning the list of the pods
 *
 */
public class KubeProvider implements CloudServiceProvider {

    /**
     * These four values are passed unchanged to the Client constructor in init.
     */
    private final int connectTimeout = 5000; // msecond
    private final int readTimeout = 30000; // msecond
    private final int operationAttempts = 3;
    private final long operationSleep = 1000;//time to wait in milliseconds before the next attempt.
    /**
     * Default in-pod service account paths, read only in the token branch of init.
     */
    private String saTokenFile = "/var/run/secrets/kubernetes.io/serviceaccount/token";
    private String caCertFile = "/var/run/secrets/kubernetes.io/serviceaccount/ca.crt";
    /**
     * Volatile so a write made in stop or start on one thread is seen by a later start on another
     * thread.
     */
    private volatile boolean isStarted;

    // key : jeus_server_name, value : address of the pod.
    private Map<String, HostInfo> serverList = new HashMap<String, HostInfo>();

    // key : jeus_server_name, value : ip of the node
    private Map<String, String> nodeList = new HashMap<String, String>();

    /**
     * Stays null when init throws, and start checks for that before doing anything.
     */
    private Client client;

    private static JeusLogger logger = JeusLogger.getLogger("jeus.cloud.kube");


    public KubeProvider() {
        try {
            // Any exception from init is caught and only its message is logged, so the constructor
            // never fails.
            init();
        } catch (Exception e) {
            if(logger.isLoggable(JeusMessage_KubeSupport._000_LEVEL)) {
                logger.log(JeusMessage_KubeSupport._000_LEVEL, JeusMessage_KubeSupport._000, e.getMessage());
            }
        }
    }

    public void init() throws Exception {
        Map<String, String> headers = new HashMap<>();
        StreamProvider streamProvider;
        String clientCertFile = System.getenv("KUBERNETES_CLIENT_CERTIFICATE_FILE");
        String masterProtocol = System.getenv("MASTER_PROTOCOL");
        String masterHost = System.getenv("KUBERNETES_SERVICE_HOST");
        String masterPort = System.getenv("KUBERNETES_SERVICE_PORT");
        String apiVersion = System.getenv("API_VERSION");

        // The certificate path defaults the protocol to http, while the token path below defaults
        // it to https, unless MASTER_PROTOCOL is set.
        if(clientCertFile != null) {

            if (masterProtocol == null) {
                masterProtocol = "http";
            }
            String clientKeyFile = System.getenv("KUBERNETES_CLIENT_KEY_FILE");
            String clientKeyPassword = System.getenv("KUBERNETES_CLIENT_KEY_PASSWORD");
            String clientKeyAlgorithm = System.getenv("KUBERETES_CLIENT_KEY_ALGORITHM");
            String clientCaCertFile = System.getenv("KUBERNETES_CA_CERTIFICATE_FILE");
            streamProvider = new CertificateStreamProvider(clientCertFile, clientKeyFile,
                    clientKeyPassword, clientKeyAlgorithm, clientCaCertFile);
        } else {

            if (masterProtocol == null) {
                masterProtocol = "https";
            }

            // When the token is null no Authorization header is added, but the null token is still
            // handed to InsecureStreamProvider.
            String saToken = Utils.readFileToString(this.saTokenFile);

            if (saToken != null) {
                headers.put("Authorization", "Bearer " + saToken);
            }
            streamProvider = new InsecureStreamProvider(saToken, this.caCertFile);
        }

        String url = String.format("%s://%s:%s/api/%s", masterProtocol, masterHost,
                masterPort, apiVersion);

        client = new Client(url, headers, connectTimeout, readTimeout,
                operationAttempts, operationSleep, streamProvider);
    }

    /**
     * This returns list of pods in the configured namespace
     * matching the configured labels
     * @return List of pods
     */
    private List<Pod> getPodList() {
        // Read on every call, so each fetch uses the current environment values.
        String namespace = System.getenv("KUBERNETES_NAMESPACE");
        String labels = System.getenv("KUBERNETES_LABELS");

        return client.getPods(namespace, labels, false);
    }

    private void retrieveServerList() {
        List<Pod> podList = getPodList();

       // A later pod with the same name overwrites the earlier entry, and existing entries are
       // never removed.
       for(Pod pod : podList) {
           serverList.put(pod.getName(), new HostInfo(pod.getPodIp()));
       }
    }

    private void retrieveNodeList() {
        List<Pod> podList = getPodList();

        for(Pod pod : podList) {
            nodeList.put(pod.getName(), pod.getHostIp());
        }
    }

    /**
     * get all Was servers' addresses keyed by server name
     * @return wasServerInfo stored in cloud provider
     */
    @Override
    public Map<String, HostInfo> getWasServerInfos() {
        // Returns the internal map itself, not a copy, so callers see and can change the cached
        // entries.
        return serverList;
    }

    @Override
    public HostInfo getWasServerAddress(String serverName) {
        // Null when no pod with that name was recorded.
        return getWasServerInfos().get(serverName);
    }

    @Override
    public Map<String, String> getWasNodeInfos() {
        return nodeList;
    }

    @Override
    public void start() {
        // Skips a second start and does nothing when init failed.
        if (isStarted || client == null) return;

        // Outside cloud mode the flag stays false, so a later start repeats this check.
        if(JeusEnvironment.currentServerContext().isCloudMode()) {
            isStarted = true;
            retrieveServerList();
            // Calls getPodList again, so the node map comes from a second, separate request.
            retrieveNodeList();
        } else {
            isStarted = false;
        }
    }

    @Override
    public void stop() {
        // The cached maps are kept, so a later start merges fresh entries over the old ones.
        isStarted = false;

        if (logger.isLoggable(JeusMessage_CloudSupport._103_LEVEL)) {
            logger.log(JeusMessage_CloudSupport._103_LEVEL, JeusMessage_CloudSupport._103, this);
        }
    }

    @Override
    public void notifyReady() {
        //nothing
    }
}
