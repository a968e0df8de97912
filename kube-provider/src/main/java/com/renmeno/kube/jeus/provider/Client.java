/*
 * Fetches the pod list of one namespace from the Kubernetes API as JSON and keeps the running pods
 * that have an IP as Pod objects. getPods builds the request URL and calls fetchWithRetry, which
 * opens each attempt through the StreamProvider held since construction, so headers, timeouts,
 * retry count and sleep are the same for every call. A fetch that fails on every attempt, or an
 * answer that is not an object with an items array, is logged and gives an empty list instead of
 * an exception.
 */
package com.renmeno.kube.jeus.provider;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renmeno.kube.util.stream.StreamProvider;
import com.renmeno.message.JeusMessage_KubeSupport;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import jeus.util.logging.JeusLogger;

/**
 * Client of the Kubernetes API server: lists the pods of a namespace
 */
public class Client {
    private final String url;
    private final Map<String, String> headers;
    private final int connectTimeout;
    private final int readTimeout;
    /**
     * Total attempts, counting the first; with 3, the first two failures each sleep and the third
     * is rethrown, and a value below 1 acts as 1.
     */
    private final int operationAttempts;
    /**
     * Milliseconds slept between attempts, as Thread.sleep takes them.
     */
    private final long operationSleep;
    private final StreamProvider streamProvider;

    private static JeusLogger logger = JeusLogger.getLogger("jeus.cloud.kube");

    public Client(String url, Map<String, String> headers, int connectTimeout, int readTimeout,
                  int operationAttempts, long operationSleep, StreamProvider streamProvider) {
        this.url = url;
        this.headers = headers;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.operationAttempts = operationAttempts;
        this.operationSleep = operationSleep;
        this.streamProvider = streamProvider;
    }

    /**
     * @return the running pods of the namespace, with the labels when they are set, that have an IP
     */
    public List<Pod> getPods(String namespace, String labels, boolean dumpRequests) {
        String requestURL = String.format("%s/namespaces/%s/pods", url, namespace);
        String json;
        try {
            if (labels != null && !labels.isEmpty()) {
                // Encoded as a query value, so app=was,tier=web becomes app%3Dwas%2Ctier%3Dweb;
                // null or empty labels send no selector.
                requestURL = requestURL + "?labelSelector=" + URLEncoder.encode(labels, "UTF-8");
            }
            json = fetchWithRetry(requestURL);
        } catch (Exception e) {
            if (logger.isLoggable(JeusMessage_KubeSupport._000_LEVEL)) {
                logger.log(JeusMessage_KubeSupport._000_LEVEL, JeusMessage_KubeSupport._000, e);
            }
            return Collections.emptyList();
        }
        // The raw answer is logged with the same message as a fetch failure, and only when
        // dumpRequests is set.
        if (dumpRequests && logger.isLoggable(JeusMessage_KubeSupport._000_LEVEL)) {
            logger.log(JeusMessage_KubeSupport._000_LEVEL, JeusMessage_KubeSupport._000, requestURL + " -> " + json);
        }

        JsonElement root = JsonParser.parseString(json);
        if (!root.isJsonObject()) {
            if (logger.isLoggable(JeusMessage_KubeSupport._001_LEVEL)) {
                logger.log(JeusMessage_KubeSupport._001_LEVEL, JeusMessage_KubeSupport._001, json);
            }
            return Collections.emptyList();
        }
        if (!root.getAsJsonObject().has("items")) {
            if (logger.isLoggable(JeusMessage_KubeSupport._002_LEVEL)) {
                logger.log(JeusMessage_KubeSupport._002_LEVEL, JeusMessage_KubeSupport._002, json);
            }
            return Collections.emptyList();
        }

        List<Pod> pods = new ArrayList<>();
        for (JsonElement item : root.getAsJsonObject().getAsJsonArray("items")) {
            String name = item.getAsJsonObject().getAsJsonObject("metadata").get("name").getAsString();
            JsonObject status = item.getAsJsonObject().getAsJsonObject("status");
            // A pod without an IP is skipped before its phase is looked at, so each pod logs at
            // most one of the two skip messages.
            if (!status.has("podIP")) {
                if (logger.isLoggable(JeusMessage_KubeSupport._003_LEVEL)) {
                    logger.log(JeusMessage_KubeSupport._003_LEVEL, JeusMessage_KubeSupport._003, name);
                }
                continue;
            }
            // Only the exact phase Running is kept; Pending, Succeeded, Failed and Unknown pods
            // are skipped.
            if (!"Running".equals(status.get("phase").getAsString())) {
                if (logger.isLoggable(JeusMessage_KubeSupport._004_LEVEL)) {
                    logger.log(JeusMessage_KubeSupport._004_LEVEL, JeusMessage_KubeSupport._004, name);
                }
                continue;
            }
            pods.add(new Pod(name, status.get("podIP").getAsString(), status.get("hostIP").getAsString()));
        }
        if (logger.isLoggable(JeusMessage_KubeSupport._005_LEVEL)) {
            logger.log(JeusMessage_KubeSupport._005_LEVEL, JeusMessage_KubeSupport._005, namespace, labels, pods);
        }
        return pods;
    }

    private String fetchWithRetry(String requestURL) throws IOException, InterruptedException {
        for (int attempt = 1; ; attempt++) {
            try (InputStream stream = streamProvider.openStream(requestURL, headers, connectTimeout, readTimeout)) {
                return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                if (attempt >= operationAttempts) {
                    throw e;
                }
                // Only IOException is retried; any other exception from the stream provider ends
                // the loop at once.
                Thread.sleep(operationSleep);
            }
        }
    }
}
