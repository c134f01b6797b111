package it.garlevan.app.queuemetrics.caricamento;

import it.garlevan.app.queuemetrics.ReportTestData;
import it.garlevan.app.queuemetrics.TestApp;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static it.garlevan.app.queuemetrics.ReportTestData.text;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * J19 J27 (001): the classic report pages run the search of the form on the queue_log and show its
 * figures; a search without a period or with an unknown queue is refused; a stored report shows its
 * blocks (qm_mostra_coda), also when a saved query opens it.
 */
class ReportPagesTest {

    static ReportTestData d;

    @BeforeAll
    static void data() throws Exception {
        d = new ReportTestData();
    }

    @Test
    void classicPagesShowTheFiguresOfTheSearch() throws Exception {
        TestApp.Browser b = ReportTestData.userWithKeys("USER");
        String ans = text(b.post("qm_res_ans.do", d.search()).body());
        assertTrue(ans.contains("Calls offered 3 Calls taken 2 Calls lost 1"), ans);
        assertTrue(ans.contains("Average wait 00:00:20") && ans.contains("Average talk time 00:01:35"), ans);
        String ko = text(b.get("qm_coda_ko.do").body()); // the search stays in the session
        assertTrue(ko.contains(" 333 ") && ko.contains("Abandon") && !ko.contains(" 444 "), ko);
        // the ring that agent B let go on the lost call
        String att = text(b.get("qm_res_agatt.do").body());
        assertTrue(att.contains(d.agB.toLowerCase() + " 2024-03-05 10:05:10 1") && !att.contains(d.agA.toLowerCase()), att);
    }

    @Test
    void searchesWithoutPeriodOrWithUnknownQueueAreRefused() throws Exception {
        TestApp.Browser b = ReportTestData.userWithKeys("USER");
        assertTrue(b.post("qm_res_ans.do", "CODA_queuesIn", d.queue).body().contains("It is mandatory to enter a start date"));
        java.net.http.HttpResponse<String> r = b.post("qm_res_unans.do", "CODA_queuesIn", "", "CODA_input", "999999999",
                "CODA_dtInizio_date", "2024-03-05", "CODA_dtFine_date", "2024-03-06");
        assertTrue(r.body().contains("Unknown queue: 999999999"), r.statusCode() + r.body());
    }

    @Test
    void storedReportShowsItsBlocksAlsoFromASavedQuery() throws Exception {
        TestApp.Browser b = ReportTestData.userWithKeys("USER SQUERY_ADD QUEUE_AN");
        String saved = b.post("SaveReport.do", "parameters", "{\"report\":{\"reportId\":\"T1\",\"title\":\"Daily" + d.n + "\"},"
                + "\"pages\":[{\"pageId\":\"P1\",\"reportId\":\"T1\",\"title\":\"Calls\"}],\"dataBlockViews\":[{\"dataBlockViewId\":"
                + "\"D1\",\"pageId\":\"P1\",\"doName\":\"DetailsDO\",\"dispatchName\":\"CallsOK\",\"title\":\"Answered\"}],"
                + "\"query\":{\"queues\":[]}}").body();
        Matcher m = Pattern.compile("\"reportId\":\"(\\d+)\"").matcher(saved);
        assertTrue(m.find(), saved);
        String page = text(b.post("qm_mostra_coda.do", d.search("CODA_qmreport", m.group(1))).body());
        assertTrue(page.contains("Daily" + d.n + " &raquo; Calls") && page.contains("Answered"), page);
        assertTrue(page.contains(" 222 ") && page.contains(" 444 ") && !page.contains(" 333 "), page);

        String q = b.post("saveQuery.do", d.search("SQUERY_id", "", "SQUERY_name", "daily" + d.n, "SQUERY_type", "rep",
                "SQUERY_keepdates", "1")).body();
        Matcher id = Pattern.compile("name=\"SQUERY_id\" value=\"(\\d+)\"").matcher(q);
        assertTrue(id.find(), q);
        b.post("qm_custom_report.do", "CODA_qmreport", "", "CODA_queuesIn", "");
        page = text(b.get("qm_query_load.do?" + id.group(1)).body());
        assertTrue(page.contains("Daily" + d.n + " &raquo; Calls") && page.contains(" 444 "), page);
    }
}
