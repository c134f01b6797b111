/*
 * Posts loader commands as JSON to QmQLoaderServer.do under a partition unique to the run. Rows in
 * queue_log are counted straight from the database. The first test covers the high-water mark,
 * duplicate-free bulk and single inserts, row checks, retraction and two refusals. The second
 * switches the platform to webloader with a fresh token and posts PBX actions. It then has the
 * loader see them pending, fetch them and report one done. The second test's finally block clears
 * both properties again.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.qloader;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import it.garlevan.app.queuemetrics.xmlrpc.Api;
import org.junit.jupiter.api.Test;

import java.net.http.HttpResponse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The queue_log loader's commands over HTTP change and report queue_log; with the PBX actions
 * service, a PBX action posted as JSON waits in fb_actions until the loader fetches it (checkFb),
 * as its "name=value" lines (no empty one for an action with no values), and reports it done.
 */
class QLoaderTest {

    /**
     * Both tests share this partition, so count() sees only rows they wrote: "L" followed by
     * nanoTime modulo 10^8.
     */
    static final String P = "L" + System.nanoTime() % 100000000L;

    /**
     * Any command that fails the HTTP 200 or resultStatus OK check fails the test; callers read
     * "result" or "actions" from the returned tree.
     */
    static JsonNode cmd(String login, String json) throws Exception {
        HttpResponse<String> r = Api.post("QmQLoaderServer.do", login, json);
        assertEquals(200, r.statusCode(), r.body());
        JsonNode n = new ObjectMapper().readTree(r.body());
        assertEquals("OK", n.get("resultStatus").asText());
        return n;
    }

    /**
     * Every row uses queue q1, agent NONE and one parameter; row(1010, "c1", "ABANDON", "1") gives
     * timeId "1010", callId "c1" and parameters ["1"].
     */
    static String row(int t, String call, String verb, String d1) {
        return "{\"timeId\":\"" + t + "\",\"callId\":\"" + call + "\",\"queue\":\"q1\",\"agent\":\"NONE\",\"verb\":\"" + verb
                + "\",\"parameters\":[\"" + d1 + "\"]}";
    }

    /**
     * `partition` is backquoted because PARTITION is a reserved word in MySQL.
     */
    static int count() throws Exception {
        return Integer.parseInt(it.garlevan.app.queuemetrics.xmlrpc.XmlRpcServicesTest.rows(
                "SELECT COUNT(*) FROM queue_log WHERE `partition` = '" + P + "'"));
    }

    @Test
    void commandsChangeAndReportQueueLog() throws Exception {
        String u = Api.user("ql", "WQLOADER");
        // Partition and token fields that every command of this test carries.
        String p = "\"partition\":\"" + P + "\",\"token\":\"tk" + P + "\"";
        // With no rows yet in the fresh partition, the high-water mark is "0".
        assertEquals("0", cmd(u, "{\"commandId\":\"checkHWM\"," + p + "}").get("result").asText());
        // The third row repeats the first exactly, so the insert keeps two rows, as the count
        // below asserts.
        assertEquals("NOACTIONS/0", cmd(u, "{\"commandId\":\"insertAll\"," + p + ",\"rows\":[" + row(1000, "c1", "ENTERQUEUE", "")
                + "," + row(1010, "c1", "ABANDON", "1") + "," + row(1000, "c1", "ENTERQUEUE", "") + "]}").get("result").asText());
        assertEquals(2, count());
        // The same row posted twice adds only one row, taking the count from 2 to 3.
        cmd(u, "{\"commandId\":\"insertRow\"," + p + ",\"row\":" + row(1020, "c2", "ENTERQUEUE", "") + "}");
        cmd(u, "{\"commandId\":\"insertRow\"," + p + ",\"row\":" + row(1020, "c2", "ENTERQUEUE", "") + "}");
        assertEquals(3, count());
        // The high-water mark is now the largest timeId stored, 1020.
        assertEquals("1020", cmd(u, "{\"commandId\":\"checkHWM\"," + p + "}").get("result").asText());
        // checkRow gives 1 for a stored row and 0 when only the parameter differs ("2" instead of
        // "1").
        assertEquals("1", cmd(u, "{\"commandId\":\"checkRow\"," + p + ",\"row\":" + row(1010, "c1", "ABANDON", "1") + "}")
                .get("result").asText());
        assertEquals("0", cmd(u, "{\"commandId\":\"checkRow\"," + p + ",\"row\":" + row(1010, "c1", "ABANDON", "2") + "}")
                .get("result").asText());
        // Only the c2 row was stored, so retractAll reports 1 removed and the count falls from 3
        // to 2.
        assertEquals("1", cmd(u, "{\"commandId\":\"retractAll\"," + p + ",\"rows\":[" + row(1020, "c2", "ENTERQUEUE", "") + ","
                + row(999, "x", "ENTERQUEUE", "") + "]}").get("result").asText());
        assertEquals(2, count());

        // The row holds only a "when" field and the request has no token; the loader answers 599.
        assertEquals(599, Api.post("QmQLoaderServer.do", u, "{\"commandId\":\"insertRow\",\"partition\":\"" + P
                + "\",\"row\":{\"when\":1}}").statusCode());
        // A ROBOT-only user lacks the WQLOADER key, and the 599 reply names that missing key.
        HttpResponse<String> noKey = Api.post("QmQLoaderServer.do", Api.user("ql", "ROBOT"), "{\"commandId\":\"checkHWM\"," + p + "}");
        assertEquals(599, noKey.statusCode());
        assertTrue(noKey.body().contains("Missing key WQLOADER"), noKey.body());
    }

