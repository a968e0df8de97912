/*
 * Serves Kubernetes pod lists from pods.json, filtered by namespace and by a label selector.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Kubernetes API server: answers GET /api/{version}/namespaces/{namespace}/pods
 * from pods.json, with the pods of that namespace that carry every key=value of labelSelector.
 * Usage: KubeApiServer port [http | https | client-cert]; https by default, client-cert asks for the
 * client's certificate and accepts only the stubs certificate.
 */
public class KubeApiServer {
    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "https");
        System.out.println("Kubernetes API stand-in listening on port " + args[0]);
    }

    public static HttpServer start(int port, String mode) throws Exception {
        HttpServer server = mode.equals("http") ? HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0)
                : StubServer.https(port, mode.equals("client-cert"));
        JsonArray pods = StubServer.data("/pods.json").getAsJsonArray("items");
        server.createContext("/api/", exchange -> {
            // "", "api", version, "namespaces", namespace, "pods"
            String[] path = exchange.getRequestURI().getPath().split("/");
            if (path.length != 6 || !path[3].equals("namespaces") || !path[5].equals("pods")) {
                StubServer.answer(exchange, 404, null);
                return;
            }
            String query = exchange.getRequestURI().getQuery();
            Set<String> selector = new HashSet<>();
            // A selector is read only when the query starts with labelSelector=, and each term
            // matches as literal key=value text, unlike Kubernetes, which also parses !=, in and
            // notin.
            if (query != null && query.startsWith("labelSelector=")) {
                selector.addAll(Arrays.asList(query.substring("labelSelector=".length()).split(",")));
            }
            JsonArray items = new JsonArray();
            for (JsonElement pod : pods) {
                JsonObject metadata = pod.getAsJsonObject().getAsJsonObject("metadata");
                Set<String> labels = new HashSet<>();
                for (Map.Entry<String, JsonElement> label : metadata.getAsJsonObject("labels").entrySet()) {
                    labels.add(label.getKey() + "=" + label.getValue().getAsString());
                }
                if (metadata.get("namespace").getAsString().equals(path[4]) && labels.containsAll(selector)) {
                    items.add(pod);
                }
            }
            JsonObject podList = new JsonObject();
            podList.addProperty("kind", "PodList");
            podList.addProperty("apiVersion", path[2]);
            podList.add("items", items);
            StubServer.answer(exchange, 200, podList);
        });
        server.start();
        return server;
    }
}
