/*
 * Checks the realtime blocks, wallboards and realtime pages by writing queue_log rows straight
 * into partition P001, timed some seconds or minutes before now. Each test logs on a new user,
 * inserted into arch_users with the given keys, and posts to the verbs. Queue, agent and wallboard
 * names carry the suffix N, so rows from other tests or runs do not mix in. The queues that blocks
 * read are set first in the session context through ContextSetValues. Each helper opens and closes
 * its own JDBC connection.
 */
package ch.garlevan.app.queuemetrics.svc.rt3;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import it.garlevan.app.queuemetrics.TestApp;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.node.ObjectNode;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The realtime blocks, wallboards, their schemas and the realtime pages, through their verbs, on
 * queue_log rows of the last minutes (partition P001, the default source).
 */
class Rt3ServicesTest {

    static final ObjectMapper M = new ObjectMapper();
    /**
     * N takes up to 8 digits from the nanosecond clock.
     */
    static final String N = Long.toString(System.nanoTime() % 100000000L);

    /**
     * Blocks come back in request order: index 0 holds the calls and index 1 the agents.
     */
    static final String CALLS_AND_AGENTS = "[{\"dispatchName\":\"RealTimeDO.RtCallsRaw\"},{\"dispatchName\":\"RealTimeDO.RtAgentsRaw\"}]";

    @Test
    void blocksShowWaitingAndOngoingCallsAndAgentsOfTheQueuesSetInTheContext() throws Exception {
        String q = "rtq" + N, a = "agent/1" + N, b = "agent/2" + N;
        int sinceMidnight = java.time.LocalTime.now().toSecondOfDay();   // the realtime day starts at midnight
        // Waits until at least 110 s after midnight, so rows written 100 s ago still fall on
        // today; at 00:00:30, for example, it sleeps 80 s, and later in the day it does not sleep.
        Thread.sleep(Math.max(0, 110 - sinceMidnight) * 1000L);
        int now = (int) (System.currentTimeMillis() / 1000);
        // a and b join, and b pauses; c1 enters and is answered by a, while c2 only waits.
        row(now - 100, "m1" + N, q, a, "ADDMEMBER");
        row(now - 100, "m2" + N, q, b, "ADDMEMBER");
        row(now - 90, "p" + N, q, b, "PAUSE");
        row(now - 60, "c1" + N, q, "NONE", "ENTERQUEUE", "", "111");
        row(now - 55, "c1" + N, q, a, "CONNECT", "5");
        row(now - 30, "c2" + N, q, "NONE", "ENTERQUEUE", "", "222");

        TestApp.Browser br = logOn("REALTIME");
        JsonNode set = json(br.post("ContextSetValues.do", "parameters",
                "{\"contextValuesToSet\":[{\"key\":\"CODA_queuesIn\",\"value\":\"" + q + "\"}]}"));
        assertEquals("OK", set.get("status").asText());
        // The realtime page shows the queue set in the context.
        assertTrue(br.get("qm_realtime2.do").body().contains("name=\"CODA_queuesIn\" value=\"" + q + "\""));

        JsonNode blocks = json(br.post("SvcRt3Blocks.do", "blocks", CALLS_AND_AGENTS)).get("blocks");
        JsonNode calls = blocks.get(0).get("data"), agents = blocks.get(1).get("data");
        // c1 shows as talking and c2 as waiting.
        assertEquals("[\"c1" + N + "\",\"c2" + N + "\"] [\"talk\",\"wait\"]", calls.get("c1") + " " + calls.get("c4"));
        // Column c4 reads 0 for a and 1 for b, the agent who paused.
        assertEquals("[\"" + a + "\",\"" + b + "\"] [\"0\",\"1\"]", agents.get("c1") + " " + agents.get("c4"));

        // Once c1 completes, only c2 is left in the calls block.
        row(now - 2, "c1" + N, q, a, "COMPLETECALLER", "5", "53", "1");
        calls = json(br.post("SvcRt3Blocks.do", "blocks", CALLS_AND_AGENTS)).get("blocks").get(0).get("data");
        assertEquals("[\"c2" + N + "\"]", calls.get("c1").toString());
    }

