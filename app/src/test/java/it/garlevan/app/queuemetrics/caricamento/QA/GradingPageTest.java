/*
 * Drives the QA grading page and the QA report pages over HTTP with admin sessions, and seeds each
 * test's rows straight into the database over JDBC. Each test derives a suffix n from
 * System.nanoTime, so its forms, items, partitions and calls don't clash with rows of other runs;
 * nothing is removed afterwards. Grading tests open the grading page through a
 * getMissingInfoForGrading.do link first. The later posts to savePopupData.do, commentsHandler.do
 * and deletePopupData.do carry no call id, so the order of requests matters. Results are checked
 * on the returned HTML and by reading rows back with row.
 */
package it.garlevan.app.queuemetrics.caricamento.QA;

import it.garlevan.app.queuemetrics.TestApp;
import it.garlevan.app.queuemetrics.xmlrpc.Api;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The call of a grading link is found in the queue_log and graded on the grading
 * page (saved once, commented, deleted); the QA report search refuses a period
 * without a start.
 */
class GradingPageTest {

    @Test
    void callOfAGradingLinkIsFoundGradedCommentedAndDeleted() throws Exception {
        // n is nanoTime modulo 100000000, so at most eight digits, used to name this test's form,
        // item, partition and call.
        String n = Long.toString(System.nanoTime() % 100000000L), part = "G" + n, call = "c" + n;
        // Epoch seconds of the call start, parsed in the JVM's default time zone from the same
        // wall-clock time the link passes as QAE_CallStartDate.
        int t = (int) (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-04-02 09:00:00").getTime() / 1000);
        // item_1 is matched by code to the qa_forms_items row inserted next, which gives the
        // "Politeness" description the page shows.
        int form = sql("INSERT INTO qa_forms (nome_form, seckey_input, section_1, section_1_len, item_1, rating_1, rating_2,"
                + " rating_3) VALUES ('G" + n + "', 'QA_TRACK', 'S', 1, 'I" + n + "', 40, 70, 90)");
        sql("INSERT INTO qa_forms_items (item_code, item_desc, weight) VALUES ('I" + n + "', 'Politeness', 1)");
        // The call enters q9 with caller 0419, is connected 5 s later and completed at 90 s. The
        // saved grading is later expected to carry call_tst t and call_caller 0419.
        sql("INSERT INTO queue_log (`partition`, time_id, call_id, queue, agent, verb, data1, data2, data3) VALUES"
                + " ('" + part + "', " + t + ", '" + call + "', 'q9', 'NONE', 'ENTERQUEUE', '', '0419', ''),"
                + " ('" + part + "', " + (t + 5) + ", '" + call + "', 'q9', 'Agent/9" + n + "', 'CONNECT', '5', '', ''),"
                + " ('" + part + "', " + (t + 90) + ", '" + call + "', 'q9', 'Agent/9" + n + "', 'COMPLETECALLER', '5', '85', '1')");

        TestApp.Browser b = new TestApp.Browser();
        b.post("qm_start2.do", "AUTH_logon", "admin", "AUTH_password", "admin");
        String link = "getMissingInfoForGrading.do?CODA_file=sql:" + part + "&QAE_queue=q9&QAE_formId=" + form
                + "&QAE_CallStartDate=2024-04-02.09:00:00&QAE_astclid=";
        // Prefixing the call id with "x" names no call, so the page reports that none was found.
        assertTrue(b.get(link + "x" + call).body().contains("No calls with the specified callId were found."));
        String page = b.get(link + call).body();
        // The page shows the agent lower-cased, although the queue_log row carries "Agent/9" plus
        // n.
        assertTrue(page.contains("<td class=\"qa-agent\">agent/9" + n + "</td>") && page.contains("<td>Politeness</td>"), page);

        page = b.post("savePopupData.do", "QAE_mode", "I", "QAE_item_I" + n, "75").body();
        assertTrue(page.contains("class=\"qa-saved\"") && page.contains("Average score 75.0"), page);
        // The same insert a second time is refused, so exactly one qa_data row remains, as the
        // count below checks.
        assertTrue(b.post("savePopupData.do", "QAE_mode", "I", "QAE_item_I" + n, "75").body().contains("is already present"));
        assertEquals("1 75 " + t + " 0419", row("SELECT COUNT(*), MAX(itemval_1), MAX(call_tst), MAX(call_caller) FROM qa_data"
                + " WHERE call_id = '" + call + "'"));

        page = b.post("commentsHandler.do", "QAE_mode", "c", "QAE_comment", "well done").body();
        assertTrue(page.contains("admin: well done") && !page.contains("qa-total"), page);
        // Remembers the first comment's id to delete it and to find its log entry.
        String first = row("SELECT MAX(comment_id) FROM qa_comments WHERE call_id = '" + call + "'");
        b.post("commentsHandler.do", "QAE_mode", "c", "QAE_comment", "again");
        b.get("commentsHandler.do?QAE_mode=d&QAE_CommentId=" + first);
        // the grading goes; the comment left stays, the one removed is not removed twice
        b.post("deletePopupData.do", "QAE_mode", "D");
        // Expects no grading rows, one enabled comment ("again"), and exactly one arch_syslog
        // entry with action 4001 for the first comment's id.
        assertEquals("0 1 1", row("SELECT (SELECT COUNT(*) FROM qa_data WHERE call_id = '" + call + "'), (SELECT COUNT(*) FROM"
                + " qa_comments WHERE enabled = 1 AND call_id = '" + call + "'), (SELECT COUNT(*) FROM arch_syslog WHERE action = 4001 AND text1 = '#" + first + "')"));
    }

    @Test
    void nonScoringItemIsLeftOutOfTheScoreSavedToldToTheAgentAndReported() throws Exception {
        String n = Long.toString(System.nanoTime() % 100000000L), part = "N" + n, call = "n" + n, agent = "agent/8" + n;
        int t = calls(part, "2024-04-03 09:00:00", agent, call);
        int form = sql("INSERT INTO qa_forms (nome_form, seckey_input, section_1, section_1_len, section_2, section_2_len, item_1,"
                + " item_2, item_3, item_4, rating_1, rating_2, rating_3) VALUES ('N" + n + "', 'QA_TRACK', 'S1', 2, 'S2', 2,"
                + " 'A" + n + "', 'B" + n + "', 'C" + n + "', 'M" + n + "', 40, 70, 90)");
        // Section 1 holds A (weight 2) and B (weight 1); section 2 holds C and M (weight 1 each).
        sql("INSERT INTO qa_forms_items (item_code, weight) VALUES ('A" + n + "', 2), ('B" + n + "', 1), ('C" + n + "', 1), ('M" + n + "', 1)");
        sql("INSERT INTO qa_forms_items_attr (form_id, item_code, attr_type, attr_value) VALUES (" + form + ", 'M" + n + "', 'nonscoring', '1')");
        // The user's login equals the agent text of the call, so the score notice below is
        // addressed to this user; the generated id is that user's id.
        int user = sql("INSERT INTO arch_users (login, real_name, abilitato, classe) VALUES ('" + agent + "', 'N', 1, 2)");

        TestApp.Browser b = admin();
        b.get(link(part, form, "2024-04-03.09:00:00", call));
        // (80 x 2 + 50) + 90 over weights 3 + 1; the non-scoring 30 counts nowhere
        String page = b.post("savePopupData.do", "QAE_mode", "I", "QAE_item_A" + n, "80", "QAE_item_B" + n, "50", "QAE_item_C" + n, "90",
                "QAE_item_M" + n, "30").body();
        assertTrue(page.contains("Average score 75.0"), page);
        // Section 1 stores 80x2+50 = 210 with weight 3, section 2 only C's 90 with weight 1, and
        // (210+90)/4 = 75.
        assertEquals("210 3 90 1", row("SELECT score_1, sectionweight_1, score_2, sectionweight_2 FROM qa_data WHERE call_id = '" + call + "'"));
        // The notice is a qm_tasks row of type 101 whose message is the call id and the average.
        assertEquals(call + ": 75.0", row("SELECT MAX(message) FROM qm_tasks WHERE task_type = 101 AND to_user = " + user));
        // The QA report API call over t to t+60 for queue q9 and form N plus n; row 1, column 6
        // holds the formatted average.
        Map<String, List<List<String>>> a = Api.call("qareport", Api.user("qr", "QA_REPORT") + ":pw", "", "" + t, "" + (t + 60), "q9",
                "", "", "N" + n, new ArrayList<>());
        assertEquals("75.00", a.get("QaReport").get(1).get(6), a.toString());
    }

    /**
     * After one call is graded in a session, opening a second call must show an empty item field
     * and an average of 0.0.
     */
    @Test
    void aSecondNewGradingOpensEmpty() throws Exception {
        String n = Long.toString(System.nanoTime() % 100000000L), part = "E" + n;
        calls(part, "2024-04-04 09:00:00", "Agent/7" + n, "e1" + n);
        calls(part, "2024-04-04 10:00:00", "Agent/7" + n, "e2" + n);
        int form = sql("INSERT INTO qa_forms (nome_form, seckey_input, section_1, section_1_len, item_1) VALUES ('E" + n
                + "', 'QA_TRACK', 'S', 1, 'E" + n + "')");
        sql("INSERT INTO qa_forms_items (item_code, weight) VALUES ('E" + n + "', 1)");
        TestApp.Browser b = admin();
        b.get(link(part, form, "2024-04-04.09:00:00", "e1" + n));
        assertTrue(b.post("savePopupData.do", "QAE_mode", "I", "QAE_item_E" + n, "75").body().contains("Average score 75.0"));
        String page = b.get(link(part, form, "2024-04-04.10:00:00", "e2" + n)).body();
        assertTrue(page.contains("name=\"QAE_item_E" + n + "\" size=\"4\" value=\"\"") && page.contains("Average score 0.0"), page);
    }

    /**
     * Two forms, three gradings of two agents in two queues (and one out of the period): the
     * report of form A by agent, queue, agent group and grader, its section averages, the forms'
     * averages and its items; the agent link opens that agent's gradings.
     */
    @Test
    void qaReportOfAPeriodAndItsAgentDetail() throws Exception {
        String n = Long.toString(System.nanoTime() % 100000000L);
        int fa = sql("INSERT INTO qa_forms (nome_form, seckey_report, section_1, section_1_len, section_2, section_2_len, item_1,"
                + " item_2, item_3, rating_1, rating_2, rating_3, rating_1_labelshort, rating_2_labelshort, rating_3_labelshort,"
                + " rating_4_labelshort) VALUES ('RA" + n + "', 'QA_REPORT', 'Greeting', 2, 'Close', 1, 'X" + n + "', 'Y" + n
                + "', 'Z" + n + "', 40, 70, 90, 'I', 'R', 'M', 'E')");
        int fb = sql("INSERT INTO qa_forms (nome_form, seckey_report, section_1, section_1_len, item_1) VALUES ('RB" + n
                + "', 'QA_REPORT', 'S', 1, 'X" + n + "')");
        sql("INSERT INTO qa_forms_items (item_code, item_desc, weight) VALUES ('X" + n + "', 'Greets', 2), ('Y" + n + "', 'Name', 1),"
                + " ('Z" + n + "', 'Closes', 1)");
        int group = sql("INSERT INTO agent_groups (group_name) VALUES ('T" + n + "')");
        int t = (int) (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2023-06-05 09:00:00").getTime() / 1000);
        // Scores 220 over weight 3 and 95 over weight 1 give 315/4 = 78.75; items 80, 60 and 95.
        int g1 = grading("r1" + n, t, "agent/1" + n, group, "qa", fa, "220, 3, 95, 1, 80, 60, 95");
        // Group 0 is shown as "-" in the agent-group block; this grading averages 230/4 = 57.50.
        grading("r2" + n, t + 60, "agent/2" + n, 0, "qb", fa, "200, 3, 30, 1, 50, 100, 30");
        // A grading on form B: 180 over weight 2, so the form averages 90.00.
        grading("r3" + n, t + 120, "agent/1" + n, group, "qb", fb, "180, 2, 0, 0, 90, NULL, NULL");
        // One day later, outside the one-day period, so none of its zero scores enter the
        // averages.
        grading("r4" + n, t + 86400, "agent/1" + n, group, "qa", fa, "0, 3, 0, 1, 0, 0, 0");

        TestApp.Browser b = admin();
        // The period is one day, from its start to 23:59.
        String page = b.post("qm_qa_report_calc_show.do", "QAR_formId", "" + fa, "QAR_dtInizio_date", "2023-06-05", "QAR_dtFine_date",
                "2023-06-05", "QAR_dtFine_time", "23:59", "QAR_date_cftype", "1", "QAR_agenteFiltro", "").body();
        // 315 / 4 and 230 / 4; bands E M R I of the items 80 60 95 and 50 100 30
        assertEquals("Agent Calls graded Average score E M R I agent/1" + n + " 1 78.75 1 1 1 0 agent/2" + n + " 1 57.50 1 0 1 1",
                block(page, "TrkCalls"));
        assertTrue(block(page, "TrkCallsQ").endsWith("qa 1 78.75 1 1 1 0 qb 1 57.50 1 0 1 1"), page);
        assertTrue(block(page, "TrkCallsAgentGroup").endsWith("- 1 57.50 1 0 1 1 T" + n + " 1 78.75 1 1 1 0"), page);
        // The grader's average is (78.75 + 57.50)/2 = 68.125, shown as 68.13.
        assertTrue(block(page, "CallSupervs").endsWith("admin 2 68.13"), page);
        // The last figure per agent is the section 1 score over its weight: 220/3 = 73.33 and
        // 200/3 = 66.67.
        assertTrue(block(page, "Res1").endsWith("agent/1" + n + " 1 80.00 60.00 73.33 agent/2" + n + " 1 50.00 100.00 66.67"), page);
        assertTrue(block(page, "Res2Q").endsWith("qa 1 95.00 95.00 qb 1 30.00 30.00"), page);
        assertTrue(block(page, "OverallAverageFormReport").endsWith(fa + " RA" + n + " 2 68.13 " + fb + " RB" + n + " 1 90.00"), page);
        // Item X appears on both form-A gradings with 80 and 50, so its average is 65.00 and each
        // of two bands holds 50%.
        assertTrue(block(page, "ScoringItemsFormSummary").contains("X" + n + " Greets 2 65.00 0.00% 50.00% 50.00% 0.00% 0.00%"), page);
        // the scores of the ten sections (3 to 10 unused), then the items: item 1's 80 under ItemVal_1, not Score_6
        assertTrue(block(page, "QualAssFormDO.SectionValues").contains("r1" + n + " 0411 agent/1" + n
                + " qa 220 95 0 0 0 0 0 0 0 0 80 60 95 "), page);

        // Takes the first agent-detail link, up to the closing quote; agent/1 is listed first, so
        // only its gradings should follow.
        Matcher m = Pattern.compile("qm_qa_report_detail\\.do\\?QAR_agenteFiltro=[^']*").matcher(page);
        assertTrue(m.find());
        page = b.get(m.group()).body();
        // The detail must link to g1 and must not show agent/2's 57.50.
        assertTrue(block(page, "AgentDetail").contains("qa 0411 admin") && block(page, "AgentDetail").contains("315 78.75 1 1 1 0")
                && page.contains("QAENV_qaFormDataId=" + g1 + "\"") && !page.contains("57.50"), page);

        TestApp.Browser other = admin();
        assertTrue(other.post("qm_qa_report_calc_show.do", "QAR_dtInizio_date", "", "QAR_dtFine_date", "").body()
                .contains("It is mandatory to enter a start date"));
    }

    @Test
    void qaReportSearchRefusesAPeriodWithoutStart() throws Exception {
        TestApp.Browser b = new TestApp.Browser();
        b.post("qm_start2.do", "AUTH_logon", "admin", "AUTH_password", "admin");
        sql("INSERT INTO qa_forms (nome_form, seckey_report) VALUES ('Reported', 'QA_REPORT')");
        // The form has seckey_report set and is offered on the report input page.
        assertTrue(b.get("qm_qa_report_input.do").body().contains(">Reported</option>"));
        assertTrue(b.post("QACollectTimePeriod.do", "QAR_dtInizio_date", "", "QAR_dtFine_date", "2024-04-02").body()
                .contains("It is mandatory to enter a start date"));
        // With a start date and time and only an end date, the end is taken as midnight starting
        // that date, 00:00:00.
        String page = b.post("QACollectTimePeriod.do", "QAR_dtInizio_date", "2024-04-01", "QAR_dtInizio_time", "08:00",
                "QAR_dtFine_date", "2024-04-02").body();
        assertTrue(page.contains("qa-from\">2024-04-01 08:00:00<") && page.contains("qa-to\">2024-04-02 00:00:00<"), page);
    }

    private static TestApp.Browser admin() throws Exception {
        TestApp.Browser b = new TestApp.Browser();
        b.post("qm_start2.do", "AUTH_logon", "admin", "AUTH_password", "admin");
        return b;
    }

    /** A call of queue q9 answered by the agent at the time, in the partition; its start. */
    private static int calls(String part, String time, String agent, String call) throws Exception {
        // Epoch seconds in the JVM's default time zone; the same start is passed to link with a
        // dot between date and time.
        int t = (int) (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime() / 1000);
        sql("INSERT INTO queue_log (`partition`, time_id, call_id, queue, agent, verb, data1, data2, data3) VALUES"
                + " ('" + part + "', " + t + ", '" + call + "', 'q9', 'NONE', 'ENTERQUEUE', '', '0419', ''),"
                + " ('" + part + "', " + (t + 5) + ", '" + call + "', 'q9', '" + agent + "', 'CONNECT', '5', '', ''),"
                + " ('" + part + "', " + (t + 90) + ", '" + call + "', 'q9', '" + agent + "', 'COMPLETECALLER', '5', '85', '1')");
        return t;
    }

    private static String link(String part, int form, String start, String call) {
        return "getMissingInfoForGrading.do?CODA_file=sql:" + part + "&QAE_queue=q9&QAE_formId=" + form + "&QAE_CallStartDate="
                + start + "&QAE_astclid=" + call;
    }

    /** A grading by admin: score_1, sectionweight_1, score_2, sectionweight_2, itemval_1..3; its id. */
    private static int grading(String call, int t, String agent, int group, String queue, int form, String values) throws Exception {
        // values is pasted in as SQL text, so it must hold seven comma-separated literals in
        // column order; NULL is allowed, as r3 shows.
        return sql("INSERT INTO qa_data (call_id, call_tst, call_caller, call_agent, call_agent_group_id, call_queue, form_id,"
                + " score_1, sectionweight_1, score_2, sectionweight_2, itemval_1, itemval_2, itemval_3, sys_user_creazione,"
                + " sys_dt_creazione) VALUES ('" + call + "', " + t + ", '0411', '" + agent + "', " + group + ", '" + queue + "', "
                + form + ", " + values + ", 1, NOW())");
    }

    /** The text of a QualAssDO block (or of another DO's, named with it) of the page, tags left out and spaces folded. */
    private static String block(String page, String name) {
        // A name without a dot is prefixed with "QualAssDO."; a dotted name is used as the whole
        // id.
        int i = page.indexOf("id=\"" + (name.contains(".") ? "" : "QualAssDO.") + name + "\"");
        // Takes the text from after the element's opening tag to the next "</table>"; an id not on
        // the page gives "".
        String div = i < 0 ? "" : page.substring(page.indexOf('>', i) + 1, page.indexOf("</table>", i));
        // Tags become spaces and runs of whitespace fold to one, so table cells read "a b c".
        return div.replaceAll("<[^>]*>", " ").replace("&nbsp;", " ").trim().replaceAll("\\s+", " ");
    }

    /**
     * Returns the first generated key, or 0 when the statement generates none.
     */
    private static int sql(String insert) throws Exception {
        TestApp.base();
        try (Connection c = DriverManager.getConnection(TestApp.JDBC_URI); Statement st = c.createStatement()) {
            st.executeUpdate(insert, Statement.RETURN_GENERATED_KEYS);
            ResultSet rs = st.getGeneratedKeys();
            return rs.next() ? rs.getInt(1) : 0;
        }
    }

    /**
     * Reads only the first row and joins its columns with single spaces; a SQL NULL appears as the
     * text "null".
     */
    private static String row(String select) throws Exception {
        try (Connection c = DriverManager.getConnection(TestApp.JDBC_URI); Statement st = c.createStatement();
             ResultSet rs = st.executeQuery(select)) {
            rs.next();
            StringBuilder sb = new StringBuilder();
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                sb.append(i > 1 ? " " : "").append(rs.getString(i));
            }
            return sb.toString();
        }
    }
}
