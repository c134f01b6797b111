package ch.garlevan.app.queuemetrics.svc.rt3;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import it.garlevan.app.queuemetrics.TestApp;
import org.junit.jupiter.api.Test;

import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The realtime blocks, wallboards, their schemas and the realtime pages, through their verbs, on
 * queue_log rows of the last minutes (partition P001, the default source).
 */
class Rt3ServicesTest {

    static final ObjectMapper M = new ObjectMapper();
    static final String N = Long.toString(System.nanoTime() % 100000000L);

    static final String CALLS_AND_AGENTS = "[{\"dispatchName\":\"RealTimeDO.RtCallsRaw\"},{\"dispatchName\":\"RealTimeDO.RtAgentsRaw\"}]";

    @Test
    void blocksShowWaitingAndOngoingCallsAndAgentsOfTheQueuesSetInTheContext() throws Exception {
        String q = "rtq" + N, a = "agent/1" + N, b = "agent/2" + N;
        int sinceMidnight = java.time.LocalTime.now().toSecondOfDay();   // the realtime day starts at midnight
        Thread.sleep(Math.max(0, 110 - sinceMidnight) * 1000L);
        int now = (int) (System.currentTimeMillis() / 1000);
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
        assertTrue(br.get("qm_realtime2.do").body().contains("name=\"CODA_queuesIn\" value=\"" + q + "\""));

        JsonNode blocks = json(br.post("SvcRt3Blocks.do", "blocks", CALLS_AND_AGENTS)).get("blocks");
        JsonNode calls = blocks.get(0).get("data"), agents = blocks.get(1).get("data");
        assertEquals("[\"c1" + N + "\",\"c2" + N + "\"] [\"talk\",\"wait\"]", calls.get("c1") + " " + calls.get("c4"));
        assertEquals("[\"" + a + "\",\"" + b + "\"] [\"0\",\"1\"]", agents.get("c1") + " " + agents.get("c4"));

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
        assertTrue(list(br).contains(id + " " + name));

        JsonNode schema = json(br.post("ExportWallboardSchema.do", "wallboardId", "" + id)).get("schema");
        assertEquals("RealTimeDO.RtCallsRaw", schema.at("/pages/0/widgets/0/cfg/dataBlockView/value").asText());
        JsonNode imported = json(br.post("SaveWallboardSchema.do", "parameters",
                M.writeValueAsString(M.createObjectNode().put("schemaJsonData", schema.toString()))));
        int id2 = imported.get("wallboardId").asInt();
        assertNotEquals(id, id2);
        assertTrue(list(br).contains(id2 + " " + name + " (2)"));

        String savedQueries = br.get("renderSavedQueries.do").body();
        assertTrue(savedQueries.contains("modalDeleteLinkWallboard(" + id + ", ") && savedQueries.contains("function modalDeleteLinkWallboard("));
        assertTrue(br.get("qm_realtime3_load_fromhome.do?" + id).body().contains("data-wallboard=\"" + id + "\""));

        for (int w : new int[]{id, id2}) {
            assertEquals("OK", json(br.post("Rt3DeleteWallboard.do", "parameters", "{\"wallboardId\":\"" + w + "\"}")).get("status").asText());
        }
        assertTrue(!list(br).contains(name));
    }

    @Test
    void wrongOrStaleWallboardsAreRefused() throws Exception {
        TestApp.Browser owner = logOn("WALLBOARD_ADD");
        int id = json(owner.post("SvcSaveWallboard.do", "wallboard", "{\"wallboardName\":\"mine" + N + "\"}")).get("wallboardId").asInt();
        assertEquals("OK", json(owner.post("SvcSaveWallboard.do", "wallboard",
                "{\"wallboardId\":" + id + ",\"optilock\":\"0\",\"wallboardName\":\"renamed\"}")).get("status").asText());
        // saved again from the same (now stale) read
        assertEquals("ERROR", json(owner.post("SvcSaveWallboard.do", "wallboard",
                "{\"wallboardId\":" + id + ",\"optilock\":\"0\",\"wallboardName\":\"again\"}")).get("status").asText());

        TestApp.Browser other = logOn("WALLBOARD_ADD");
        for (String wrong : new String[]{"" + id, "999999999", "x"}) {   // another's private one, none, no number
            HttpResponse<String> r = other.post("Rt3DeleteWallboard.do", "parameters", "{\"wallboardId\":\"" + wrong + "\"}");
            assertEquals(200, r.statusCode());
            assertEquals("ERROR", json(r).get("status").asText());
        }
        assertEquals("ERROR", json(other.post("SvcSaveWallboard.do", "wallboard", "{\"wallboardId\":" + id + "}")).get("status").asText());
        assertEquals("ERROR", json(other.post("ExportWallboardSchema.do", "wallboardId", "999999999")).get("status").asText());
        assertTrue(list(owner).contains(id + " renamed"));
        assertEquals(403, logOn("REALTIME").post("Rt3DeleteWallboard.do", "parameters", "{\"wallboardId\":\"" + id + "\"}").statusCode());
    }

