/*
 * Discovers the cloud virtual machines that can host servers and presents them as a map from VM
 * name to host address. The constructor reads Azure credentials and scope settings from
 * environment variables, obtains an OAuth access token with a client-credentials POST, and hands
 * it to a Client, which itself makes a subscription lookup while being built. Calling start() is
 * what fills the map: it asks the Client for the VM list once per start/stop cycle. Until start
 * runs, the lookup methods see an empty map.
 */
package com.renmeno.azure.jeus.provider;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renmeno.jeus.spi.cloud.CloudServiceProvider;
import com.renmeno.message.JeusMessage_AzureSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

import jeus.util.HostInfo;
import jeus.util.JeusRuntimeException;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_CloudSupport;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.util.EntityUtils;

public class AzureProvider implements CloudServiceProvider {
    private static JeusLogger logger = JeusLogger.getLogger("jeus.cloud.azure");

    /**
     * Guards start so that retrieval runs only while the flag is false; stop resets it, so a later
     * start retrieves again.
     */
    private volatile boolean isStarted;
    /**
     * Keyed by VM name and filled only by retrieveServerList; getWasServerInfos hands out this
     * same map object.
     */
    private Map<String, HostInfo> serverList;
    private Client client;

    /**
     * instantiate azure client for access to vm info
     */
    public AzureProvider() {
        // All environment values are read once here. A missing auth value makes getAuthToken
        // throw, and a null scale set name means no scale set query is made later.
        String aadId = System.getenv("AZURE_AUTH_ID"); //azure active directory
        String aadTenant = System.getenv("AZURE_AUTH_TENANT"); //azure active directory
        String aadPassword = System.getenv("AZURE_AUTH_PASSWORD"); //azure active directory
        String resourceGroupName = System.getenv("AZURE_RESOURCE_GROUP"); //azure group resource name
        String scaleSetName = System.getenv("AZURE_SCALE_SET"); //azure scaleset name
        String onlyScaleSetStr = System.getenv("AZURE_ONLY_SCALESET"); //connect to only scaleset vms
        // With the default of true and no AZURE_SCALE_SET, the Client makes neither listing
        // request, so start leaves the map empty.
        boolean onlyScaleSetBool = true;

        serverList = new HashMap<>();

        String token = null;
        // Every checked failure is wrapped in JeusRuntimeException, so construction fails outright
        // instead of leaving the client unset.
        try {
            token = this.getAuthToken(aadId, aadTenant, aadPassword);

            // The group is checked only after the token request, so a missing group still costs
            // one login round trip.
            if (resourceGroupName == null){
                throw new Exception("AZURE_RESOURCE_GROUP is null. Set the environment value.");
            }
        } catch (Exception e) {
            throw new JeusRuntimeException(e);
        }
        // Only the text "false", in any letter case, turns the restriction off; values such as
        // "no" or "0" keep it on.
        if(onlyScaleSetStr != null  && onlyScaleSetStr.equalsIgnoreCase("false")) {
            onlyScaleSetBool = false;
        }
        // The Client constructor performs an HTTP request for the subscription, so network
        // failures also surface here.
        this.client = new Client(token, resourceGroupName, scaleSetName, onlyScaleSetBool);

    }

    /**
     * Posts a client-credentials form to the tenant's token endpoint and returns the
     * "access_token" field of the JSON reply. It throws when any of the three values is null or
     * the status is not 200.
     */
    private String getAuthToken(String aadId, String aadTenant, String aadPassword) throws Exception {
        if (logger.isLoggable(JeusMessage_AzureSupport._001_LEVEL)) {
            logger.log(JeusMessage_AzureSupport._001_LEVEL, JeusMessage_AzureSupport._001);
        }

        if(aadId != null && aadTenant != null && aadPassword != null){
            String result = null;

            String requestURL = "https://login.microsoftonline.com/"+aadTenant+"/oauth2/token";

            SSLContext sslContext = SSLContexts.createDefault();
            SSLConnectionSocketFactory sslConnectionSocketFactory = new SSLConnectionSocketFactory(
                    sslContext, new String[]{"TLSv1","TLSv1.1","TLSv1.2"}, null,
                    SSLConnectionSocketFactory.getDefaultHostnameVerifier());
            // Try-with-resources closes the HTTP client, so the body must be read into result
            // inside the block.
            try (CloseableHttpClient httpClient = HttpClients.custom()
                    .setSSLSocketFactory(sslConnectionSocketFactory)
                    .build()) {

                HttpPost httpPost = new HttpPost(requestURL);

                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("grant_type", "client_credentials"));
                params.add(new BasicNameValuePair("client_id", aadId));
                params.add(new BasicNameValuePair("client_secret", aadPassword));
                // Requests a token for the management API, which is the only host Client later
                // calls with it.
                params.add(new BasicNameValuePair("resource", "https://management.azure.com/"));

                httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded");
                httpPost.addHeader("Accept", "application/json");

                CloseableHttpResponse httpResponse = httpClient.execute(httpPost);
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");

                } else {
                    throw new Exception("Authentication failed. Please check the environment values (AZURE_AUTH_ID, AZURE_AUTH_TENANT, AZURE_AUTH_PASSWORD). .");
                }
            }

            JsonParser jsonParser = new JsonParser();
            JsonObject jsonObject = (JsonObject) jsonParser.parse(result);
            return jsonObject.get("access_token").getAsString();
        }else{
            throw new Exception("Authentication failed. There is no authentication information. Specify the authentication environments.");
        }
    }

    private List<VirtualMachine> getVirtualMachineList() {
        return this.client.getVirtualMachines();
    }
    /**
     * Client returns an empty list instead of throwing, so this never fails. Because put replaces
     * by name, a scale set VM with the same name as a plain VM overwrites it, since scale set
     * results are appended second. Entries from an earlier start are kept.
     */
    private void retrieveServerList() {
        List<VirtualMachine> vmList = this.getVirtualMachineList();

        for (VirtualMachine vm : vmList) {
            this.serverList.put(vm.getVirtualMachineName(), new HostInfo(vm.getVirtualMachineIP()));
        }
        if (logger.isLoggable(JeusMessage_AzureSupport._005_LEVEL)) {
            for(Map.Entry<String, HostInfo> vm : this.serverList.entrySet()) {
                logger.log(JeusMessage_AzureSupport._005_LEVEL, JeusMessage_AzureSupport._005, vm.getKey(), vm.getValue());
            }
        }
    }

    @Override
    public Map<String, HostInfo> getWasServerInfos() {
        // Returns the live map rather than a copy; it stays empty until start has run.
        return this.serverList;
    }

    @Override
    public HostInfo getWasServerAddress(String serverName) {
        // Yields null for an unknown name or when called before start.
        return getWasServerInfos().get(serverName);
    }

    @Override
    public Map<String, String> getWasNodeInfos() {
        // Node information is not provided; callers receive null, not an empty map.
        return null;
    }

    @Override
    public void start() {
        if (this.isStarted) {
            return;
        }
        this.isStarted = true;
        retrieveServerList();
    }

    @Override
    public void stop() {
        // Only the flag is reset, and the map keeps its entries, so lookups still answer after
        // stop.
        this.isStarted = false;
        if (logger.isLoggable(JeusMessage_CloudSupport._103_LEVEL)) {
            logger.log(JeusMessage_CloudSupport._103_LEVEL, JeusMessage_CloudSupport._103, this);
        }
    }

    @Override
    public void notifyReady() {
        //node listener is not supported
    }

}
