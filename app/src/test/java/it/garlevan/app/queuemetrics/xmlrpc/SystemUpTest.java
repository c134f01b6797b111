/*
 * Calls the SystemUp.do health probe through probe(), which fails the test unless the answer is
 * 200 with a JSON content type. The tests then check what the JSON exposes with and without the
 * JMX token.
 */
package it.garlevan.app.queuemetrics.xmlrpc;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import it.garlevan.app.queuemetrics.TestApp;
import org.junit.jupiter.api.Test;

import java.net.http.HttpResponse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The health probe answers JSON with memory and version to anyone; JMX values and threads
 * only to a caller with the token of system property qm.jmx.token.
 */
class SystemUpTest {

    private static JsonNode probe(String query) throws Exception {
        HttpResponse<String> r = new TestApp.Browser().get("SystemUp.do" + query);
        assertEquals(200, r.statusCode());
        assertTrue(r.headers().firstValue("Content-Type").orElse("").startsWith("application/json"));
        return new ObjectMapper().readTree(r.body());
    }

    @Test
    void memoryAndVersionForAnyone() throws Exception {
        JsonNode j = probe("");
        assertEquals("QMUP", j.get("state").asText());
        assertTrue(j.get("ramMaxMb").asInt() > 0);
        assertTrue(j.get("version").asText().startsWith("24.11.12"));
        // Without a token the jmx object is present but empty.
        assertEquals(0, j.get("jmx").size());
    }

    @Test
    void jmxAndThreadsOnlyWithTheToken() throws Exception {
        // A JVM system property reaches the probe only because the app runs in the test's own JVM;
        // finally clears it so no later test sees a token.
        System.setProperty("qm.jmx.token", "tok-jmx");
        try {
            // A wrong token counts as none: jmx stays empty, and thread mode answers
            // KO/NoValidToken instead of thread data.
            assertEquals(0, probe("?JMXTOKEN=wrong").get("jmx").size());
            assertEquals("KO/NoValidToken", probe("?mode=thread&JMXTOKEN=wrong").get("state").asText());

            assertTrue(probe("?JMXTOKEN=tok-jmx").get("jmx").get("heapUsed").asLong() > 0);
            JsonNode t = probe("?mode=thread&JMXTOKEN=tok-jmx");
            assertEquals("OK", t.get("state").asText());
            assertTrue(t.get("nThreads").asInt() > 0);
        } finally {
            System.clearProperty("qm.jmx.token");
        }
    }
}