    @Test
    void wallboardIsSavedListedExportedImportedBackAndDeleted() throws Exception {
        TestApp.Browser br = logOn("REALTIME WALLBOARD_ADD");
        String name = "wb" + N;
        JsonNode saved = json(br.post("SvcSaveWallboard.do", "wallboard", "{\"wallboardName\":\"" + name + "\",\"pages\":"
                + "[{\"name\":\"p1\",\"widgets\":[{\"type\":\"table\",\"cfg\":{\"dataBlockView\":{\"value\":\"RealTimeDO.RtCallsRaw\"}}}]}]}"));
        assertEquals("OK", saved.get("status").asText());
        int id = saved.get("wallboardId").asInt();
        // list writes each entry as "id title".
        assertTrue(list(br).contains(id + " " + name));

        JsonNode schema = json(br.post("ExportWallboardSchema.do", "wallboardId", "" + id)).get("schema");
        assertEquals("RealTimeDO.RtCallsRaw", schema.at("/pages/0/widgets/0/cfg/dataBlockView/value").asText());
        // The imported schema takes the name of an existing wallboard, and the list shows the copy
        // with " (2)" added to that name.
        JsonNode imported = json(br.post("SaveWallboardSchema.do", "parameters",
                M.writeValueAsString(M.createObjectNode().put("schemaJsonData", schema.toString()))));
        int id2 = imported.get("wallboardId").asInt();
        assertNotEquals(id, id2);
        assertTrue(list(br).contains(id2 + " " + name + " (2)"));

        String savedQueries = br.get("renderSavedQueries.do").body();
        // The saved-queries page offers a delete link for the wallboard, through a function
        // defined in the plain bundle.
        assertTrue(savedQueries.contains("modalDeleteLinkWallboard(" + id + ", "), savedQueries);
        assertTrue(br.get("img/esbuild/default/bundle-qmplain.js").body().contains("window.modalDeleteLinkWallboard = "));
        assertTrue(br.get("qm_realtime3_load_fromhome.do?" + id).body().contains("data-wallboard=\"" + id + "\""));

        for (int w : new int[]{id, id2}) {
            assertEquals("OK", json(br.post("Rt3DeleteWallboard.do", "parameters", "{\"wallboardId\":\"" + w + "\"}")).get("status").asText());
        }
        // After both deletions, no entry holds the name.
        assertTrue(!list(br).contains(name));
    }

    @Test
    void wrongOrStaleWallboardsAreRefused() throws Exception {
        TestApp.Browser owner = logOn("WALLBOARD_ADD");
        int id = json(owner.post("SvcSaveWallboard.do", "wallboard", "{\"wallboardName\":\"mine" + N + "\"}")).get("wallboardId").asInt();
        // The first save with optilock "0" is accepted.
        assertEquals("OK", json(owner.post("SvcSaveWallboard.do", "wallboard",
                "{\"wallboardId\":" + id + ",\"optilock\":\"0\",\"wallboardName\":\"renamed\"}")).get("status").asText());
        // saved again from the same (now stale) read
        assertEquals("ERROR", json(owner.post("SvcSaveWallboard.do", "wallboard",
                "{\"wallboardId\":" + id + ",\"optilock\":\"0\",\"wallboardName\":\"again\"}")).get("status").asText());

        TestApp.Browser other = logOn("WALLBOARD_ADD");
        for (String wrong : new String[]{"" + id, "999999999", "x"}) {   // another's private one, none, no number
            HttpResponse<String> r = other.post("Rt3DeleteWallboard.do", "parameters", "{\"wallboardId\":\"" + wrong + "\"}");
            // These refusals come as HTTP 200 with an ERROR status, while a user without
            // WALLBOARD_ADD gets 403 below.
            assertEquals(200, r.statusCode());
            assertEquals("ERROR", json(r).get("status").asText());
        }
        assertEquals("ERROR", json(other.post("SvcSaveWallboard.do", "wallboard", "{\"wallboardId\":" + id + "}")).get("status").asText());
        assertEquals("ERROR", json(other.post("ExportWallboardSchema.do", "wallboardId", "999999999")).get("status").asText());
        // Neither the refused saves nor the refused deletes changed the owner's wallboard.
        assertTrue(list(owner).contains(id + " renamed"));
        assertEquals(403, logOn("REALTIME").post("Rt3DeleteWallboard.do", "parameters", "{\"wallboardId\":\"" + id + "\"}").statusCode());
    }

