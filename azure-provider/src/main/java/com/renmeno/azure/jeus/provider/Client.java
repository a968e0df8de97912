/*
 * Issues authenticated GET requests to the Azure Resource Manager REST API and turns the replies
 * into name/IP pairs. Construction resolves the subscription id by listing subscriptions and
 * taking the first, and every later URL depends on it. getVirtualMachines lists plain VMs in the
 * resource group and/or the VMs of one scale set. For each VM it reads the first network interface
 * id and fetches that interface to find an IP. makeRequest maps an action name to a URL, and
 * getJsonWithAPIGetRequest performs the call with the bearer token.
 */
package com.renmeno.azure.jeus.provider;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renmeno.message.JeusMessage_AzureSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLContext;

import jeus.util.JeusRuntimeException;
import jeus.util.logging.JeusLogger;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.util.EntityUtils;

public class Client {
    /**
     * The token is kept as given and sent unchanged in the Authorization header of every request.
     */
    private String token = null;
    private String resourceGroupName = null;
    /**
     * Set last in the constructor, because the subscription listing URL does not need it while
     * every VM listing URL does.
     */
    private String subscriptionId = null;
    private String scaleSetName = null;
    private boolean onlyScaleSet = false;
    /**
     * Appended as the api-version query parameter to every URL, including the network interface
     * lookup.
     */
    private final String apiVersion = "2018-06-01"; //azure api version

    private static JeusLogger logger = JeusLogger.getLogger("jeus.cloud.azure");

    public Client(String token, String resourceGroupName, String scaleSetName, boolean onlyScaleSet) {
        this.token = token;
        this.resourceGroupName = resourceGroupName;
        this.scaleSetName = scaleSetName;
        this.onlyScaleSet = onlyScaleSet;
        this.subscriptionId = getDefaultSubscriptionId();
    }

    /**
     * Uses the first element of the "value" array, so with several subscriptions the one listed
     * first is chosen. Request failures are rethrown unchecked and abort construction.
     */
    private String getDefaultSubscriptionId(){
        String jsonResults = null;
        try {
            jsonResults = this.getJsonResponse("getDefaultSubscription", null);
        } catch (Exception e) {
            throw new JeusRuntimeException(e);
        }

        JsonParser jsonParser = new JsonParser();
        JsonObject jsonObject = (JsonObject) jsonParser.parse(jsonResults);
        JsonArray contentArray = (JsonArray) jsonObject.get("value");
        return ((JsonObject) contentArray.get(0)).get("subscriptionId").getAsString();
    }


    /**
     * The action must be one of the names handled in makeRequest; any other name produces the base
     * URL with only the api-version appended.
     */
    protected String getJsonResponse(String action, String vmInfo) throws Exception {
        String requestURL = this.makeRequest(action, vmInfo);
        return getJsonWithAPIGetRequest(requestURL);
    }

    /**
     * Builds and closes a new HTTP client per call. Any status other than 200 throws an Exception
     * carrying the code, and the body is returned as a UTF-8 string.
     */
    private String getJsonWithAPIGetRequest(String requestURL) throws Exception {
        SSLContext sslContext = SSLContexts.createDefault();
        SSLConnectionSocketFactory sslConnectionSocketFactory = new SSLConnectionSocketFactory(
                sslContext, new String[]{"TLSv1","TLSv1.1","TLSv1.2"}, null,
                SSLConnectionSocketFactory.getDefaultHostnameVerifier());
        try (CloseableHttpClient httpClient = HttpClients.custom()
                .setSSLSocketFactory(sslConnectionSocketFactory)
                .build()) {

            HttpGet httpGet = new HttpGet(requestURL);
            httpGet.addHeader("Authorization", "Bearer " + this.token);

            CloseableHttpResponse httpResponse = httpClient.execute(httpGet);
            if (httpResponse.getStatusLine().getStatusCode() != 200) {
                throw new Exception("Http Status Code :" + httpResponse.getStatusLine().getStatusCode());
            }

            return EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
        }
    }

    /**
     * Plain VMs come first, then scale set VMs. If either request throws, the catch returns an
     * empty list and discards VMs already gathered. For example, a successful group listing
     * followed by a 404 for the scale set yields no VMs at all.
     */
    public List<VirtualMachine> getVirtualMachines() {
        List<VirtualMachine> vmResults = new ArrayList<VirtualMachine>();

        try {
            if(onlyScaleSet == false){
                vmResults.addAll(getVirtualMachines(getJsonResponse("getVMNames", null)));
            }

            if(scaleSetName != null){
                vmResults.addAll(getVirtualMachines(getJsonResponse("getVMSets", null)));
            }

            // return an empty list when no vm was found
            if (!vmResults.isEmpty()) {
                return vmResults;
            } else {
                return Collections.emptyList();
            }
        } catch (Exception e) {
            if (logger.isLoggable(JeusMessage_AzureSupport._008_LEVEL)) {
                logger.log(JeusMessage_AzureSupport._008_LEVEL, JeusMessage_AzureSupport._008, e);
            }
            return Collections.emptyList();
        }
    }

