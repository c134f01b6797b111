package it.garlevan.app.queuemetrics.caricamento.QA;

import it.garlevan.app.queuemetrics.TestApp;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * J31-J33 (001): the call of a grading link is found in the queue_log and graded on the grading
 * page (saved once, commented, deleted); J13 (002it) the QA report search refuses a period
 * without a start.
 */
class GradingPageTest {

    @Test
    void callOfAGradingLinkIsFoundGradedCommentedAndDeleted() throws Exception {
        String n = Long.toString(System.nanoTime() % 100000000L), part = "G" + n, call = "c" + n;
        int t = (int) (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-04-02 09:00:00").getTime() / 1000);
        int form = sql("INSERT INTO qa_forms (nome_form, seckey_input, section_1, section_1_len, item_1, rating_1, rating_2,"
                + " rating_3) VALUES ('G" + n + "', 'QA_TRACK', 'S', 1, 'I" + n + "', 40, 70, 90)");
        sql("INSERT INTO qa_forms_items (item_code, item_desc, weight) VALUES ('I" + n + "', 'Politeness', 1)");
        sql("INSERT INTO queue_log (`partition`, time_id, call_id, queue, agent, verb, data1, data2, data3) VALUES"
                + " ('" + part + "', " + t + ", '" + call + "', 'q9', 'NONE', 'ENTERQUEUE', '', '0419', ''),"
                + " ('" + part + "', " + (t + 5) + ", '" + call + "', 'q9', 'Agent/9" + n + "', 'CONNECT', '5', '', ''),"
                + " ('" + part + "', " + (t + 90) + ", '" + call + "', 'q9', 'Agent/9" + n + "', 'COMPLETECALLER', '5', '85', '1')");

        TestApp.Browser b = new TestApp.Browser();
        b.post("qm_start2.do", "AUTH_logon", "admin", "AUTH_password", "admin");
        String link = "getMissingInfoForGrading.do?CODA_file=sql:" + part + "&QAE_queue=q9&QAE_formId=" + form
                + "&QAE_CallStartDate=2024-04-02.09:00:00&QAE_astclid=";
        assertTrue(b.get(link + "x" + call).body().contains("No calls with the specified callId were found."));
        String page = b.get(link + call).body();
        assertTrue(page.contains("<td class=\"qa-agent\">agent/9" + n + "</td>") && page.contains("<td>Politeness</td>"), page);

        page = b.post("savePopupData.do", "QAE_mode", "I", "QAE_item_I" + n, "75").body();
        assertTrue(page.contains("class=\"qa-saved\"") && page.contains("Average score 75.0"), page);
        assertTrue(b.post("savePopupData.do", "QAE_mode", "I", "QAE_item_I" + n, "75").body().contains("is already present"));
        assertEquals("1 75 " + t + " 0419", row("SELECT COUNT(*), MAX(itemval_1), MAX(call_tst), MAX(call_caller) FROM qa_data"
                + " WHERE call_id = '" + call + "'"));

        assertTrue(b.post("commentsHandler.do", "QAE_mode", "c", "QAE_comment", "well done").body().contains("admin: well done"));
        b.post("deletePopupData.do", "QAE_mode", "D");
        assertEquals("0", row("SELECT COUNT(*) FROM qa_data WHERE call_id = '" + call + "'"));
    }

    @Test
    void qaReportSearchRefusesAPeriodWithoutStart() throws Exception {
        TestApp.Browser b = new TestApp.Browser();
        b.post("qm_start2.do", "AUTH_logon", "admin", "AUTH_password", "admin");
        sql("INSERT INTO qa_forms (nome_form, seckey_report) VALUES ('Reported', 'QA_REPORT')");
        assertTrue(b.get("qm_qa_report_input.do").body().contains("<li>Reported</li>"));
        assertTrue(b.post("QACollectTimePeriod.do", "QAR_dtInizio_date", "", "QAR_dtFine_date", "2024-04-02").body()
                .contains("It is mandatory to enter a start date"));
        String page = b.post("QACollectTimePeriod.do", "QAR_dtInizio_date", "2024-04-01", "QAR_dtInizio_time", "08:00",
                "QAR_dtFine_date", "2024-04-02").body();
        assertTrue(page.contains("qa-from\">2024-04-01 08:00:00<") && page.contains("qa-to\">2024-04-02 00:00:00<"), page);
    }

    private static int sql(String insert) throws Exception {
        TestApp.base();
        try (Connection c = DriverManager.getConnection(TestApp.JDBC_URI); Statement st = c.createStatement()) {
            st.executeUpdate(insert, Statement.RETURN_GENERATED_KEYS);
            ResultSet rs = st.getGeneratedKeys();
            return rs.next() ? rs.getInt(1) : 0;
        }
    }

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
