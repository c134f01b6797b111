package it.garlevan.app.queuemetrics.html;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import it.garlevan.app.queuemetrics.PbxStandIn;
import it.garlevan.app.queuemetrics.ReportTestData;
import it.garlevan.app.queuemetrics.TestApp;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.URLDecoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The browser functions of the server-built pages (AssetManager's bundles): each page loads the
 * bundle that defines the function its links call, the function calls the verb it should, and the
 * verb answers; every script, style and image a page names is served; the header shows the splash.
 */
class PageScriptsTest {

    static final ObjectMapper JSON = new ObjectMapper();
    static ReportTestData d;

    @BeforeAll
    static void data() throws Exception {
        d = new ReportTestData();
    }

    @Test
    void storedReportGroupingLinkShowsTheCallsOfItsRow() throws Exception {
        TestApp.Browser b = ReportTestData.userWithKeys("USER SQUERY_ADD QUEUE_AN");
        String page = storedReport(b, "{\"dataBlockViewId\":\"D1\",\"pageId\":\"P1\",\"doName\":\"OkDO\",\"dispatchName\":\"DnisOk\"}");
        assertTrue(page.contains("bundle-reports.js") && page.contains("href=\"javascript:groupBy('OkDO.DnisOk', '%5E%24')\""), page);
        String js = asset(b, page, "bundle-reports.js");
        assertTrue(js.contains("window.groupBy") && js.contains("'GetGroupings'") && js.contains("GROUPING_PARM1"), js);
        // what groupBy sends for the row
        JsonNode r = json(b.post("GetGroupings.do", "parameters", "{\"queryTag\":\"\",\"groupingDataBlockViews\":[{\"dataBlockViewId\":"
                + "\"TakenCallsGrouping\",\"doName\":\"GroupingsDO\",\"dispatchName\":\"TakenCallsGrouping\",\"parameters\":"
                + "\"GROUPING_REQUESTOR=OkDO.DnisOk&GROUPING_PARM1=%5E%24\",\"recordsPerPage\":-1}]}"));
        assertEquals("OK", r.get("status").asText(), r.toString());
        assertTrue(r.at("/dataBlocks/0/table/data").toString().contains("222") && r.at("/dataBlocks/0/table/data").toString().contains("444"), r.toString());
    }

    @Test
    void callDetailShowsItsMarkersWhichPlayAndDelete() throws Exception {
        TestApp.Browser b = ReportTestData.userWithKeys("USER SQUERY_ADD QUEUE_AN CALLMONITOR CALLMONITOR_ADDTAGS CALLMONITOR_DELTAGS");
        String page = storedReport(b, "{\"dataBlockViewId\":\"D1\",\"pageId\":\"P1\",\"doName\":\"DetailsDO\",\"dispatchName\":\"CallsOK\"}");
        Matcher m = Pattern.compile("javascript:timeline\\('([^|']*)\\|(c1)\\|(\\d+)'\\)").matcher(page);
        assertTrue(m.find(), page);
        String js = asset(b, page, "bundle-reports.js");
        assertTrue(js.contains("window.timeline") && js.contains("'GetInteractionRecordings'") && js.contains("window.startPlayerInner")
                && js.contains("window.deleteTag") && js.contains("'DeleteMarker'"), js);
        try (Connection c = ReportTestData.conn(); PreparedStatement ps = c.prepareStatement("INSERT INTO record_tags (call_id, record_title,"
                + " color, time, duration, message, sys_dt_creazione, sys_user_creazione, sys_dt_modifica, sys_user_modifica, sys_optilock)"
                + " VALUES ('c1', 'c1.wav', 255, 5, 2, 'Greeting', NOW(), 1, NOW(), 1, 1)")) {
            ps.executeUpdate();
        }
        JsonNode r = json(b.post("GetInteractionRecordings.do", "parameters",
                "{\"server\":\"" + m.group(1) + "\",\"callId\":\"c1\",\"tstEnter\":\"" + m.group(3) + "\"}"));
        JsonNode marker = r.at("/markerList/0");
        assertEquals("Greeting 5 1", marker.get("message").asText() + " " + marker.get("time").asText() + " " + marker.get("sys_optilock").asText(), r.toString());
        assertEquals("OK", json(b.post("DeleteMarker.do", "parameters", "{\"id\":\"" + marker.get("id").asText() + "\",\"optilock\":\"1\"}"))
                .get("status").asText());
        assertEquals(0, json(b.post("GetInteractionRecordings.do", "parameters", "{\"callId\":\"c1\"}")).get("markerList").size());
    }

    @Test
    void realtimePauseUnpauseAndRemoveReachThePbxAndTheStateFollows() throws Exception {
        PbxStandIn.use();
        try {
            TestApp.Browser b = PbxStandIn.admin();
            String agent = "agent/4" + d.n.substring(d.n.length() - 3);
            String ext = "SIP/" + agent.substring(6);
            for (String a : new String[]{"login", "join"}) {
                assertEquals("OK", json(b.post("PlatformAction.do", "parameters", "{\"action\":\"" + a + "\",\"agentCode\":\"" + agent
                        + "\",\"agentExtension\":\"" + ext + "\",\"queue\":\"" + PbxStandIn.Q2 + "\"}")).get("status").asText());
            }
            String page = b.get("qm_realtime2.do").body();
            String js = asset(b, page, "bundle-rt3.js");
            assertTrue(js.contains("window.pauseAgent") && js.contains("window.unPauseAgent") && js.contains("window.removeMember")
                    && js.contains("'PlatformAction.do'"), js);
            b.post("ContextSetValues.do", "parameters", "{\"contextValuesToSet\":[{\"key\":\"CODA_queuesIn\",\"value\":\"" + PbxStandIn.Q2 + "\"}]}");
            Matcher m = Pattern.compile("javascript:pauseAgent\\('(" + agent.replace("/", "%2F") + ")','([^']*)','([^']*)'\\)").matcher(agentsBlock(b));
            assertTrue(m.find(), agentsBlock(b));
            // what pauseAgent sends for the link
            String cmd = "\",\"agentCode\":\"" + agent + "\",\"agentExtension\":\"" + dec(m.group(2)) + "\",\"server\":\"" + dec(m.group(3)) + "\"";
            assertEquals("OK", json(b.post("PlatformAction.do", "parameters", "{\"action\":\"pause" + cmd + ",\"queue\":\"\"}")).get("status").asText());
            assertTrue(agentsBlock(b).contains("javascript:unPauseAgent") && pausedNow(b), agentsBlock(b));
            assertEquals("OK", json(b.post("PlatformAction.do", "parameters", "{\"action\":\"unpause" + cmd + ",\"queue\":\"\"}")).get("status").asText());
            assertTrue(!pausedNow(b));
            assertEquals("OK", json(b.post("PlatformAction.do", "parameters", "{\"action\":\"remove" + cmd + ",\"queue\":\""
                    + PbxStandIn.Q2 + "\"}")).get("status").asText());
            assertTrue(PbxStandIn.originates("removemember").stream().anyMatch(o -> o.contains("QM_EXTENSION=" + ext.toLowerCase())));
        } finally {
            PbxStandIn.release();
        }
    }

    @Test
    void realtimeMonitorAndChatLinksOpenTheAgentsVncAndImAddresses() throws Exception {
        PbxStandIn.use();
        try {
            String agent = "agent/7" + d.n.substring(d.n.length() - 3);
            PbxStandIn.sql("INSERT INTO agenti_noti (nome_agente, descr_agente, vnc_url, xmpp_address) VALUES (?, 'Vic', ?, 'vic@chat.test')",
                    agent, "http://vnc.test/?a=" + agent);
            TestApp.Browser b = PbxStandIn.admin();
            for (String a : new String[]{"login", "join"}) {
                b.post("PlatformAction.do", "parameters", "{\"action\":\"" + a + "\",\"agentCode\":\"" + agent
                        + "\",\"agentExtension\":\"SIP/" + agent.substring(6) + "\",\"queue\":\"" + PbxStandIn.Q2 + "\"}");
            }
            b.post("ContextSetValues.do", "parameters", "{\"contextValuesToSet\":[{\"key\":\"CODA_queuesIn\",\"value\":\"" + PbxStandIn.Q2 + "\"}]}");
            assertTrue(agentsBlock(b).contains("javascript:openVnc('" + agent.replace("/", "%2F") + "')")
                    && agentsBlock(b).contains("javascript:openIm('" + agent.replace("/", "%2F") + "')"), agentsBlock(b));
            // the addresses openVnc / openIm find on the page, for the keys MON_VNC / MON_IM only
            String page = b.get("qm_realtime2.do").body();
            assertTrue(page.contains("<i data-agent=\"" + agent + "\" data-vnc=\"http://vnc.test/?a=" + agent + "\" data-im=\"vic@chat.test\">"), page);
            String js = asset(b, page, "bundle-rt3.js");
            assertTrue(js.contains("window.openVnc") && js.contains("window.openIm") && js.contains("#rt-agents") && js.contains("'xmpp:'"), js);
            page = ReportTestData.userWithKeys("REALTIME").get("qm_realtime2.do").body();
            assertTrue(page.contains("<div id=\"rt-agents\" hidden></div>"), page);
        } finally {
            PbxStandIn.release();
        }
    }

    @Test
    void qaReportDetailEditLinkOpensThatGrading() throws Exception {
        PbxStandIn.sql("INSERT INTO qa_forms (nome_form, seckey_report, section_1, section_1_len, item_1) VALUES (?, 'QA_REPORT', 'S', 1, 'I')",
                "D" + d.n);
        String form = PbxStandIn.sqlS("SELECT form_id FROM qa_forms WHERE nome_form = ?", "D" + d.n);
        PbxStandIn.sql("INSERT INTO qa_data (call_id, call_tst, call_agent, call_queue, form_id, score_1, sectionweight_1, itemval_1,"
                + " sys_user_creazione, sys_dt_creazione) VALUES (?, ?, ?, ?, ?, 80, 1, 80, 1, NOW())", "qd" + d.n, d.t, "agent/1" + d.n, d.queue, form);
        String id = PbxStandIn.sqlS("SELECT qadata_id FROM qa_data WHERE call_id = ?", "qd" + d.n);
        TestApp.Browser b = PbxStandIn.admin();
        b.post("qm_qa_report_calc_show.do", "QAR_formId", form, "QAR_dtInizio_date", "2024-03-05", "QAR_dtFine_date", "2024-03-06", "QAR_date_cftype", "1");
        String page = b.get("qm_qa_report_detail.do?QAR_agenteFiltro=agent%2F1" + d.n).body();
        String link = "javascript:openPopUpQaReact(\"./qm_qa_load.do?QAENV_qaFormDataId=" + id + "\");";
        assertTrue(page.contains(link), page);
        assertTrue(asset(b, page, "bundle-qa.js").contains("window.openPopUpQaReact = openQaWindow"));
        // the window it opens: that grading
        page = b.get("qm_qa_load.do?QAENV_qaFormDataId=" + id).body();
        assertTrue(page.contains("\"qaFormDataId\" : \"" + id + "\"") && page.contains("\"uniqueIdWithServerInfo\" : \"qd" + d.n + "\""), page);
    }

    @Test
    void payrollNoteFlagShowsItsNotes() throws Exception {
        try (Connection c = ReportTestData.conn(); PreparedStatement ps = c.prepareStatement(
                "INSERT INTO prl_notes (agent, note_date, note_text) VALUES (?, '2024-03-05', 'late by ten minutes'), (?, '2024-02-01', 'older one')")) {
            ps.setString(1, d.agA);
            ps.setString(2, d.agA);
            ps.executeUpdate();
        }
        TestApp.Browser b = ReportTestData.userWithKeys("USER PAYROLL");
        String page = b.post("qm_payroll_report_calc.do", d.search()).body();
        assertTrue(page.contains("openNoteDetailsDialog('" + d.agA.toLowerCase().replace("/", "\\u002f") + "', 0)"), page);
        String js = asset(b, page, "bundle-qmplain.js");
        assertTrue(js.contains("window.openNoteDetailsDialog") && js.contains("'qm_payroll_notes.do'"), js);
        String notes = b.post("qm_payroll_notes.do", "PAYROLL_NOTES_agent", d.agA.toLowerCase(), "PAYROLL_NOTES_old", "0").body();
        assertTrue(notes.contains("late by ten minutes") && !notes.contains("older one"), notes);
        assertTrue(b.post("qm_payroll_notes.do", "PAYROLL_NOTES_agent", d.agA, "PAYROLL_NOTES_old", "1").body().contains("older one"));
    }

    @Test
    void graderLinkOpensTheGradingPageAndTheInspectorDrawsItsChart() throws Exception {
        TestApp.Browser b = ReportTestData.userWithKeys("USER QA_REPORT QA_TRACK USR_DIAGNOSTICS");
        String page = b.get("qm_qa_grader_search.do").body();
        String js = asset(b, page, "bundle-qa.js");
        assertTrue(js.contains("window.openPopUpQaReactGrader") && js.contains("window.open(url"), js);
        // the window it opens: the grading page of the grader's link
        assertEquals(200, b.get("qm_qa_load.do?QAENV_interactionId=OK-1-c1&QAENV_uniqueId=c1&QAENV_formId=1&QAENV_requestor=GRADER").statusCode());

        page = b.post("dbtest_inspector_search.do", "DBTEST_qry_part", d.part, "DBTEST_qry_mode", "L", "DBTEST_qry_query", "").body();
        assertTrue(page.contains("flotSimpleLinesGraph( 'fc_"), page);
        assertTrue(asset(b, page, "bundle-qmplain.js").contains("window.jQuery.plot("));
        assertTrue(asset(b, page, "jquery.flot.min.js").contains("plot") && asset(b, page, "jquery.min.js").contains("jQuery"));
    }

    @Test
    void pagesFindEveryScriptStyleAndImageTheyNameAndShowTheSplash() throws Exception {
        TestApp.Browser admin = PbxStandIn.admin();
        admin.post("qm_props_editor.do", "TPF_XPAR1", "SAVE", "ED_text", "layout.splash=<i>Welcome to the test centre</i>");
        try {
            admin.post("qm_res_ans.do", d.search()); // the search the report page shows, kept in the session
            TestApp.Browser visitor = new TestApp.Browser();
            assertTrue(visitor.get("qm_start.do").body().contains("<div class=\"qm-splash\"><i>Welcome to the test centre</i></div>"));
            for (String p : new String[]{"qm_start.do", "qm_res_ans.do", "qm_realtime2.do", "qm_qa_grader_search.do", "TpfLoadPageHome.do",
                    "qm_memo_load.do", "SynchronizerHandler.do", "dbtest_inspector.do", "qm_payroll_search.do", "qm_cfg2_agents_list.do"}) {
                String page = admin.get(p).body();
                Matcher m = Pattern.compile("(?:src|href)=[\"'](/qm/[^\"'?]+)").matcher(page);
                int n = 0;
                while (m.find()) {
                    HttpResponse<String> r = admin.get(m.group(1).substring(4));
                    assertEquals(200, r.statusCode(), p + " names " + m.group(1));
                    n++;
                }
                assertTrue(n >= 8, p + ": " + page);
            }
        } finally {
            admin.post("qm_props_editor.do", "TPF_XPAR1", "SAVE", "ED_text", "#layout.splash=");
        }
    }

    // ---- helpers

    /** The page of a new stored report of one block, run on the test data. */
    private static String storedReport(TestApp.Browser b, String block) throws Exception {
        String saved = b.post("SaveReport.do", "parameters", "{\"report\":{\"reportId\":\"T1\",\"title\":\"S" + d.n + "\"},"
                + "\"pages\":[{\"pageId\":\"P1\",\"reportId\":\"T1\",\"title\":\"Calls\"}],\"dataBlockViews\":[" + block + "],"
                + "\"query\":{\"queues\":[]}}").body();
        Matcher m = Pattern.compile("\"reportId\":\"(\\d+)\"").matcher(saved);
        assertTrue(m.find(), saved);
        return b.post("qm_mostra_coda.do", d.search("CODA_qmreport", m.group(1))).body();
    }

    /** The file of the page's script tag whose address ends with the name. */
    private static String asset(TestApp.Browser b, String page, String name) throws Exception {
        Matcher m = Pattern.compile("<script [^>]*src=\"/qm/([^\"?]*" + Pattern.quote(name) + ")[^\"]*\"").matcher(page);
        assertTrue(m.find(), name + " not loaded: " + page);
        HttpResponse<String> r = b.get(m.group(1));
        assertEquals(200, r.statusCode(), m.group(1));
        return r.body();
    }

    private static String agentsBlock(TestApp.Browser b) throws Exception {
        return json(b.post("SvcRt3Blocks.do", "blocks", "[{\"dispatchName\":\"RealTimeDO.RTAgentsLoggedIn\",\"isLocalized\":true}]")).toString();
    }

    /** The "On pause" count of the queue's row of the realtime summary is 1. */
    private static boolean pausedNow(TestApp.Browser b) throws Exception {
        JsonNode blk = json(b.post("SvcRt3Blocks.do", "blocks", "[{\"dispatchName\":\"RealTimeDO.RTRiassunto\",\"isLocalized\":true}]")).at("/blocks/0");
        for (java.util.Iterator<java.util.Map.Entry<String, JsonNode>> it = blk.get("cols").fields(); it.hasNext(); ) {
            java.util.Map.Entry<String, JsonNode> c = it.next();
            if (c.getValue().get("ttl").asText().equals("On pause")) {
                return blk.at("/data/" + c.getKey() + "/0").asText().equals("1");
            }
        }
        throw new AssertionError("no On pause column: " + blk);
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static JsonNode json(HttpResponse<String> r) throws Exception {
        assertEquals(200, r.statusCode(), r.body());
        return JSON.readTree(r.body());
    }
}