    /**
     * For getVMIp, id is the network interface resource id read from a VM's networkProfile,
     * appended to the base address.
     */
    private String makeRequest(String action, String id) {

        String endpoint = "https://management.azure.com/";
        switch (action) {
            case "getDefaultSubscription":
                endpoint = endpoint + "subscriptions/";
                break;
            case "getVMIp":
                endpoint = endpoint + id;
                break;
            case "getVMNames":
                endpoint = endpoint + "subscriptions/" + this.subscriptionId + "/resourceGroups/" + this.resourceGroupName + "/providers/Microsoft.Compute/virtualMachines";
                break;
            case "getVMSets":
                endpoint = endpoint + "subscriptions/" + this.subscriptionId + "/resourceGroups/" + this.resourceGroupName + "/providers/Microsoft.Compute/virtualMachineScaleSets/" + this.scaleSetName + "/virtualMachines";
                break;
        }

        endpoint = endpoint + "?api-version=" + apiVersion;

        if (logger.isLoggable(JeusMessage_AzureSupport._010_LEVEL)) {
            logger.log(JeusMessage_AzureSupport._010_LEVEL, JeusMessage_AzureSupport._010, endpoint);
        }
        return endpoint;
    }

    /**
     * Parses one listing reply into VirtualMachine objects and makes one extra GET per VM for its
     * address. A VM that cannot be resolved is logged and skipped, so one bad entry does not stop
     * the rest.
     */
    protected List<VirtualMachine> getVirtualMachines(String jsonResults) throws Exception {
        List<VirtualMachine> vms = new ArrayList<VirtualMachine>();

        String vmName = null;
        String vmNIC = null;
        String vmIp = null;

        JsonParser jsonParser = new JsonParser();
        JsonObject jsonObject = (JsonObject) jsonParser.parse(jsonResults);
        JsonArray contentArray = (JsonArray) jsonObject.get("value");

        for (JsonElement content : contentArray) {
            vmName = ((JsonObject) content).get("name").getAsString();

            if(vmName == null){
                continue;
            }

            // getAsJsonObject returns null when a level is missing, so the next call throws
            // NullPointerException; catching it skips VMs without properties, networkProfile or
            // networkInterfaces.
            try {
                JsonObject properties = ((JsonObject) content).getAsJsonObject("properties");
                JsonObject networkProfile = properties.getAsJsonObject("networkProfile");
                JsonArray networkInterfaces = networkProfile.getAsJsonArray("networkInterfaces");
                // 하나만 있는상태
                JsonObject networkInterface = networkInterfaces.get(0).getAsJsonObject();
                vmNIC = networkInterface.get("id").getAsString();
            } catch (NullPointerException ne) {
                if (logger.isLoggable(JeusMessage_AzureSupport._013_LEVEL)) {
                    logger.log(JeusMessage_AzureSupport._013_LEVEL, JeusMessage_AzureSupport._013, vmName);
                }
                continue;
            }
            if (vmNIC == null){
                if (logger.isLoggable(JeusMessage_AzureSupport._011_LEVEL)) {
                    logger.log(JeusMessage_AzureSupport._011_LEVEL, JeusMessage_AzureSupport._011, vmName);
                }
                continue;
            }

            try {
                // Any failure in the interface request or its parsing is turned into null, so the
                // VM is logged with the address message and skipped.
                vmIp = getVirtualMachineIp(getJsonResponse("getVMIp", vmNIC));
            } catch (Exception e) {
                vmIp = null;
            }
            if(vmIp == null){
                if (logger.isLoggable(JeusMessage_AzureSupport._012_LEVEL)) {
                    logger.log(JeusMessage_AzureSupport._012_LEVEL, JeusMessage_AzureSupport._012, vmName);
                }
                continue;
            }
            // Only VMs with both a name and an address reach the result.
            vms.add(new VirtualMachine(vmName, vmIp));
        }

        return vms;
    }

    /**
     * Reads properties.ipConfigurations from a network interface reply. The private address is
     * read first and the public address is read as a fallback. An empty configuration array leaves
     * the result null, which makes the caller skip the VM.
     */
    protected String getVirtualMachineIp(String jsonResults) {
        String vmIp = null;

        JsonParser jsonParser = new JsonParser();
        JsonObject jsonObject = (JsonObject) jsonParser.parse(jsonResults);
        JsonElement jsonElement = jsonObject.get("properties");
        JsonArray contentArray = (JsonArray) jsonElement.getAsJsonObject().get("ipConfigurations");
        // the address of the last ip configuration wins
        for (JsonElement content : contentArray) {
            JsonObject json = (JsonObject) content.getAsJsonObject().get("properties");
            vmIp = json.get("privateIPAddress").getAsString();
            if (vmIp == null) {
                vmIp = json.get("publicIPAddress").getAsString();
            }
        }

        return vmIp;
    }

}
