/*
 * Drives the report pages end to end over HTTP. Each test gets a browser session logged in with a
 * set of security keys, posts form fields to the app's .do pages, and checks the text of the
 * replies against the calls that the test data writes to the queue_log. The shared data is built
 * once in data() and most tests read it; a test that adds calls of its own builds a second
 * ReportTestData. Many steps depend on the session remembering the last search, report or edited
 * query, so the order of posts within a test matters. Helpers store reports, rebuild a page's form
 * as a browser would post it, and read saved-query ids and generated keys.
 */
package it.garlevan.app.queuemetrics.caricamento;

import it.garlevan.app.queuemetrics.ReportTestData;
import it.garlevan.app.queuemetrics.TestApp;
import it.garlevan.app.queuemetrics.caricamento.dynPage.ReportList;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static it.garlevan.app.queuemetrics.ReportTestData.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The classic report pages run the search of the form on the queue_log and show its
 * figures; a search without a period or with an unknown queue is refused; a stored report shows its
 * blocks (qm_mostra_coda), each page under its label and all of them on "All" (also from an outside link), also when a saved query opens it, custom blocks included; a query saved from the
 * form after a classic page opens its report, one without dates runs from its form; a known caller shows by
 * name; a filter of the reports page doesn't filter the classic pages or saved queries run after it, nor do its
 * short-call limits and data source; a session and a saved query follow a change of the default limits; two stored
 * reports, or two saved queries, one after the other in a session are each their own (a dateless one opened or a query of
 * the reports page doesn't save over the query edited before, a classic page after a saved query runs for its period); the
 * pages of results link the form that saves their search; the export link of a block (by
 * method, or a report item by its id; none under an AfpCalls block) downloads the block's rows as CSV.
 */
class ReportPagesTest {

    /**
     * Built once for the class, so every test that uses it sees the same calls; their stored
     * reports and queries stay apart by a prefix before d.n, such as "Daily" or "After".
     */
    static ReportTestData d;

    @BeforeAll
    static void data() throws Exception {
        // Runs once before any test; JUnit requires a @BeforeAll method to be static, which is why
        // d is static too.
        d = new ReportTestData();
    }

    @Test
    void classicPagesShowTheFiguresOfTheSearch() throws Exception {
        TestApp.Browser b = ReportTestData.userWithKeys("USER");
        String ans = text(b.post("qm_res_ans.do", d.search()).body());
        // The data holds three calls: two answered (callers 222 and 444) and one lost (333), so
        // the figures read 3, 2 and 1.
        assertTrue(ans.contains("Calls offered 3 Calls taken 2 Calls lost 1"), ans);
        assertTrue(ans.contains("Average wait 00:00:20") && ans.contains("Average talk time 00:01:35"), ans);
        String ko = text(b.get("qm_coda_ko.do").body()); // the search stays in the session
        // The lost-calls page lists only the abandoned call of 333; 444 was answered and must be
        // absent.
        assertTrue(ko.contains(" 333 ") && ko.contains("Abandon") && !ko.contains(" 444 "), ko);
        // the ring that agent B let go on the lost call
        String att = text(b.get("qm_res_agatt.do").body());
        // Only agent B appears, in lower case, with the time of the unanswered ring and a count of
        // 1; agent A must not.
        assertTrue(att.contains(d.agB.toLowerCase() + " 2024-03-05 10:05:10 1") && !att.contains(d.agA.toLowerCase()), att);
    }

    @Test
    void searchesWithoutPeriodOrWithUnknownQueueAreRefused() throws Exception {
        TestApp.Browser b = ReportTestData.userWithKeys("USER");
        // Only the queue is posted, with no start date, so the page answers with the
        // mandatory-date message.
        assertTrue(b.post("qm_res_ans.do", "CODA_queuesIn", d.queue).body().contains("It is mandatory to enter a start date"));
        // The queue list is empty and the queue comes from CODA_input as an id that no queue has;
        // the dates are valid, so only the queue can cause the refusal.
        java.net.http.HttpResponse<String> r = b.post("qm_res_unans.do", "CODA_queuesIn", "", "CODA_input", "999999999",
                "CODA_dtInizio_date", "2024-03-05", "CODA_dtFine_date", "2024-03-06");
        assertTrue(r.body().contains("Unknown queue: 999999999"), r.statusCode() + r.body());
    }

    @Test
    void storedReportShowsItsBlocksAlsoFromASavedQuery() throws Exception {
        // The extra keys go with the saving of a query further down.
        TestApp.Browser b = ReportTestData.userWithKeys("USER SQUERY_ADD QUEUE_AN");
        // The ids T1, P1, P2, D1 and D2 only tie pages to the report and blocks to pages inside
        // this JSON; the reply carries the stored report's numeric id.
        String saved = b.post("SaveReport.do", "parameters", "{\"report\":{\"reportId\":\"T1\",\"title\":\"Daily" + d.n + "\"},"
                + "\"pages\":[{\"pageId\":\"P1\",\"reportId\":\"T1\",\"title\":\"Calls\",\"shortTitle\":\"TabOk\"},{\"pageId\":"
                + "\"P2\",\"reportId\":\"T1\",\"title\":\"Lost\",\"shortTitle\":\"TabKo\",\"sortOrder\":1}],\"dataBlockViews\":[{"
                + "\"dataBlockViewId\":\"D1\",\"pageId\":\"P1\",\"doName\":\"DetailsDO\",\"dispatchName\":\"CallsOK\",\"title\":"
                + "\"Answered\"},{\"dataBlockViewId\":\"D2\",\"pageId\":\"P2\",\"doName\":\"DetailsDO\",\"dispatchName\":\"CallsKO\","
                + "\"title\":\"Unanswered\"}],\"query\":{\"queues\":[]}}").body();
        // Only digits match, so the placeholder "T1", if echoed back, is not taken for the stored
        // id.
        Matcher m = Pattern.compile("\"reportId\":\"(\\d+)\"").matcher(saved);
        assertTrue(m.find(), saved);
        // The raw HTML is kept for the tab links and its text for the figures; with no page
        // chosen, the first page, "Calls", is shown.
        String html = b.post("qm_mostra_coda.do", d.search("CODA_qmreport", m.group(1))).body(), page = text(html);
        assertTrue(page.contains("Daily" + d.n + " &raquo; Calls") && page.contains("Answered"), page);
        // Page P1 holds only the CallsOK block, so the answered callers 222 and 444 appear and the
        // lost 333 does not.
        assertTrue(page.contains(" 222 ") && page.contains(" 444 ") && !page.contains(" 333 "), page);
        // Tabs show each page's short title, checked in the raw HTML because it sits between tags.
        assertTrue(html.contains(">TabOk<") && html.contains(">TabKo<"), html);

        // Saves the session's current search as a query of type rep that keeps its dates; an empty
        // SQUERY_id asks for a new query.
        String q = b.post("saveQuery.do", d.search("SQUERY_id", "", "SQUERY_name", "daily" + d.n, "SQUERY_type", "rep",
                "SQUERY_keepdates", "1")).body();
        // The reply is a page whose form carries the new query's id; savedId does the same match.
        Matcher id = Pattern.compile("name=\"SQUERY_id\" value=\"(\\d+)\"").matcher(q);
        assertTrue(id.find(), q);
        // Posts an empty report and queue list, so that what the load below shows must come from
        // the saved query.
        b.post("qm_custom_report.do", "CODA_qmreport", "", "CODA_queuesIn", "");
        // The query id follows the question mark directly, with no parameter name.
        page = text(b.get("qm_query_load.do?" + id.group(1)).body());
        assertTrue(page.contains("Daily" + d.n + " &raquo; Calls") && page.contains(" 444 "), page);
        // "All" holds the blocks of both pages, also where an outside link opens it, by the report's id or its name
        for (String all : new String[]{b.get("qm_dynapage_selector.do?CODA_dynaPageSel=-1").body(),
                b.post("qm_mostra_coda.do", d.search("CODA_FromExternalLink", "yes", "CODA_qmreport", m.group(1))).body(),
                b.post("qm_mostra_coda.do", d.search("CODA_FromExternalLink", "yes", "CODA_qmreport", "",
                        "CODA_qmreportName", "Daily" + d.n)).body()}) {
            // Each reply comes from a different way in: the page selector with -1, an outside link
            // by the report's id, and an outside link by its name with an empty id.
            all = text(all);
            assertTrue(all.contains("Daily" + d.n + " &raquo; All") && all.contains("Answered") && all.contains("Unanswered"), all);
            // Both pages' blocks are on All, so the lost 333 shows beside 222 and 444.
            assertTrue(all.contains(" 222 ") && all.contains(" 333 ") && all.contains(" 444 "), all);
        }
    }

    /** A stored report of one page with one block; its id. */
    static String storedReport(TestApp.Browser b, String title, String doName, String method) throws Exception {
        // Same shape as the report above, but with one page and one block; the block's title is
        // "Block" followed by the report title, which the tests later look for on the page.
        String saved = b.post("SaveReport.do", "parameters", "{\"report\":{\"reportId\":\"T1\",\"title\":\"" + title + "\"},"
                + "\"pages\":[{\"pageId\":\"P1\",\"reportId\":\"T1\",\"title\":\"Calls\"}],\"dataBlockViews\":[{\"dataBlockViewId\":"
                + "\"D1\",\"pageId\":\"P1\",\"doName\":\"" + doName + "\",\"dispatchName\":\"" + method + "\",\"title\":\"Block"
                + title + "\"}],\"query\":{\"queues\":[]}}").body();
        Matcher m = Pattern.compile("\"reportId\":\"(\\d+)\"").matcher(saved);
        assertTrue(m.find(), saved);
        return m.group(1);
    }

    /** The fields of the page's form as a browser posts them (inputs, the chosen options), then the changes. */
    static String[] form(String html, String... changes) {
        // LinkedHashMap keeps the fields in page order and lets a later field of the same name, or
        // a change, replace an earlier value without moving it.
        Map<String, String> f = new LinkedHashMap<>();
        // Matches each input tag; the name and value are read from its inside by the two patterns
        // below, in whatever order they appear.
        Matcher in = Pattern.compile("<input ([^>]*)>").matcher(html);
        while (in.find()) {
            Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(in.group(1));
            Matcher v = Pattern.compile("value=\"([^\"]*)\"").matcher(in.group(1));
            // An input without a name is skipped; one without a value posts an empty string.
            if (n.find()) f.put(n.group(1), v.find() ? v.group(1) : "");
        }
        // Only selects written exactly as <select name="..."> are matched; (?s) lets their options
        // span lines.
        Matcher sel = Pattern.compile("(?s)<select name=\"([^\"]*)\">(.*?)</select>").matcher(html);
        while (sel.find()) {
            // Group 2 is set only when the option is marked selected.
            Matcher o = Pattern.compile("<option value=\"([^\"]*)\"( selected)?").matcher(sel.group(2));
            String v = null;
            while (o.find()) if (v == null || o.group(2) != null) v = o.group(1);
            // The first option is taken unless a later one is selected, in which case the last
            // selected one wins; for example, options a, b (selected) and c give b. A select with
            // no options puts null.
            f.put(sel.group(1), v);
        }
        // Changes come as name, value pairs that override or add fields; an odd number of
        // arguments reads past the end of the array and throws.
        for (int i = 0; i < changes.length; i += 2) f.put(changes[i], changes[i + 1]);
        List<String> l = new ArrayList<>();
        // Flattens the map back into name, value, name, value, the shape that b.post takes.
        f.forEach((k, v) -> { l.add(k); l.add(v); });
        return l.toArray(new String[0]);
    }

    static String savedId(String page) {
        // \d+ needs at least one digit, so a page whose SQUERY_id is empty or missing fails the
        // test here.
        Matcher id = Pattern.compile("name=\"SQUERY_id\" value=\"(\\d+)\"").matcher(page);
        assertTrue(id.find(), page);
        return id.group(1);
    }

    @Test
    void aQuerySavedAfterAClassicPageOpensItsReport() throws Exception {
        TestApp.Browser b = ReportTestData.userWithKeys("USER SQUERY_ADD QUEUE_AN");
        // The stored report shows only answered calls (CallsOK).
        String rep = storedReport(b, "After" + d.n, "DetailsDO", "CallsOK");
        // Searches by queue id through CODA_input with an empty queue list, where d.search() alone
        // uses the queue list.
        String[] byId = d.search("CODA_queuesIn", "", "CODA_input", "" + d.queueId);
        String ans = b.post("qm_res_ans.do", byId).body();
        // The result page must link the saved-queries page, where this search can be saved.
        assertTrue(text(ans).contains("Calls offered 3") && ans.contains("<a href=\"renderSavedQueries.do\">"), ans);
        // The saving form is read as the session fills it after the search; it then gets a name,
        // keeps its dates and points at the stored report.
        String id = savedId(b.post("saveQuery.do", form(b.get("renderSavedQueries.do").body(), "SQUERY_name", "after" + d.n,
                "SQUERY_keepdates", "1", "CODA_qmreport", rep)).body());
        // Clears the report and the queue input from the session before the next search.
        b.post("qm_custom_report.do", "CODA_qmreport", "", "CODA_input", "");
        String[] dayBefore = d.search();
        // Sets the values at 5 and 9 to the day before the calls, so the session's last search
        // finds none of them.
        dayBefore[5] = dayBefore[9] = "2024-03-04";
        b.post("qm_res_ans.do", dayBefore);
        // The saved query brings back its own period and report: the answered 222 and 444, and not
        // the lost 333.
        String page = text(b.get("qm_query_load.do?" + id).body());
        assertTrue(page.contains("After" + d.n + " &raquo; Calls") && page.contains(" 222 ") && page.contains(" 444 ")
                && !page.contains(" 333 "), page);
        page = text(b.get("qm_coda_ok.do").body());   // from the menu: the saved query's period
        assertTrue(page.contains(" 222 ") && page.contains(" 444 "), page);
    }

    @Test
    void aQueryWithoutDatesRunsFromItsForm() throws Exception {
        TestApp.Browser b = ReportTestData.userWithKeys("USER SQUERY_ADD QUEUE_AN");
        // The report shows only lost calls (CallsKO).
        String rep = storedReport(b, "NoDates" + d.n, "DetailsDO", "CallsKO");
        b.post("qm_res_ans.do", d.search());
        // Saved with keepdates 0, so no period is stored with it.
        String id = savedId(b.post("saveQuery.do", form(b.get("renderSavedQueries.do").body(), "SQUERY_name", "nodates" + d.n,
                "SQUERY_keepdates", "0", "CODA_qmreport", rep)).body());
        b.post("qm_res_ans.do", d.search());
        // A second query, with dates, saved after the first; its id is compared at the end.
        String other = savedId(b.post("saveQuery.do", form(b.get("renderSavedQueries.do").body(), "SQUERY_name", "dated" + d.n,
                "SQUERY_keepdates", "1", "CODA_qmreport", rep)).body());
        String edit = b.get("qm_query_load.do?" + id).body();     // no dates: the query's form, not the other's
        // The edit form has empty dates, an empty id and an empty name, and its run button posts
        // to qm_mostra_coda.do.
        assertTrue(edit.contains("formaction=\"qm_mostra_coda.do\"") && edit.contains("name=\"CODA_dtInizio_date\" type=\"date\" value=\"\"")
                && edit.contains("name=\"SQUERY_id\" value=\"\"") && edit.contains("name=\"SQUERY_name\" value=\"\""), edit);
        // Fills in only the period, 09:00 to 12:00 on the calls' day, and runs the form as it is.
        String page = text(b.post("qm_mostra_coda.do", form(edit, "CODA_dtInizio_date", "2024-03-05", "CODA_dtInizio_time", "09:00:00",
                "CODA_dtFine_date", "2024-03-05", "CODA_dtFine_time", "12:00:00")).body());
        // The dateless query's report runs: the lost 333 shows and the answered 222 does not.
        assertTrue(page.contains("NoDates" + d.n + " &raquo; Calls") && page.contains(" 333 ") && !page.contains(" 222 "), page);
        // A save from the session now gets an id other than the dated query's, so running the
        // dateless form did not take over that query.
        assertTrue(!other.equals(savedId(b.post("saveQuery.do", form(b.get("renderSavedQueries.do").body(), "SQUERY_name", "run" + d.n)).body())));
    }

    @Test
    void aRunFromTheEditFormKeepsEditingTheQueryWithItsNewPeriod() throws Exception {
        TestApp.Browser b = ReportTestData.userWithKeys("USER SQUERY_ADD QUEUE_AN");
        String rep = storedReport(b, "Edit" + d.n, "DetailsDO", "CallsOK");
        // Runs the stored report, so the save that follows holds it.
        b.post("qm_mostra_coda.do", d.search("CODA_qmreport", rep));
        String id = savedId(b.post("saveQuery.do", form(b.get("renderSavedQueries.do").body(), "SQUERY_name", "edit" + d.n,
                "SQUERY_keepdates", "1")).body());
        // The e prefix opens the query's edit form; the run ends at 10:05:00 instead of 12:00:00.
        String page = b.post("qm_mostra_coda.do", form(b.get("qm_query_load.do?e" + id).body(), "CODA_dtFine_time", "10:05:00")).body();
        // The result still links the saving page, which is checked on the raw HTML.
        assertTrue(page.contains("<a href=\"renderSavedQueries.do\">"), page);
        page = text(page);
        // With the end at 10:05, 222 is still in and 444 falls out.
        assertTrue(page.contains(" 222 ") && !page.contains(" 444 "), page);
        // Posting the saving form unchanged saves over the edited query, so the id stays the same.
        String list = b.post("saveQuery.do", form(b.get("renderSavedQueries.do").body())).body();
        assertEquals(id, savedId(list));
        // Splitting on the query's link gives 2 pieces when its name shows once and 3 when it
        // shows twice, so no second query was added.
        assertEquals(2, list.split(">edit" + d.n + "</a>").length, list);   // no new one
        page = text(b.get("qm_query_load.do?" + id).body());
        // Loading the query later keeps the shortened period.
        assertTrue(page.contains("Edit" + d.n + " &raquo; Calls") && page.contains(" 222 ") && !page.contains(" 444 "), page);
        // Opens and runs the edit form again, so the session is once more editing this query.
        b.post("qm_mostra_coda.do", form(b.get("qm_query_load.do?e" + id).body()));
        // Then runs a reports-page query for the same day and queue.
        b.post("ProcessQuery.do", "parameters", "{\"reportId\":\"0\",\"reportName\":\"t\",\"queries\":[{\"timeRange\":{\"type\":"
                + "\"FIXED\",\"from\":\"2024-03-05 09:00:00\",\"to\":\"2024-03-05 12:00:00\"},\"queues\":[\"" + d.queueId
                + "\"],\"filters\":\"\",\"settings\":{}}]}");
        // A save after it gets a new id, so the reports-page query does not save over the edited
        // one.
        assertTrue(!id.equals(savedId(b.post("saveQuery.do", form(b.get("renderSavedQueries.do").body(), "SQUERY_name", "pq" + d.n)).body())));
    }

    @Test
    void customBlockShowsOnItsStoredReportPage() throws Exception {
        // Adds a custom block under the USER key whose source selects from DetailsDO.CallsOK; d.n
        // gives it its own id and title.
        try (Connection c = ReportTestData.conn(); PreparedStatement ps = c.prepareStatement("INSERT INTO custom_blocks"
                + " (block_id, title, security_key, source_body) VALUES (?, ?, 'USER', 'select * from DetailsDO.CallsOK')")) {
            ps.setString(1, "cb" + d.n);
            ps.setString(2, "Custom" + d.n);
            ps.executeUpdate();
        }
        ReportList.invalidateCustomBlkCache();   // as the blocks editor does on saving
        TestApp.Browser b = ReportTestData.userWithKeys("USER");
        // The block is addressed by the custom-block data object, with the block's id as the
        // method.
        String rep = storedReport(b, "Cust" + d.n, ReportList.CUSTOM_BLK_DO, "cb" + d.n);
        String page = text(b.post("qm_mostra_coda.do", d.search("CODA_qmreport", rep)).body());
        // The block's title and rows follow CallsOK: 222 and 444, but not 333.
        assertTrue(page.contains("BlockCust" + d.n) && page.contains(" 222 ") && page.contains(" 444 ") && !page.contains(" 333 "), page);
    }

    @Test
    void aKnownCallerShowsByName() throws Exception {
        // Uses its own data set k, so the rows below go with k's search rather than d's.
        ReportTestData k = new ReportTestData();
        try (Connection c = ReportTestData.conn(); PreparedStatement ps = c.prepareStatement("INSERT INTO known_numbers"
                + " (number, normalized_number, name) VALUES (?, ?, ?)")) {
            // The number as it is shown, with a dash; the next value is its normalized form, which
            // matches the caller field of the call.
            ps.setString(1, "555-" + k.n);
            ps.setString(2, "555" + k.n);
            ps.setString(3, "Known" + k.n);
            ps.executeUpdate();
            // Call c9 enters k's queue 1000 s after k.t from the normalized number.
            k.row(c, k.t + 1000, "c9", k.queue, "NONE", "ENTERQUEUE", "", "555" + k.n);
            // It then abandons after 30 s, so it is a lost call on the lost-calls page.
            k.row(c, k.t + 1030, "c9", k.queue, "NONE", "ABANDON", "1", "1", "30");
        }
        String ko = text(ReportTestData.userWithKeys("USER").post("qm_coda_ko.do", k.search()).body());
        // The caller shows as the name followed by the stored number in escaped angle brackets;
        // k's own lost call, 333, still shows.
        assertTrue(ko.contains("Known" + k.n + " &lt;555-" + k.n + "&gt;") && ko.contains(" 333 "), ko);
    }

    @Test
    void aReportsPageFilterLeavesTheClassicPagesAndSavedQueriesUnfiltered() throws Exception {
        TestApp.Browser b = ReportTestData.userWithKeys("USER SQUERY_ADD QUEUE_AN");
        String rep = storedReport(b, "Unf" + d.n, "DetailsDO", "CallsOK");
        b.post("qm_res_ans.do", d.search());
        String id = savedId(b.post("saveQuery.do", form(b.get("renderSavedQueries.do").body(), "SQUERY_name", "unf" + d.n,
                "SQUERY_keepdates", "1", "CODA_qmreport", rep)).body());
        // A reports-page query for the same period and queue, with the disconnection filter KA and
        // the test partition as data source.
        String ka = "{\"reportId\":\"0\",\"reportName\":\"t\",\"queries\":[{\"timeRange\":{\"type\":\"FIXED\",\"from\":"
                + "\"2024-03-05 09:00:00\",\"to\":\"2024-03-05 12:00:00\"},\"queues\":[\"" + d.queueId + "\"],\"filters\":"
                + "\"[CODA_F_disconnection KA]\",\"settings\":{\"dataSource\":\"sql:" + d.part + "\"}}]}";
        // Whitespace is stripped from the JSON reply before matching; with the filter, 0 calls are
        // taken and 1 is lost.
        assertTrue(b.post("ProcessQuery.do", "parameters", ka).body().replaceAll("\\s", "").contains("\"taken\":0,\"lost\":1"));
        String ans = text(b.post("qm_res_ans.do", d.search()).body());
        // The classic search right after it shows the unfiltered 3, 2 and 1.
        assertTrue(ans.contains("Calls offered 3 Calls taken 2 Calls lost 1"), ans);
        // Runs the filtered query again just before the saved query is loaded.
        b.post("ProcessQuery.do", "parameters", ka);
        String page = text(b.get("qm_query_load.do?" + id).body());
        // The saved query still shows both answered calls.
        assertTrue(page.contains("Unf" + d.n + " &raquo; Calls") && page.contains(" 222 ") && page.contains(" 444 "), page);
    }

    @Test
    void theExportLinkOfABlockDownloadsItsRowsAsCsv() throws Exception {
        // The ids of the stored report and of the custom block's item, taken from the generated
        // keys.
        int rep, item;
        try (Connection c = ReportTestData.conn(); Statement st = c.createStatement()) {
            // Custom block ex followed by d.n, under the USER key, built on DetailsDO.CallsKO.
            st.execute("INSERT INTO custom_blocks (block_id, title, security_key, source_body) VALUES ('ex" + d.n + "', 'Ex',"
                    + " 'USER', 'select * from DetailsDO.CallsKO')");
            // The report tree is written straight into qm_reports: a report (rep), one page (scr)
            // under it and three items (ite) under the page, each linked through parent.
            rep = insert(st, "INSERT INTO qm_reports (item_type, title, visible_in_all) VALUES ('rep', 'Csv" + d.n + "', 1)");
            int scr = insert(st, "INSERT INTO qm_reports (item_type, parent, title) VALUES ('scr', " + rep + ", 'Calls')");
            // A plain item by method, whose export file is named after the data object and the
            // method.
            insert(st, "INSERT INTO qm_reports (item_type, parent, title, dataobject) VALUES ('ite', " + scr + ", 'Ok', 'DetailsDO.CallsOK')");
            // The custom block's item, with parameters NOTE=x; its id names its export file.
            item = insert(st, "INSERT INTO qm_reports (item_type, parent, title, dataobject, parameters) VALUES ('ite', " + scr
                    + ", 'Ko', 'CustomBlkDO.ex" + d.n + "', 'NOTE=x')");
            try (PreparedStatement ps = c.prepareStatement("INSERT INTO qm_reports (item_type, parent, title, dataobject) VALUES ('ite', ?,"
                    + " 'Afp', 'DetailsDO.AfpCallsOK')")) {   // a block of HTML: no export link
                ps.setInt(1, scr);
                ps.executeUpdate();
            }
        }
        ReportList.invalidateCustomBlkCache();
        TestApp.Browser b = ReportTestData.userWithKeys("USER");
        // Finds each export link in the raw page, in page order.
        Matcher link = Pattern.compile("href='(qm_dynapage_export\\.do[^']*)'").matcher(b.post("qm_mostra_coda.do",
                d.search("CODA_qmreport", "" + rep)).body());
        List<String> csv = new ArrayList<>();
        String last = "";
        while (link.find()) {
            // Links in HTML carry &amp;, which must become & to form a usable URL; last keeps the
            // final link, the custom block's, for the check at the end.
            last = link.group(1).replace("&amp;", "&");
            java.net.http.HttpResponse<String> r = b.get(last);
            // Each download is kept as its Content-Disposition header, a newline, then the body.
            csv.add(r.headers().firstValue("Content-Disposition").orElse("") + "\n" + r.body());
        }
        // Only two links: the Afp item has none.
        assertEquals(2, csv.size(), csv.toString());
        // The method export starts with a header row of ..., Date, Caller and holds only the
        // answered callers.
        assertTrue(csv.get(0).startsWith("attachment; filename=\"DetailsDO_CallsOK.csv\"\n...,Date,Caller,")
                && csv.get(0).contains(",222,") && csv.get(0).contains(",444,") && !csv.get(0).contains(",333,"), csv.get(0));
        // The item export is named DRI_ followed by the item's id and holds only the lost 333.
        assertTrue(csv.get(1).startsWith("attachment; filename=\"DRI_" + item + ".csv\"") && csv.get(1).contains(",333,")
                && !csv.get(1).contains(",222,"), csv.get(1));

        try (Connection c = ReportTestData.conn(); Statement st = c.createStatement()) {
            // Gives the custom block a key the user does not hold; the cache is cleared again so
            // the change takes effect.
            st.execute("UPDATE custom_blocks SET security_key = 'CB_KEY' WHERE block_id = 'ex" + d.n + "'");
        }
        ReportList.invalidateCustomBlkCache();
        String denied = b.get(last).body();   // the block's key, which the user lacks
        assertTrue(denied.contains("appropriate security key") && !denied.contains(",333,"), denied);
    }

    @Test
    void theClassicSearchAfterAReportsPageQueryTakesTheDefaultLimitsAndSource() throws Exception {
        TestApp.Browser b = ReportTestData.userWithKeys("USER");
        // A mutable copy of the search, so that a pair can be removed.
        List<String> form = new ArrayList<>(List.of(d.search()));
        form.subList(2, 4).clear();   // the form has no data source: the default one
        // The default source points at the test partition, where the calls are.
        ReportTestData.prop("default.queue_log_file", "sql:" + d.part);
        try {
            // Each setting in turn: a short-call wait limit of 50, which would drop the lost call
            // of 30 s, and a different data source, P777.
            for (String settings : new String[]{"\"shortcallWaitLimit\":50", "\"dataSource\":\"sql:P777\""}) {
                b.post("ProcessQuery.do", "parameters", "{\"reportId\":\"0\",\"reportName\":\"t\",\"queries\":[{\"timeRange\":{\"type\":"
                        + "\"FIXED\",\"from\":\"2024-03-05 09:00:00\",\"to\":\"2024-03-05 12:00:00\"},\"queues\":[\"" + d.queueId
                        + "\"],\"filters\":\"\",\"settings\":{" + settings + "}}]}");
                // The classic search right after each reports-page query must keep the defaults,
                // giving 3, 2 and 1.
                String ans = text(b.post("qm_res_ans.do", form.toArray(new String[0])).body());
                assertTrue(ans.contains("Calls offered 3 Calls taken 2 Calls lost 1"), settings + ans);
            }
        } finally {
            // Clears the property even when an assertion fails, so other tests see the default.
            ReportTestData.prop("default.queue_log_file", null);
        }
    }

    @Test
    void aSessionAndASavedQueryFollowAChangeOfTheDefaultLimits() throws Exception {
        TestApp.Browser b = ReportTestData.userWithKeys("USER SQUERY_ADD QUEUE_AN");
        String rep = storedReport(b, "Lim" + d.n, "DetailsDO", "CallsKO");
        // The search that the saved query below stores.
        b.post("qm_res_ans.do", d.search());
        String id = savedId(b.post("saveQuery.do", form(b.get("renderSavedQueries.do").body(), "SQUERY_name", "lim" + d.n,
                "SQUERY_keepdates", "1", "CODA_qmreport", rep)).body());
        ReportTestData.prop("default.shortcalls_wait", "50");   // c2, lost after 30 s, is a short call
        try {
            String ans = text(b.post("qm_res_ans.do", d.search()).body());
            // The lost call falls under the limit: 2 offered and 0 lost, against 3 and 1 without
            // the limit.
            assertTrue(ans.contains("Calls offered 2 Calls taken 2 Calls lost 0"), ans);
            String page = text(b.get("qm_query_load.do?" + id).body());
            // The saved query, stored before the change, also leaves out 333.
            assertTrue(page.contains("Lim" + d.n + " &raquo; Calls") && !page.contains(" 333 "), page);
        } finally {
            ReportTestData.prop("default.shortcalls_wait", null);
        }
    }

    @Test
    void twoStoredReportsOpenedInOneSessionEachShowTheirBlocks() throws Exception {
        TestApp.Browser b = ReportTestData.userWithKeys("USER");
        for (String m : new String[]{"CallsOK", "CallsKO"}) {
            // Each pass stores and opens a new report in the same session; the page must show that
            // report's title and block, not the previous one's.
            String page = text(b.post("qm_mostra_coda.do", d.search("CODA_qmreport", storedReport(b, "Two" + m + d.n, "DetailsDO", m))).body());
            assertTrue(page.contains("Two" + m + d.n + " &raquo; Calls") && page.contains("BlockTwo" + m + d.n), page);
        }
    }

    @Test
    void twoQueriesSavedInOneSessionAreBothKeptAndAnEditedOneUpdatesItself() throws Exception {
        TestApp.Browser b = ReportTestData.userWithKeys("USER SQUERY_ADD QUEUE_AN");
        List<String> ids = new ArrayList<>();
        for (String m : new String[]{"CallsOK", "CallsKO"}) {
            // Opens a new stored report, one for answered calls and one for lost calls.
            b.post("qm_mostra_coda.do", d.search("CODA_qmreport", storedReport(b, "Sq" + m + d.n, "DetailsDO", m)));
            // Saves the session's search under the method name followed by d.n.
            ids.add(savedId(b.post("saveQuery.do", form(b.get("renderSavedQueries.do").body(), "SQUERY_name", m + d.n)).body()));
        }
        // Opens the first query's edit form, renames it ed followed by d.n, and saves.
        String list = b.post("saveQuery.do", form(b.get("qm_query_load.do?e" + ids.get(0)).body(), "SQUERY_name", "ed" + d.n)).body();
        // The page after the save carries the edited query's id.
        assertEquals(ids.get(0), savedId(list));
        // The ids differ; the list shows the renamed first query and the untouched second one, and
        // the first's old name no longer appears.
        assertTrue(!ids.get(0).equals(ids.get(1)) && list.contains("data-qname=\"ed" + d.n + "\"")
                && list.contains("data-qname=\"CallsKO" + d.n + "\"") && !list.contains("\"CallsOK" + d.n + "\""), list);
        // The delete link names the second query by its id and name.
        assertTrue(list.contains("href=\"javascript:modalDeleteLink(" + ids.get(1) + ", 'CallsKO" + d.n + "')\""), list);
    }

    static int insert(Statement st, String sql) throws Exception {
        // Asks the driver for generated keys and returns the first column of the first row, the
        // new row's id, which the qm_reports inserts use as parent.
        st.execute(sql, Statement.RETURN_GENERATED_KEYS);
        try (ResultSet rs = st.getGeneratedKeys()) {
            rs.next();
            return rs.getInt(1);
        }
    }
}
