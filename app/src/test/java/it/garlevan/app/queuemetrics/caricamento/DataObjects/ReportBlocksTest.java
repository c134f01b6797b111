/*
 * Builds one stored report with six blocks, renders it once, and runs its scheduled XLS export
 * through a local SMTP receiver, so every test only checks text captured beforehand.
 * reportAndExport adds queue_log rows and lookup rows on top of ReportTestData. It then saves the
 * report, renders it into page, and mails the export, whose first sheet becomes xls. The tests
 * read page and xls through shown. The popup test also reuses the session b.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects;

import ch.garlevan.app.queuemetrics.backend.threads.cron.CronFactory;
import it.garlevan.app.queuemetrics.ReportTestData;
import it.garlevan.app.queuemetrics.TestApp;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.PropsCache;
import it.garlevan.stubs.smtp.SmtpReceiver;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static it.garlevan.app.queuemetrics.ReportTestData.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A stored report holding the blocks of the report calculators shows them for
 * the calls of ReportTestData and a few more: c1 tagged, with an outcome that is a sale and a goal feature (codes
 * in capitals, lower-cased in the queue_log); c4, the second call of caller 222, goes
 * through the IVR menus main and sales, asks for skill en and is taken by agent A while A still
 * talks on c1; c5 goes through the same menus, asks for en and fr. The scheduled export of the
 * report mails the same blocks as XLS; the filtered popup lists the answered calls.
 */
class ReportBlocksTest {

    /**
     * Fixture whose n is appended to every code inserted here and whose t is the base timestamp
     * the rows below are offset from.
     */
    static ReportTestData d;
    /**
     * Session that saves and renders the report; the popup test posts to qm_filtered_popup.do with
     * this same session.
     */
    static TestApp.Browser b;
    /**
     * Raw HTML of the rendered report until the end of setup, then replaced by its text form from
     * ReportTestData.text.
     */
    static String page;
    /**
     * One entry per row of the export's first sheet: each cell formatted by DataFormatter and
     * followed by "|", so a row of cells a, b and c reads "a|b|c|".
     */
    static List<String> xls = new ArrayList<>();

