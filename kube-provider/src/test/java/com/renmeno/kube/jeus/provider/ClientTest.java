/*
 * Drives Client through a lambda StreamProvider that records each requested URL and answers with
 * fixed text, or throws when the answer is null, so no network is involved.
 */
package com.renmeno.kube.jeus.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class ClientTest {
    /**
     * JUnit 4 makes a new instance for each test, so this list starts empty in every test.
     */
    private final List<String> requests = new ArrayList<>();

    /** the pods read from the answer, or from no answer at all when it is null */
    private List<Pod> getPods(String answer, String labels) {
        // Three attempts 10 ms apart, and the namespace is always jeus.
        Client client = new Client("https://kube/api/v1", new HashMap<>(), 1000, 1000, 3, 10,
                (url, headers, connectTimeout, readTimeout) -> {
                    requests.add(url);
                    if (answer == null) {
                        throw new IOException("no answer");
                    }
                    return new ByteArrayInputStream(answer.getBytes(StandardCharsets.UTF_8));
                });
        return client.getPods("jeus", labels, false);
    }

    @Test
    public void asksForThePodsOfTheNamespaceWithTheEncodedLabels() {
        getPods("{\"items\": []}", "app=was,tier=web");
        getPods("{\"items\": []}", null);
        assertEquals(Arrays.asList("https://kube/api/v1/namespaces/jeus/pods?labelSelector=app%3Dwas%2Ctier%3Dweb",
                "https://kube/api/v1/namespaces/jeus/pods"), requests);
    }

    @Test
    public void answerThatIsNotAPodListGivesNoPods() {
        assertTrue(getPods("[{\"metadata\": {\"name\": \"was-0\"}}]", null).isEmpty());
        // An object without items, like an API Status answer.
        assertTrue(getPods("{\"kind\": \"Status\", \"code\": 403}", null).isEmpty());
    }

    @Test
    public void serverThatDoesNotAnswerGivesNoPodsAfterTheAttempts() {
        // Every attempt throws: the first two sleep, the third is rethrown and caught in getPods,
        // giving three requests and an empty list.
        assertTrue(getPods(null, null).isEmpty());
        assertEquals(3, requests.size());
    }
}
