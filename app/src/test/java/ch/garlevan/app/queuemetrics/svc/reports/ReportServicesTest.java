/*
 * Exercises the reports page's services against queue_log rows that ReportTestData writes once
 * before the tests and shares through d: its queue, its partition, agents A and B, a suffix n and
 * a time t. Each test logs on a new user holding the given keys. Services are posted to
 * "<verb>.do" as a single JSON "parameters" field and their replies are parsed. The block,
 * grouping and drill-down services are called after query has run in the same browser, and their
 * figures match the query's counts. The helper count reads database effects directly over JDBC to
 * check saves, pages and deletions.
 */
package ch.garlevan.app.queuemetrics.svc.reports;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import it.garlevan.app.queuemetrics.PageScript;
import it.garlevan.app.queuemetrics.ReportTestData;
import it.garlevan.app.queuemetrics.TestApp;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.ResultSet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The reports page's services on queue_log rows: a query gives the counts (the agent
 * terms of its filter keep the lost calls that rang the agent; one without queues is an error, one of a period
 * without calls gives percentages of 0.00%), the start-up (with the page's script) and the services list the
 * user's reports and blocks, a report is saved, given a page, its permissions read and deleted, its
 * schema exported and imported back, and the agent drill-downs follow the sessions; a query after a
 * filtered realtime link is not filtered by it; the start-up lists the disconnection causes; an AfpCalls block
 * comes as its HTML, whose popup lists the query's calls; the page's selects of an agent and a disconnection
 * cause, the terms its script makes of them, give the calls of both.
 */
class ReportServicesTest {

    static final ObjectMapper JSON = new ObjectMapper();
    /**
     * Set once in data() and read by every test.
     */
    static ReportTestData d;

    @BeforeAll
    static void data() throws Exception {
        d = new ReportTestData();
    }

    static JsonNode call(TestApp.Browser b, String verb, String parameters) throws Exception {
        HttpResponse<String> r = b.post(verb + ".do", "parameters", parameters);
        assertEquals(200, r.statusCode(), r.body());
        return JSON.readTree(r.body());
    }

    /** Runs the query of the test data, with a filter; the counts. */
    static JsonNode query(TestApp.Browser b, String filter) throws Exception {
        // Queries 09:00 to 12:00 on 2024-03-05 for the test queue, reading queue_log through the
        // "sql:<partition>" source; only the first query's figures are returned.
        return call(b, "ProcessQuery", "{\"reportId\":\"0\",\"reportName\":\"t\",\"queries\":[{\"timeRange\":{\"type\":\"FIXED\","
                + "\"from\":\"2024-03-05 09:00:00\",\"to\":\"2024-03-05 12:00:00\"},\"queues\":[\"" + d.queueId + "\"],"
                + "\"filters\":\"" + filter + "\",\"settings\":{\"dataSource\":\"sql:" + d.part + "\"}}]}").get("queryInfo").get(0);
    }

    static String saveReport(TestApp.Browser b, String title) throws Exception {
        // T1, P1 and D1 only tie the report, its page and its block together in the request; the
        // tests use the reportId of the reply, a number, as the stored id.
        JsonNode r = call(b, "SaveReport", "{\"report\":{\"reportId\":\"T1\",\"title\":\"" + title + "\"},\"pages\":[{\"pageId\":"
                + "\"P1\",\"reportId\":\"T1\",\"title\":\"Calls\"}],\"dataBlockViews\":[{\"dataBlockViewId\":\"D1\",\"pageId\":\"P1\","
                + "\"doName\":\"OkDO\",\"dispatchName\":\"DnisOk\",\"title\":\"By DNIS\"}],\"query\":{\"queues\":[\"" + d.queueId + "\"]}}");
        assertEquals("OK", r.get("status").asText(), r.toString());
        return r.get("reportId").asText();
    }

    @Test
    void queryCountsCallsAndAgentFilterKeepsTheLostCallsThatRangTheAgent() throws Exception {
        TestApp.Browser b = ReportTestData.userWithKeys("USER");
        JsonNode all = query(b, "");
        // Traced values: 2 taken and 1 lost make 3 offered, and 2 / 3 shows as 66.67%.
        assertEquals("2 1 3 66.67%", all.get("taken") + " " + all.get("lost") + " " + all.get("offered") + " " + all.get("pTaken").asText());
        // Filter terms are "[name value]" inside "[and ...]"; agent B has 1 taken and keeps the 1
        // lost call that rang it.
        JsonNode agB = query(b, "[and [CODA_F_agenteFiltro " + d.agB + "]]");
        assertEquals("1 1", agB.get("taken") + " " + agB.get("lost"));
        // A single term works without the "and" wrapper; agent A has 1 taken and no lost calls.
        JsonNode agA = query(b, "[CODA_F_agenteFiltro " + d.agA + "]");
        assertEquals("1 0", agA.get("taken") + " " + agA.get("lost"));
        // An empty query list ends in HTTP 500 rather than in an ERROR reply.
        assertEquals(500, b.post("ProcessQuery.do", "parameters", "{\"queries\":[]}").statusCode());
    }

    @Test
    void aQueryWithoutQueuesIsAnErrorAndOneOfAPeriodWithoutCallsGivesZeroPercentages() throws Exception {
        TestApp.Browser b = ReportTestData.userWithKeys("USER");
        // %s is replaced with the queues; 2024-03-06 has no calls in the test data.
        String q = "{\"reportId\":\"0\",\"reportName\":\"t\",\"queries\":[{\"timeRange\":{\"type\":\"FIXED\",\"from\":"
                + "\"2024-03-06 09:00:00\",\"to\":\"2024-03-06 12:00:00\"},\"queues\":%s,\"filters\":\"\",\"settings\":{"
                + "\"dataSource\":\"sql:" + d.part + "\"}}]}";
        // A null queue list gives an ERROR status.
        assertEquals("ERROR", call(b, "ProcessQuery", String.format(q, "null")).get("status").asText());
        JsonNode none = call(b, "ProcessQuery", String.format(q, "[\"" + d.queueId + "\"]")).get("queryInfo").get(0);
        // With 0 offered, both percentages show 0.00%.
        assertEquals("0 0.00% 0.00%", none.get("offered") + " " + none.get("pTaken").asText() + " " + none.get("pLost").asText());
    }

    @Test
    void startUpListsReportsAndBlocksAreDrawnOnTheQuery() throws Exception {
        TestApp.Browser b = ReportTestData.userWithKeys("USER");
        // The suffix d.n keeps this title apart from the titles of other reports.
        String title = "Start" + d.n;
        String id = saveReport(b, title);
        // %3D is the URL encoding of "=".
        String page = b.get("TpfLoadPageReports.do?reportId%3D" + id).body();
        assertTrue(page.contains("\"title\" : \"" + title + "\"") && page.contains("\"canEdit\" : true"), page);
        PageScript.check(b, page, "bundle-reports.js", "// reports page (reports_page.jsp)");
        // a page the script adds to a report has the short title that labels it in the report's menu
        assertTrue(b.get("img/esbuild/default/bundle-reports.js").body().matches("(?s).*cur\\.pages\\.push\\(\\{[^}]*shortTitle: .*"));
        assertTrue(call(b, "GetAvailableReportsForUser", "{}").toString().contains(title));

        query(b, "");
        JsonNode blk = call(b, "GetDataBlocks", "{\"dataBlockViews\":[{\"dataBlockViewId\":\"9\",\"doName\":\"OkDO\","
                + "\"dispatchName\":\"DnisOk\",\"parameters\":\"\",\"recordsPerPage\":10}]}").get("dataBlocks").get(0);
        // The DNIS block counts 2 calls, which matches the query's 2 taken.
        assertEquals("[\"2\"]", blk.get("table").get("data").get("clok_n_calls").toString());
        JsonNode grp = call(b, "GetGroupings", "{\"groupingDataBlockViews\":[{\"dataBlockViewId\":\"8\",\"doName\":\"GroupingsDO\","
                + "\"dispatchName\":\"LostCallsGrouping\",\"parameters\":\"\",\"recordsPerPage\":10}]}").get("dataBlocks").get(0);
        // The lost-calls grouping has one row, which matches the query's 1 lost.
        assertEquals(1, grp.get("table").get("totalRows").asInt(), grp.toString());
    }

    @Test
    void reportIsSavedGivenAPagePermissionsReadThenDeleted() throws Exception {
        // Only the owner holds USR_REPORTS on top of USER.
        TestApp.Browser owner = ReportTestData.userWithKeys("USER USR_REPORTS");
        String id = saveReport(owner, "Crud" + d.n);
        JsonNode p = call(owner, "CreatePage", "{\"page\":{\"reportId\":\"" + id + "\",\"title\":\"Second\"}}");
        String pageId = p.get("pageId").asText();
        // The report has two pages (item_type 'scr'): P1 from the save and the page just created.
        assertEquals(2, count("SELECT COUNT(*) FROM qm_reports WHERE item_type = 'scr' AND parent = " + id));
        assertTrue(call(owner, "UpdatePermissions", "{\"reportId\":\"" + id + "\"}").get("isOwner").asBoolean());
        TestApp.Browser other = ReportTestData.userWithKeys("USER");
        // For the other user, reading the permissions gives ERROR, and deleting the report gives
        // HTTP 500.
        assertEquals("ERROR", call(other, "UpdatePermissions", "{\"reportId\":\"" + id + "\"}").get("status").asText()); // private
        assertEquals(500, other.post("DeleteReport.do", "parameters", "{\"reportId\":\"" + id + "\"}").statusCode());

        call(owner, "DeletePage", "{\"page\":{\"pageId\":\"" + pageId + "\",\"reportId\":\"" + id + "\"}}");
        // Deleting the page leaves only P1.
        assertEquals(1, count("SELECT COUNT(*) FROM qm_reports WHERE item_type = 'scr' AND parent = " + id));
        assertEquals("OK", call(owner, "DeleteReport", "{\"reportId\":\"" + id + "\"}").get("status").asText());
        // Deleting the report also removes every row whose parent is the report.
        assertEquals(0, count("SELECT COUNT(*) FROM qm_reports WHERE item_id = " + id + " OR parent = " + id));
    }

    @Test
    void schemaIsExportedAndImportedBack() throws Exception {
        TestApp.Browser b = ReportTestData.userWithKeys("USER");
        String title = "Schema" + d.n;
        String id = saveReport(b, title);
        JsonNode schema = JSON.readTree(b.get("ExportReportSchema.do?reportId=" + id).body()).get("schema");
        assertEquals(title, schema.get("title").asText());
        // The schema travels as a JSON string under schemaJsonData, not as a nested object.
        JsonNode r = call(b, "SaveReportSchema", JSON.writeValueAsString(java.util.Map.of("schemaJsonData", schema.toString())));
        assertEquals("OK", r.get("status").asText(), r.toString());
        // The import creates a new report rather than writing over the exported one.
        assertFalse(id.equals(r.get("reportId").asText()));
        // The title holds d.n, so the two rows found are the original and the import.
        assertEquals(2, count("SELECT COUNT(*) FROM qm_reports WHERE item_type = 'rep' AND title = '" + title + "'"));
        // Block rows ('ite') hang under a page whose parent is the report, and dataobject joins
        // doName and dispatchName with ".", as in "OkDO.DnisOk".
        assertEquals(1, count("SELECT COUNT(*) FROM qm_reports I JOIN qm_reports S ON I.parent = S.item_id"
                + " WHERE I.item_type = 'ite' AND I.dataobject = 'OkDO.DnisOk' AND S.parent = " + r.get("reportId").asText()));
    }

    @Test
    void agentDrillDownsFollowTheSessions() throws Exception {
        TestApp.Browser b = ReportTestData.userWithKeys("USER");
        query(b, "");
        // The drill-downs are asked for with the agent name in lower case.
        String a = d.agA.toLowerCase();
        JsonNode ov = call(b, "GetAgentSessionOverview", "{\"agent\":\"" + a + "\",\"agentSessionOverviewDataBlockView\":{"
                + "\"dataBlockViewId\":\"7\",\"doName\":\"DetailsDO\",\"dispatchName\":\"AgentSessions\",\"parameters\":\"\","
                + "\"recordsPerPage\":10}}").get("agentSessionOverview").get("table");
        assertEquals(2, ov.get("totalRows").asInt(), ov.toString());

        StringBuilder seg = new StringBuilder();
        for (JsonNode s : call(b, "GetSessionDetails", "{\"agent\":\"" + a + "\"}").get("sessionSegments")) {
            seg.append(s.get("type").asText()).append(s.get("duration").asInt()).append(' ');
        }
        // Each segment is written as its type followed by its seconds; the segments add up to 210
        // + 90 + 400 + 300 + 2100 = 3100 s.
        assertEquals("IDLE210 CALL90 IDLE400 PAUSE300 IDLE2100 ", seg.toString());
        JsonNode ti = call(b, "GetTalkIdleDetails", "{\"agent\":\"" + a + "\",\"start\":" + (d.t - 3600) + ",\"end\":" + (d.t + 7200) + "}")
                .get("talkIdleDetails");
        // The window runs from an hour before d.t to two hours after it; it gives one row, whose
        // 90 s of talk is the CALL90 segment.
        assertEquals("1 90 3710", ti.size() + " " + ti.get(0).get("talk") + " " + ti.get(0).get("idle"));
    }

    @Test
    void aQueryAfterAFilteredRealtimeLinkIsNotFiltered() throws Exception {
        TestApp.Browser b = ReportTestData.userWithKeys("USER REALTIME");
        // The realtime link carries agent B as a filter.
        assertEquals(200, b.get("RealtimeThrowAway.do?queues=" + d.queueId + "&CODA_F_agenteFiltro=" + d.agB).statusCode());
        JsonNode all = query(b, "");
        // The query still counts 2 taken and 1 lost, the unfiltered figures, and not B's 1 and 1.
        assertEquals("2 1", all.get("taken") + " " + all.get("lost"));
    }

    @Test
    void startUpListsTheDisconnectionCauses() throws Exception {
        String page = ReportTestData.userWithKeys("USER").get("TpfLoadPageReports.do").body();
        // Pulls the start-up JSON out of the REPORTS_cfg script element and turns the escaped
        // "<\/" back into "</" before parsing.
        JsonNode cfg = JSON.readTree(page.replaceAll("(?s).*id=\"REPORTS_cfg\">(.*?)</script>.*", "$1").replace("<\\/", "</"));
        StringBuilder sb = new StringBuilder();
        cfg.get("disconnectionCauses").forEach(c -> sb.append(c.get("code").asText()).append('=').append(c.get("description").asText()).append(','));
        // Each cause is written as code=description, in the order the start-up lists them.
        assertEquals("OA=Agent,OC=Caller,OT=Transfer,OO=Open,KA=Abandon,KT=Timeout,KK=Exit with key,KE=Exit empty,KS=Syscompat,"
                + "KD=Agent dump,KQ=Still waiting,", sb.toString());
    }

    static int count(String sql) throws Exception {
        // Reads the first column of the first row; the try closes the connection and the result
        // set.
        try (Connection c = ReportTestData.conn(); ResultSet rs = c.createStatement().executeQuery(sql)) {
            rs.next();
            return rs.getInt(1);
        }
    }

    @Test
    void anAfpCallsBlockComesAsItsHtmlAndItsPopupListsTheCalls() throws Exception {
        TestApp.Browser b = ReportTestData.userWithKeys("USER");
        query(b, "");
        JsonNode t = call(b, "GetDataBlocks", "{\"dataBlockViews\":[{\"dataBlockViewId\":\"6\",\"doName\":\"DetailsDO\","
                + "\"dispatchName\":\"AfpCallsOK\",\"parameters\":\"\",\"recordsPerPage\":10}]}").get("dataBlocks").get(0).get("table");
        assertEquals("HTML_TD", t.get("cols").get("html").get("type").asText());
        String html = t.get("data").get("html").get(0).asText();
        // The HTML names the popup "popupOK", the value posted as AFP_popup below.
        assertTrue(html.contains("<div id=\"afpdiv_afp_OK\"") && html.contains(".popup   = \"popupOK\"") && html.contains(".setupPage()"), html);
        String calls = ReportTestData.text(b.post("qm_filtered_popup.do", "AFP_popup", "popupOK", "AFP_recipe", "").body());
        // The spaces around each number keep them from matching inside longer numbers; the popup
        // lists 222 and 444 but not 333.
        assertTrue(calls.contains(" 222 ") && calls.contains(" 444 ") && !calls.contains(" 333 "), calls);
    }

    /** The page's select of an agent and of a disconnection cause, the terms its script makes of the choices. */
    @Test
    void theFiltersOfAnAgentAndADisconnectionCauseGiveTheCallsOfBoth() throws Exception {
        // Putting agent B into agenti_noti makes B one of the available agents that the page's
        // select offers.
        try (Connection c = ReportTestData.conn(); java.sql.PreparedStatement ps = c.prepareStatement("INSERT INTO agenti_noti (nome_agente) VALUES (?)")) {
            ps.setString(1, d.agB);
            ps.executeUpdate();
        }
        TestApp.Browser b = ReportTestData.userWithKeys("USER");
        String page = b.get("TpfLoadPageReports.do").body();
        JsonNode cfg = JSON.readTree(page.replaceAll("(?s).*id=\"REPORTS_cfg\">(.*?)</script>.*", "$1").replace("<\\/", "</"));
        String js = b.get("img/esbuild/default/bundle-reports.js").body();
        // Checks that the page holds the filter paragraph and that the script builds each term as
        // "[" + name + " " + quoted value.
        assertTrue(page.contains("<p id=\"rep-filters\">") && js.contains("$('rep-filters').appendChild(l)")
                && js.contains("'[' + sel.name + ' ' + quote(sel.value) + "), js);
        // Builds "[and [<filter> \"<value>\"] ...]"; the quotes are escaped because query embeds
        // the filter in a JSON string.
        StringBuilder f = new StringBuilder("[and");
        for (String[] choice : new String[][]{{"availableAgents", d.agB}, {"disconnectionCauses", "KA"}}) {
            // a select per list of the start-up data (FILTERS: list, value, text, label, filter), its options the list's values
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\['" + choice[0] + "', '(\\w+)', '\\w+', '\\w+', '(\\w+)'\\]").matcher(js);
            // The choice must be among that field's values in the start-up list.
            assertTrue(m.find() && cfg.get(choice[0]).findValuesAsText(m.group(1)).contains(choice[1]), choice[0]);
            f.append(" [").append(m.group(2)).append(" \\\"").append(choice[1]).append("\\\"]");
        }
        JsonNode bKa = query(b, f + "]");
        assertEquals("0 1", bKa.get("taken") + " " + bKa.get("lost"));   // c2, which rang B
    }
}