    @Test
    void wallboardFetchesPauseCodesAndTheUsersPreferences() throws Exception {
        TestApp.Browser br = new TestApp.Browser();
        int uid = user(br, "");
        try (Connection c = conn(); Statement st = c.createStatement()) {
            st.execute("INSERT INTO pause_codes (pcode, pcode_desc) VALUES ('PC" + N + "', 'Lunch')");
            st.execute("INSERT INTO user_prefs (entity_type, entity_identifier, preference, value) VALUES"
                    + " (30, " + uid + ", 'wallboard.softphone.username', 'sip" + N + "'),"
                    + " (30, " + uid + ", 'wallboard.softphone.ice_servers', 'stun:a,stun:b'),"
                    + " (30, " + uid + ", 'wallboard.tables.sortby.rt.calls', 'c2'),"
                    + " (30, " + uid + ", 'wallboard.tables.asc.rt.calls', 'true')");
        }
        assertTrue(json(br.get("SvcFetchWbPauseCodes.do")).get("entries").toString()
                .contains("{\"code\":\"PC" + N + "\",\"description\":\"Lunch\"}"));
        JsonNode phone = json(br.get("SvcFetchWbPhoneUserPrefs.do"));
        assertEquals("sip" + N + " [\"stun:a\",\"stun:b\"]", phone.get("username").asText() + " " + phone.get("iceServers"));
        JsonNode sort = json(br.get("SvcFetchWbTableUserPrefs.do")).at("/sortSettings/0");
        assertEquals("rt.calls c2 true", sort.get("tableId").asText() + " " + sort.get("sortBy").asText() + " " + sort.get("asc"));
    }

    @Test
    void menuPagesAndASavedRealtimeQueryOpenTheRealtimePage() throws Exception {
        TestApp.Browser br = logOn("REALTIME RTLIVE VISITOR SQUERY_ADD");
        assertTrue(br.get("qm_realtime_live.do").body().contains("data-blocks=\"RtLiveQueues RtLiveCalls"));
        assertTrue(br.get("qm_realtime_visitor.do").body().contains("data-blocks=\"VisitorCallsProc"));
        String page = br.post("saveQuery.do", "SQUERY_name", "rt" + N, "SQUERY_type", "rt", "CODA_queuesIn", "q7" + N).body();
        String qid = page.replaceAll("(?s).*name=\"SQUERY_id\" value=\"(\\d+)\".*", "$1");
        br.post("ContextSetValues.do", "parameters", "{\"contextValuesToSet\":[{\"key\":\"CODA_queuesIn\",\"value\":\"\"}]}");
        HttpResponse<String> r = br.get("qm_query_load.do?r" + qid);
        assertEquals(200, r.statusCode());
        assertTrue(r.body().contains("name=\"CODA_queuesIn\" value=\"q7" + N + "\"") && r.body().contains("data-blocks=\"RTReportHeader"));
    }

    // -- helpers

    static Connection conn() throws Exception {
        TestApp.base();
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
        String login = "rt" + System.nanoTime();
        int id;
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
        try (Connection c = conn(); PreparedStatement ps = c.prepareStatement("INSERT INTO queue_log (`partition`, time_id,"
                + " call_id, queue, agent, verb, data1, data2, data3) VALUES ('P001', ?, ?, ?, ?, ?, ?, ?, ?)")) {
            ps.setInt(1, tst);
            ps.setString(2, callId);
            ps.setString(3, queue);
            ps.setString(4, agent);
            ps.setString(5, verb);
            for (int i = 0; i < 3; i++) {
                ps.setString(6 + i, i < data.length ? data[i] : "");
            }
            ps.execute();
        }
    }
}
