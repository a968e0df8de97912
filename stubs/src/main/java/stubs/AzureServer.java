package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Azure AD and the Azure Resource Manager, over HTTPS on 127.0.0.1 with the stubs keystore
 * (port 443 by default), answering from azure.json:
 * POST /{tenant}/oauth2/token signs in with client credentials; with its token as Bearer,
 * GET /subscriptions, the group's virtual machines outside scale sets, a scale set's virtual machines,
 * and each virtual machine's network interface.
 */
public class AzureServer {
    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 443);
        System.out.println("Azure stand-in listening");
    }

    public static HttpServer start(int port) throws Exception {
        JsonObject data = StubServer.data("/azure.json");
        String group = "/subscriptions/" + data.get("subscriptionId").getAsString()
                + "/resourceGroups/" + data.get("resourceGroup").getAsString();
        String compute = group + "/providers/Microsoft.Compute/";
        // the answers of the Resource Manager, by path
        Map<String, JsonObject> answers = new HashMap<>();
        answers.put("/subscriptions", json("{'value': [{'subscriptionId': '%s'}]}", data.get("subscriptionId").getAsString()));
        answers.put(compute + "virtualMachines", json("{'value': []}"));
        for (JsonElement element : data.getAsJsonArray("vms")) {
            JsonObject vm = element.getAsJsonObject();
            String name = vm.get("name").getAsString();
            String path = compute + (vm.has("scaleSet")
                    ? "virtualMachineScaleSets/" + vm.get("scaleSet").getAsString() + "/virtualMachines" : "virtualMachines");
            JsonObject vmAnswer = json("{'name': '%s', 'properties': {}}", name);
            if (vm.has("ip")) {
                String nic = group + "/providers/Microsoft.Network/networkInterfaces/" + name + "-nic";
                vmAnswer.getAsJsonObject("properties").add("networkProfile", json("{'networkInterfaces': [{'id': '%s'}]}", nic));
                if (!vm.get("ip").isJsonNull()) { // an "ip" of null: the network interface is gone
                    answers.put(nic, json("{'properties': {'ipConfigurations': [{'properties': {'privateIPAddress': '%s'}}]}}",
                            vm.get("ip").getAsString()));
                }
            }
            // Each list answer is a single page with no nextLink, unlike the Resource Manager,
            // which can split long lists into pages.
            answers.computeIfAbsent(path, p -> json("{'value': []}")).getAsJsonArray("value").add(vmAnswer);
        }

        Set<String> tokens = ConcurrentHashMap.newKeySet();
        HttpServer server = StubServer.https(port, false);
        server.createContext("/", exchange -> {
            // Only the path is matched, so the api-version query that the Resource Manager
            // requires is ignored here.
            String path = exchange.getRequestURI().getPath().replaceAll("/+", "/").replaceAll("(.)/$", "$1");
            if (exchange.getRequestMethod().equals("POST") && path.equals("/" + data.get("tenant").getAsString() + "/oauth2/token")) {
                Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                if ("client_credentials".equals(form.get("grant_type"))
                        && data.get("clientId").getAsString().equals(form.get("client_id"))
                        && data.get("clientSecret").getAsString().equals(form.get("client_secret"))) {
                    String token = UUID.randomUUID().toString();
                    tokens.add(token);
                    // The token answer holds only token_type and access_token, without the
                    // expires_in that Azure AD also returns, and these tokens never expire.
                    StubServer.answer(exchange, 200, json("{'token_type': 'Bearer', 'access_token': '%s'}", token));
                } else {
                    // A refused sign-in gets an empty body here, whereas Azure AD answers with a
                    // JSON error.
                    StubServer.answer(exchange, 401, null);
                }
                return;
            }
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (authorization == null || !tokens.contains(authorization.replaceFirst("^Bearer ", ""))) {
                StubServer.answer(exchange, 401, null);
            } else if (!exchange.getRequestMethod().equals("GET") || !answers.containsKey(path)) {
                StubServer.answer(exchange, 404, null);
            } else {
                StubServer.answer(exchange, 200, answers.get(path));
            }
        });
        server.start();
        return server;
    }

    private static JsonObject json(String format, Object... args) {
        return JsonParser.parseString(String.format(format, args)).getAsJsonObject();
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] nameValue = pair.split("=", 2);
            form.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                    nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        return form;
    }
}