    @Test
    void pbxActionsWaitForTheLoader() throws Exception {
        String tok = "tk" + System.nanoTime();
        // Both properties are cleared in finally, so tests run after this one do not see webloader
        // mode.
        Api.prop("platform.pbx", "webloader");
        Api.prop("platform.webloader.token", tok);
        try {
            String agent = Api.user("agent/", "AGENT");
            HttpResponse<String> r = Api.post("JsonPbxActionsServer.do", agent,
                    "{\"action\":\"pause\",\"agent\":\"" + agent + "\",\"extension\":\"SIP/201\",\"pause\":\"LUNCH\"}");
            assertEquals(200, r.statusCode(), r.body());
            assertTrue(r.body().contains("\"resultStatus\":\"OK\""), r.body());
            // An unknown action is refused with 599 and, as the fb size of 2 below shows, is not
            // queued.
            assertEquals(599, Api.post("JsonPbxActionsServer.do", agent, "{\"action\":\"dance\"}").statusCode());
            // an action with no values of its own
            r = Api.post("JsonPbxActionsServer.do", agent, "{\"action\":\"join\",\"agent\":\"" + agent
                    + "\",\"extension\":\"SIP/201\",\"queues\":[\"q1\",\"q2\"]}");
            assertTrue(r.body().contains("\"resultStatus\":\"OK\""), r.body());

            String u = Api.user("ql", "WQLOADER");
            String p = "\"partition\":\"" + P + "\",\"token\":\"" + tok + "\"";
            // While posted actions wait, the heartbeat reports PENDING.
            assertEquals("PENDING/0", cmd(u, "{\"commandId\":\"checkHb\"," + p + "}").get("result").asText());
            JsonNode fb = cmd(u, "{\"commandId\":\"checkFb\"," + p + "}").get("actions");
            assertEquals(2, fb.size());
            String id = fb.get(0).get("id").asText();
            assertTrue(fb.get(0).get("actions").get(0).asText().contains("PAUSE=LUNCH"), fb.toString());
            // The join action's queues are joined with "|" into its last line, which the line must
            // end with.
            assertTrue(fb.get(1).get("actions").get(0).asText().endsWith("\nqueue=q1|q2"), fb.toString());
            // Once checkFb has handed the actions out, the heartbeat reports none waiting.
            assertEquals("NOACTIONS/0", cmd(u, "{\"commandId\":\"checkHb\"," + p + "}").get("result").asText());
            // Reports the pause action's result; the test then expects its fb_actions status to
            // read "ok".
            cmd(u, "{\"commandId\":\"checkFb\"," + p + ",\"results\":[{\"commandId\":\"checkFbResCon\",\"id\":\"" + id
                    + "\",\"resultStatus\":\"OK\"}]}");
            assertEquals("ok", it.garlevan.app.queuemetrics.xmlrpc.XmlRpcServicesTest.rows("SELECT status FROM fb_actions WHERE id = " + id));
        } finally {
            Api.prop("platform.pbx", "");
            Api.prop("platform.webloader.token", "");
        }
    }
}