    @Test
    void wallboardFetchesPauseCodesAndTheUsersPreferences() throws Exception {
        TestApp.Browser br = new TestApp.Browser();
        // The user holds no keys.
        int uid = user(br, "");
        try (Connection c = conn(); Statement st = c.createStatement()) {
            st.execute("INSERT INTO pause_codes (pcode, pcode_desc) VALUES ('PC" + N + "', 'Lunch')");
            // Entity type 30 with the user's id ties each preference to this user.
            st.execute("INSERT INTO user_prefs (entity_type, entity_identifier, preference, value) VALUES"
                    + " (30, " + uid + ", 'wallboard.softphone.username', 'sip" + N + "'),"
                    + " (30, " + uid + ", 'wallboard.softphone.ice_servers', 'stun:a,stun:b'),"
                    + " (30, " + uid + ", 'wallboard.tables.sortby.rt.calls', 'c2'),"
                    + " (30, " + uid + ", 'wallboard.tables.asc.rt.calls', 'true')");
        }
        assertTrue(json(br.get("SvcFetchWbPauseCodes.do")).get("entries").toString()
                .contains("{\"code\":\"PC" + N + "\",\"description\":\"Lunch\"}"));
        JsonNode phone = json(br.get("SvcFetchWbPhoneUserPrefs.do"));
        // The comma-separated ICE servers come back as a JSON array.
        assertEquals("sip" + N + " [\"stun:a\",\"stun:b\"]", phone.get("username").asText() + " " + phone.get("iceServers"));
        JsonNode sort = json(br.get("SvcFetchWbTableUserPrefs.do")).at("/sortSettings/0");
        assertEquals("rt.calls c2 true", sort.get("tableId").asText() + " " + sort.get("sortBy").asText() + " " + sort.get("asc"));
    }

    @Test
    void menuPagesAndASavedRealtimeQueryOpenTheRealtimePage() throws Exception {
        TestApp.Browser br = logOn("REALTIME RTLIVE VISITOR SQUERY_ADD");
        assertTrue(br.get("qm_realtime_live.do").body().contains("data-blocks=\"RtLiveQueues RtLiveCalls"));
        assertTrue(br.get("qm_realtime_visitor.do").body().contains("data-blocks=\"VisitorCallsProc"));
        // Saves a realtime query for queue q7N, then reads its SQUERY_id out of the page it
        // returns.
        String page = br.post("saveQuery.do", "SQUERY_name", "rt" + N, "SQUERY_type", "rt", "CODA_queuesIn", "q7" + N).body();
        String qid = page.replaceAll("(?s).*name=\"SQUERY_id\" value=\"(\\d+)\".*", "$1");
        // Clearing the context queue makes the queue on the loaded page come from the saved query.
        br.post("ContextSetValues.do", "parameters", "{\"contextValuesToSet\":[{\"key\":\"CODA_queuesIn\",\"value\":\"\"}]}");
        HttpResponse<String> r = br.get("qm_query_load.do?r" + qid);
        assertEquals(200, r.statusCode());
        assertTrue(r.body().contains("name=\"CODA_queuesIn\" value=\"q7" + N + "\"") && r.body().contains("data-blocks=\"RTReportHeader"));
    }

    /** Agent a logs on 10 minutes ago, took c0, talks on c1 for 290 s; c2 waits. The queue is written as configured. */
    static TestApp.Browser liveQueue(String q, String a, String keys) throws Exception {
        int sinceMidnight = java.time.LocalTime.now().toSecondOfDay();
        // Waits until 610 s after midnight, so the log-on written 600 s ago falls on today.
        Thread.sleep(Math.max(0, 610 - sinceMidnight) * 1000L);
        int now = (int) (System.currentTimeMillis() / 1000);
        try (Connection c = conn(); Statement st = c.createStatement()) {
            // Sets the queue's service-level thresholds, sl_calls_y 0 and sl_calls_r 1; with them,
            // one waiting call shows red.
            st.execute("INSERT INTO code_possibili (nome_coda, composizione_coda, sl_calls_y, sl_calls_r)"
                    + " VALUES ('Name" + q + "', '" + q + "', 0, 1)");
        }
        // Traced timeline: a logs on at -600, c0 is answered at -495 and ends after 95 s of talk,
        // c1 is answered at -290 and still talking, and c2 waits from -30.
        row(now - 600, "m" + q, q, a, "ADDMEMBER");
        row(now - 500, "c0" + q, q, "NONE", "ENTERQUEUE", "", "111");
        row(now - 495, "c0" + q, q, a, "CONNECT", "5");
        row(now - 400, "c0" + q, q, a, "COMPLETECALLER", "5", "95", "1");
        row(now - 300, "c1" + q, q, "NONE", "ENTERQUEUE", "", "222");
        row(now - 290, "c1" + q, q, a, "CONNECT", "10");
        row(now - 30, "c2" + q, q, "NONE", "ENTERQUEUE", "", "333");
        return logOn(keys);
    }