    @BeforeAll
    static void reportAndExport() throws Exception {
        d = new ReportTestData();
        String n = d.n, q = d.queue, a = d.agA, bb = d.agB;
        int t = d.t;
        try (Connection c = ReportTestData.conn(); Statement st = c.createStatement()) {
            // The tag and skill descriptions are what the TagSessions and Skills blocks display
            // ("VIP caller n", "English n").
            st.execute("INSERT INTO call_tags (tag_code, tag_descr) VALUES ('vip" + n + "', 'VIP caller " + n + "')");
            st.execute("INSERT INTO skills (sk_code, sk_descr) VALUES ('en" + n + "', 'English " + n + "')");
            // Status and feature codes are stored upper-case, while the queue_log rows for c1
            // carry them lower-cased. TagSessions therefore only counts 1 contact, 1 sale and 1
            // goal if the lookup ignores case.
            sql("INSERT INTO call_status (status_code, status_descr, isContact, isSale) VALUES (?, 'Won', 1, 1)", "WON" + n);
            sql("INSERT INTO call_features (feat_code, feat_descr, isGoal) VALUES (?, 'Upsell', 1)", "UP" + n);
            d.row(c, t + 150, "c1", q, "NONE", "INFO", "TAG", "vip" + n);
            d.row(c, t + 160, "c1", "NONE", a, "CALLSTATUS", "won" + n);   // as the agent page writes them: lower-cased
            d.row(c, t + 160, "c1", "NONE", a, "INFO", "FTR", "up" + n, "");
            d.row(c, t + 120, "c4", "NONE", "NONE", "INFO", "IVRSTART", "222", "main");
            // The last field is the skill level. English gets 80 here and 60 from c5, so Skills
            // shows 2 calls with minimum 60, average 70 and maximum 80. fr only gets c5's 30, and
            // with no skills row it is shown by its code.
            d.row(c, t + 121, "c4", "NONE", "NONE", "INFO", "SKILL", "en" + n, "80");
            d.row(c, t + 125, "c4", "NONE", "NONE", "INFO", "IVRDIGIT", "1", "main");
            d.row(c, t + 133, "c4", "NONE", "NONE", "INFO", "IVRDIGIT", "2", "sales");
            d.row(c, t + 135, "c4", q, "NONE", "ENTERQUEUE", "", "222");
            // c4 is connected to agent A while c1 of the same agent is still in talk, which gives
            // AgentCallOverlaps its one row.
            d.row(c, t + 140, "c4", q, a, "CONNECT", "5");
            d.row(c, t + 199, "c4", q, a, "COMPLETEAGENT", "5", "60", "1");
            d.row(c, t + 600, "c5", "NONE", "NONE", "INFO", "IVRSTART", "555", "main");
            d.row(c, t + 601, "c5", "NONE", "NONE", "INFO", "SKILL", "en" + n, "60");
            d.row(c, t + 602, "c5", "NONE", "NONE", "INFO", "SKILL", "fr" + n, "30");
            d.row(c, t + 610, "c5", "NONE", "NONE", "INFO", "IVRDIGIT", "1", "main");
            d.row(c, t + 614, "c5", "NONE", "NONE", "INFO", "IVRDIGIT", "2", "sales");
            // c5 waits from t+615 to t+620, 5 s, and talks 80 s. With c4's 5 s wait and 60 s talk,
            // English averages 00:00:05 and (60+80)/2 = 00:01:10, and fr shows 00:00:05 and
            // 00:01:20.
            d.row(c, t + 615, "c5", q, "NONE", "ENTERQUEUE", "", "555");
            d.row(c, t + 620, "c5", q, bb, "CONNECT", "5");
            d.row(c, t + 700, "c5", q, bb, "COMPLETECALLER", "5", "80", "1");
        }

        b = ReportTestData.userWithKeys("USER");
        StringBuilder views = new StringBuilder();
        // Each pair is the data-object name and the dispatch name of one block. The loop turns
        // them into views D0..D5 on page P1, each titled "Blk " plus the dispatch name, which
        // shown looks for followed by a space.
        String[][] blocks = {{"OkDO", "Skills"}, {"FcrDO", "RetryRate"}, {"CallTagDO", "TagSessions"}, {"IvrDO", "IvrTree"},
                {"AgentsDO", "AgentCallOverlaps"}, {"DetailsDO", "AfpCallsOK"}};
        for (int i = 0; i < blocks.length; i++) {
            // A comma goes before every view but the first, so the string is a valid JSON array
            // body.
            views.append(i == 0 ? "" : ",").append("{\"dataBlockViewId\":\"D").append(i).append("\",\"pageId\":\"P1\",\"doName\":\"")
                    .append(blocks[i][0]).append("\",\"dispatchName\":\"").append(blocks[i][1]).append("\",\"title\":\"Blk ")
                    .append(blocks[i][1]).append("\",\"sortOrder\":").append(i).append("}");
        }
        // Fixed time range, the fixture's queue and the sql: data source of the fixture partition.
        // The reply carries the stored report's numeric id, which both the render and the export
        // row below need.
        String saved = b.post("SaveReport.do", "parameters", "{\"report\":{\"reportId\":\"T1\",\"title\":\"Blocks" + n
                + "\",\"public\":true},\"pages\":[{\"pageId\":\"P1\",\"reportId\":\"T1\",\"title\":\"Blocks\"}],\"dataBlockViews\":["
                + views + "],\"query\":{\"timeRange\":{\"type\":\"FIXED\",\"from\":\"2024-03-05 09:00:00\",\"to\":"
                + "\"2024-03-05 12:00:00\"},\"queues\":[\"" + d.queueId + "\"],\"settings\":{\"dataSource\":\"sql:" + d.part + "\"}}}").body();
        Matcher m = Pattern.compile("\"reportId\":\"(\\d+)\"").matcher(saved);
        // The reply is the failure message, so a refused save shows why.
        assertTrue(m.find(), saved);
        // Renders the saved report by passing its id as CODA_qmreport in the fixture's search
        // parameters.
        page = b.post("qm_mostra_coda.do", d.search("CODA_qmreport", m.group(1))).body();

        // the report's scheduled export, run as the cron task runs it: mailed as XLS
        try (SmtpReceiver rx = SmtpReceiver.start(0, null)) {
            // Points the mailer at the receiver's port and resets PropsCache so the new property
            // is read. The finally block deletes that row and resets again, so later code does not
            // mail to a closed port.
            sql("INSERT INTO arch_properties (prop_name, prop_value, is_active) VALUES ('default.smtpport', ?, 1)", "" + rx.getPort());
            PropsCache.getInstance().reset();
            try {
                // The generated id of this XLS export row is the job id the cron URL is built
                // from.
                int exp = sql("INSERT INTO export_reports (name, report_id, export_type, email_list) VALUES (?, ?, 'XLS', 'boss@example.com')",
                        "Blk" + n, Integer.parseInt(m.group(1)));
                // Builds the URL the cron task calls for job REPORTS with this id, as a one-time
                // URL for admin. It is fetched below by a new Browser that has not logged in.
                String url = new CronFactory.PossibleJob("REPORTS", exp).getUrl(null).getOtpURL("", "admin").substring(1);
                String reply = new TestApp.Browser().get(url).body();
                // A successful run answers with "OK:"; anything else is shown as the failure
                // message.
                assertTrue(reply.startsWith("OK:"), reply);
                // The captured raw message is parsed back into MIME parts. ISO-8859-1 maps each
                // char to one byte unchanged; body part 1 holds the workbook.
                Multipart mp = (Multipart) new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(
                        rx.getMessages().get(0).data.getBytes(StandardCharsets.ISO_8859_1))).getContent();
                DataFormatter cells = new DataFormatter();
                for (Row r : new HSSFWorkbook(mp.getBodyPart(1).getInputStream()).getSheetAt(0)) {
                    StringBuilder sb = new StringBuilder();
                    // Row's iterator only yields cells that exist, so a missing cell leaves no
                    // empty "||" in the joined row.
                    r.forEach(cell -> sb.append(cells.formatCellValue(cell)).append('|'));
                    xls.add(sb.toString());
                }
            } finally {
                // Deletes only the row holding this receiver's port.
                sql("DELETE FROM arch_properties WHERE prop_name = 'default.smtpport' AND prop_value = ?", "" + rx.getPort());
                PropsCache.getInstance().reset();
            }
        }
        // Converted last; shown and the tests match on this text, not on the HTML.
        page = text(page);
    }

    /** Runs the statement; the key it generated, if any. */
    static int sql(String sql, Object... params) throws Exception {
        try (Connection c = ReportTestData.conn(); PreparedStatement ps = c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            ps.executeUpdate();
            try (ResultSet rs = ps.getGeneratedKeys()) {
                return rs.next() ? rs.getInt(1) : 0;
            }
        }
    }

    /** The page shows the block's rows (page text), the export the same rows (cells "|"-separated). */
    static void shown(String block, String pageRows, String... xlsRows) {
        assertTrue(page.contains("Blk " + block + " ") && page.contains(pageRows), page);
        for (String r : xlsRows) {
            assertTrue(xls.contains(r), r + " in\n" + String.join("\n", xls));
        }
    }

    @Test
    void retryRateCountsTheSecondCallOfACaller() {
        // attempt 1: c1 c2 (lost, so short) c3 c5; attempt 2: c4, caller 222 again
        shown("RetryRate", "Lost 1 4 3 1 3 1 2 1 1 0 1 0 ", "1|4|3|1|3|1|", "2|1|1|0|1|0|");
    }

    @Test
    void tagSessionsShowAllCallsUntaggedAndTheTag() {
        String a = d.agA.toLowerCase(), b2 = d.agB.toLowerCase();
        // c1: an outcome that is a contact and a sale, a goal feature, as the agent page writes them
        shown("TagSessions", "All calls 5 4 1 00:00:14 00:01:22 1 1 1 2 " + a + ", " + b2 + " Untagged 4 3 1 00:00:15 00:01:20 0 0 0 2 "
                + a + ", " + b2 + " VIP caller " + d.n + " 1 1 0 00:00:10 00:01:30 1 1 1 1 " + a + " ",
                "VIP caller " + d.n + "|1|1|0|0:00:10|0:01:30|1|1|1|1|" + a + "|");
    }

    @Test
    void skillsShowLevelsWaitAndTalkBySkill() {
        shown("Skills", "English " + d.n + " 2 60 70 80 00:00:05 00:01:10 fr" + d.n + " 1 30 30 30 00:00:05 00:01:20 ",
                "English " + d.n + "|2|60|70|80|0:00:05|0:01:10|", "fr" + d.n + "|1|30|30|30|0:00:05|0:01:20|");
    }

    @Test
    void ivrTreeShowsEachMenuStepWithItsTimes() {
        // c4: 5 s in main, 8 s in sales (13 s from its start); c5: 10 s and 4 s (14 s)
        shown("IvrTree", "/main 1 /main/sales 2 00:00:07 00:00:05 00:00:10 00:00:07 00:00:05 00:00:10 0 0 /main/sales 2 Q:"
                        + d.queue + " 2 00:00:06 00:00:04 00:00:08 00:00:13 00:00:13 00:00:14 2 0 ",
                "/main|1|/main/sales|2|0:00:07|0:00:05|0:00:10|0:00:07|0:00:05|0:00:10|0|0|",
                "/main/sales|2|Q:" + d.queue + "|2|0:00:06|0:00:04|0:00:08|0:00:13|0:00:13|0:00:14|2|0|");
    }

    @Test
    void overlapsShowTheTwoCallsOfAgentA() {
        // c1 talks 10:01:50-10:03:20, c4 10:02:20-10:03:20; agent B's calls don't meet
        String a = d.agA.toLowerCase();
        // The overlap is 00:01:00 because c4 starts at 10:02:20 and both calls end at 10:03:20.
        shown("AgentCallOverlaps", "Overlap " + a + " 2024-03-05 10:01:50 00:01:30 2024-03-05 10:02:20 00:01:00 00:01:00 Export",
                a + "|2024-03-05 10:01:50|0:01:30|2024-03-05 10:02:20|0:01:00|0:01:00|");
    }

    @Test
    void filteredPopupListsTheAnsweredCallsOfItsRecipe() throws Exception {
        assertTrue(page.contains("new AjaxFilteredPopup") && page.contains("popup = \"popupOK\""), page);
        String all = text(b.post("qm_filtered_popup.do", "AFP_popup", "popupOK").body());
        // The answered-calls popup lists callers 222, 444 and 555 but not 333, which only popupKO
        // lists.
        assertTrue(all.contains(" 222 ") && all.contains(" 444 ") && all.contains(" 555 ") && !all.contains(" 333 "), all);
        // AFP_columns cuts the listing to caller and duration. The recipe keeps agent B's calls by
        // an anchored pattern on the lower-cased agent.
        String ofB = text(b.post("qm_filtered_popup.do", "AFP_popup", "popupOK", "AFP_columns", "OK_from,OK_callLen",
                "AFP_recipe", "(and (CODA_F_agenteFiltro ^" + d.agB.toLowerCase() + "$))").body());
        assertEquals(" Caller Duration 444 00:01:40 555 00:01:20 ", ofB);
        assertTrue(text(b.post("qm_filtered_popup.do", "AFP_popup", "popupKO").body()).contains(" 333 "));
        assertTrue(b.post("qm_filtered_popup.do", "AFP_popup", "popupXX").body().contains("Unknown popup"));
    }
}