    static JsonNode blocks(TestApp.Browser br, String queues, String report, String... names) throws Exception {
        // CODA_qmreport names the report that the block's row links open.
        br.post("ContextSetValues.do", "parameters", "{\"contextValuesToSet\":[{\"key\":\"CODA_queuesIn\",\"value\":\""
                + queues + "\"},{\"key\":\"CODA_qmreport\",\"value\":\"" + report + "\"}]}");
        StringBuilder sb = new StringBuilder();
        // Builds a JSON array of {"dispatchName":"RealTimeDO.<name>"} entries, one for each name.
        for (String n : names) sb.append(sb.length() == 0 ? "[" : ",").append("{\"dispatchName\":\"RealTimeDO.").append(n).append("\"}");
        return json(br.post("SvcRt3Blocks.do", "blocks", sb + "]")).get("blocks");
    }

    @Test
    void queuesWithCapitalsCountAsInLowerCaseAndAlarmsKeepTheirColour() throws Exception {
        String q = "CapQ" + N;
        TestApp.Browser br = liveQueue(q, "agent/3" + N, "REALTIME");
        JsonNode upper = blocks(br, q, "", "RTRiassunto", "RtLiveQueues");
        // Block 0 (RTRiassunto) has one row for the queue and one for all queues.
        JsonNode sum = upper.get(0).get("data");
        // one row for the queue and one for all: agents, waiting, talking inbound
        assertEquals("[\"1\",\"1\"] [\"1\",\"1\"] [\"1\",\"1\"]", sum.get("c2") + " " + sum.get("c7") + " " + sum.get("c8"), sum.toString());
        assertEquals("stDataRed", upper.get(0).get("css").get("c7").get(0).asText());   // 1 waiting: the red threshold
        // The live queue block also counts 1 in c3 and 1 in c9.
        assertEquals("[\"1\"] [\"1\"]", upper.get(1).get("data").get("c3") + " " + upper.get(1).get("data").get("c9"));

        // Repeats the same request with the queue name written in lower case.
        JsonNode lower = blocks(br, q.toLowerCase(), "", "RTRiassunto", "RtLiveQueues");
        for (int b = 0; b < 2; b++) {   // the same figures but the names; the max wait may have grown by a second
            // Removes the name columns (c1 in block 0, c2 and c10 in block 1) from both answers
            // before comparing.
            for (JsonNode n : new JsonNode[]{upper, lower}) ((ObjectNode) n.get(b).get("data")).remove(b == 0 ? List.of("c1") : List.of("c2", "c10"));
            assertEquals(upper.get(b).get("data"), lower.get(b).get("data"));
        }
    }

    @Test
    void idleLeavesOutTheCallInProgressAndTheRowLinkOpensTheReport() throws Exception {
        String q = "lnk" + N, a = "agent/4" + N;
        TestApp.Browser br = liveQueue(q, a, "REALTIME QUEUE_AN AGREP USER");
        // Saves a report with an answered-calls block and no queues; its id becomes the context
        // report.
        String saved = br.post("SaveReport.do", "parameters", "{\"report\":{\"reportId\":\"T1\",\"title\":\"Live" + N + "\"},"
                + "\"pages\":[{\"pageId\":\"P1\",\"reportId\":\"T1\",\"title\":\"Calls\"}],\"dataBlockViews\":[{\"dataBlockViewId\":"
                + "\"D1\",\"pageId\":\"P1\",\"doName\":\"DetailsDO\",\"dispatchName\":\"CallsOK\",\"title\":\"Answered\"}],"
                + "\"query\":{\"queues\":[]}}").body();
        // Takes the numeric reportId out of the reply text.
        String report = saved.replaceAll("(?s).*\"reportId\":\"(\\d+)\".*", "$1");
        JsonNode agents = blocks(br, q, report, "AgentAndOutcomeView").get(0).get("data");
        // logged on for 600 s: 95 s on c0, 290 s on c1 so far
        assertEquals("[\"" + a + "\"] [\"00:01:35\"] [\"00:03:35\"]", agents.get("c1") + " " + agents.get("c6") + " " + agents.get("c7"));

        // The links sit in the JSON text with escaped quotes, so those are unescaped before the
        // href is matched.
        Matcher link = Pattern.compile("href=\"(qm_mostra_coda\\.do[^\"]*)\"").matcher(agents.toString().replace("\\\"", "\""));
        assertTrue(link.find(), agents.toString());
        // The href is HTML-escaped, so &amp; goes back to & before the request.
        String page = br.get(link.group(1).replace("&amp;", "&")).body();
        // The opened page shows "report » page" and c0's caller 111.
        assertTrue(page.contains("Live" + N + " &raquo; Calls") && page.contains("111"), page);
    }

    // -- helpers

    static Connection conn() throws Exception {
        TestApp.base();
        // Each call opens a new connection, which the caller closes in its try.
        return DriverManager.getConnection(TestApp.DB_URL, TestApp.DB_USER, TestApp.DB_PASSWORD);
    }

    /** A browser logged on as a new user of class USER holding the keys. */
    static TestApp.Browser logOn(String keys) throws Exception {
        TestApp.Browser br = new TestApp.Browser();
        user(br, keys);
        return br;
    }

    /** Logs the browser on as a new user holding the keys; the user's id. */
    static int user(TestApp.Browser br, String keys) throws Exception {
        // The nanosecond clock makes each login new.
        String login = "rt" + System.nanoTime();
        int id;
        // Class 3 and abilitato 1 with password 'pw', the password used for the logon below; the
        // generated key is the user's id.
        try (Connection c = conn(); PreparedStatement ps = c.prepareStatement("INSERT INTO arch_users (login, password,"
                + " abilitato, classe, chiavi_utente) VALUES (?, 'pw', 1, 3, ?)", Statement.RETURN_GENERATED_KEYS)) {
            ps.setString(1, login);
            ps.setString(2, keys);
            ps.executeUpdate();
            try (ResultSet rs = ps.getGeneratedKeys()) {
                rs.next();
                id = rs.getInt(1);
            }
        }
        // Logs on through the logon form fields AUTH_logon and AUTH_password.
        br.post("qm_start2.do", "AUTH_logon", login, "AUTH_password", "pw");
        return id;
    }

    static JsonNode json(HttpResponse<String> r) throws Exception {
        return M.readTree(r.body());
    }

    /** The wallboards the browser's user may open, as "id title" lines. */
    static String list(TestApp.Browser br) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (JsonNode e : json(br.get("SvcListWallboards.do")).get("entries")) {
            sb.append(e.get("id").asInt()).append(' ').append(e.get("title").asText()).append('\n');
        }
        return sb.toString();
    }

    static void row(int tst, String callId, String queue, String agent, String verb, String... data) throws Exception {
        // Every row goes into partition P001, the realtime default source.
        try (Connection c = conn(); PreparedStatement ps = c.prepareStatement("INSERT INTO queue_log (`partition`, time_id,"
                + " call_id, queue, agent, verb, data1, data2, data3) VALUES ('P001', ?, ?, ?, ?, ?, ?, ?, ?)")) {
            ps.setInt(1, tst);
            ps.setString(2, callId);
            ps.setString(3, queue);
            ps.setString(4, agent);
            ps.setString(5, verb);
            // data1 to data3 take the extra arguments in order, and any that are missing are
            // written as empty strings.
            for (int i = 0; i < 3; i++) {
                ps.setString(6 + i, i < data.length ? data[i] : "");
            }
            ps.execute();
        }
    }
}
