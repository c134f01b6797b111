/*
 * Creates reports straight in qm_reports, then drives the report export and cron job editors and
 * the SaveReportCronJob and jsonEditorMasterController endpoints, checking what lands in
 * export_reports and cron_jobs. The helpers chain: report inserts a report, and job inserts an
 * export of it plus a cron job pointing at that export. Each helper returns the new id, read back
 * by name through sqlInt. admin, report, sqlInt and db are package-visible, and
 * Cfg2EditorFamiliesTest reuses admin.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2;

import it.garlevan.app.queuemetrics.TestApp;
import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The report exports and scheduled jobs editors round-trip their records; a
 * report's scheduled export (SaveReportCronJob) makes both records.
 */
public class CronAndExportEditorsTest {

    /**
     * Suffix added to the names stored here, so the lookups by name find only this run's rows.
     */
    private static final String U = Long.toString(System.nanoTime(), 36);

    @Test
    void reportExportAndItsJobRoundTrip() throws Exception {
        TestApp.Browser b = admin();
        int report = report("Daily " + U, "YESTERDAY");

        // The empty id makes a new export; email_list holds addresses separated by "|".
        String body = b.post("qm_cfg2_reports_export_edit.do?S", "TABREPORTS_EXPORT_id", "", "TABREPORTS_EXPORT_name", "Exp" + U,
                "TABREPORTS_EXPORT_report_id", "" + report, "TABREPORTS_EXPORT_export_type", "XLS",
                "TABREPORTS_EXPORT_orientation", "L", "TABREPORTS_EXPORT_email_list", "a@example.com|b@example.com").body();
        assertTrue(body.contains("The record was saved"), body);
        int exp = sqlInt("SELECT id FROM export_reports WHERE name = ? AND email_list = 'a@example.com|b@example.com'", "Exp" + U);
        body = b.get("qm_cfg2_reports_export_list.do").body();
        // The list shows the report's period, stored as YESTERDAY, as "Yesterday".
        assertTrue(body.contains("<td>Exp" + U + "</td><td>Yesterday</td>"), body);
        // The refusal quotes the bad address with its quote marks HTML-escaped.
        assertTrue(b.post("qm_cfg2_reports_export_edit.do?S", "TABREPORTS_EXPORT_id", "", "TABREPORTS_EXPORT_name", "Bad" + U,
                "TABREPORTS_EXPORT_email_list", "nobody").body().contains("&#39;nobody&#39;"));

        // the job runs the export every 2 hours on Mondays and Fridays, disabled here
        b.get("qm_cfg2_cronjobs_edit.do");
        // job_name joins the job type and the export id with "/". Because is_recurring is 1, the
        // interval from hour_every is what gets stored as the hour.
        body = b.post("qm_cfg2_cronjobs_edit.do?S", "TABCRONJOBS_description", "Job" + U, "TABCRONJOBS_job_name", "REPORTS/" + exp,
                "TABCRONJOBS_is_recurring", "1", "TABCRONJOBS_hour_fixed", "000000", "TABCRONJOBS_hour_every", "020000",
                "TABCRONJOBS_dow", "|1|5", "TABCRONJOBS_dom", "", "TABCRONJOBS_enabled", "0").body();
        assertTrue(body.contains("The record was saved"), body);
        // The posted values come back changed in form: "REPORTS/<id>" is split into job_type and
        // job_id, hour_every "020000" goes into hour, and dow "|1|5" becomes '1,5'.
        int job = sqlInt("SELECT cron_id FROM cron_jobs WHERE description = ? AND job_type = 'REPORTS' AND job_id = ?"
                + " AND is_recurring = 1 AND hour = '020000' AND dow = '1,5' AND is_enabled = 0 AND as_user = 1", "Job" + U, exp);
        body = b.get("qm_cfg2_cronjobs_edit.do?" + job).body();
        // Reopening shows the job option and the Friday day option as selected.
        assertTrue(body.contains("VALUE=\"REPORTS/" + exp + "\" SELECTED") && body.contains("value='5' selected"), body);
        // The list labels the job with its type's name followed by the export's name.
        assertTrue(b.get("qm_cfg2_cronjobs_list.do").body().contains("Report exports: Exp" + U));

        // an unknown job and a time that is none are refused
        assertTrue(b.post("qm_cfg2_cronjobs_edit.do?S", "TABCRONJOBS_job_name", "REPORTS/999999").body().contains("Unknown job"));
        // "25:00" is not a valid time of day; the job name is posted again so the refusal comes
        // from the time and not from the unknown job.
        assertTrue(b.post("qm_cfg2_cronjobs_edit.do?S", "TABCRONJOBS_job_name", "REPORTS/" + exp, "TABCRONJOBS_is_recurring", "0",
                "TABCRONJOBS_hour_fixed", "25:00").body().contains("Invalid time"));
    }

    /** The export and its daily job; the job the editor holds is not overwritten. */
    @Test
    void saveReportCronJobMakesTheExportAndANewJob() throws Exception {
        TestApp.Browser b = admin();
        int report = report("Weekly " + U, "LAST_7_DAYS");
        // This job row is inserted directly and opened in the editor, so the JSON save below runs
        // while the editor holds a different job.
        try (Connection c = db(); PreparedStatement ps = c.prepareStatement("INSERT INTO cron_jobs (job_type, job_id, description,"
                + " hour, dow, is_enabled) VALUES ('REPORTS', 0, ?, '010000', '3', 0)")) {
            ps.setString(1, "Held" + U);
            ps.executeUpdate();
        }
        b.get("qm_cfg2_cronjobs_edit.do?" + sqlInt("SELECT cron_id FROM cron_jobs WHERE description = ?", "Held" + U));
        // "4:05" is expected back as hour '040500' on a one-shot job with no days.
        String body = b.post("SaveReportCronJob.do", "parameters", "{\"title\":\"Sched" + U + "\",\"reportId\":\"" + report
                + "\",\"reportType\":\"XLS\",\"orientation\":\"P\",\"visibilityKeys\":\"\",\"emails\":\"boss@example.com\","
                + "\"description\":\"Sched" + U + "\",\"time\":\"4:05\"}").body();
        assertTrue(body.contains("\"status\":\"OK\""), body);
        int exp = sqlInt("SELECT id FROM export_reports WHERE name = ? AND report_id = " + report, "Sched" + U);
        assertEquals(1, sqlInt("SELECT COUNT(*) FROM cron_jobs WHERE description = ? AND job_id = " + exp
                + " AND job_type = 'REPORTS' AND hour = '040500' AND is_recurring = 0 AND dow = ''", "Sched" + U));
        // The held job keeps job_id 0, so the scheduled export made a new row instead of saving
        // into the open one.
        assertEquals(1, sqlInt("SELECT COUNT(*) FROM cron_jobs WHERE description = ? AND job_id = 0", "Held" + U));
    }

    @Test
    void aJobsLastRunsReadRuleJobAndOutcome() throws Exception {
        int job = job("Runs" + U);
        try (Connection c = db()) {
            // Writes a completion entry for the job; the edit page must read back its rule, job
            // label and outcome.
            SysLog.build(null, null, null).logCronjobCompletion(c, job, "Report exports: Runs" + U, true, 1500, "Sent to 2");
        }
        String body = admin().get("qm_cfg2_cronjobs_edit.do?" + job).body();
        assertTrue(body.contains("<th>Rule</th><th>Job</th><th>Outcome</th>")
                && body.contains("<td>#" + job + "</td><td>Report exports: Runs" + U + "</td><td>Sent to 2</td>"), body);
    }

    @Test
    void aJsonSaveOfANewHourIsKept() throws Exception {
        int job = job("Json" + U);
        // The second record carries only a description, yet its response still shows the hour set
        // by the first. This shows that fields absent from a JSON record keep their stored values.
        for (String record : new String[]{"{\"hour\":\"081500\"}", "{\"description\":\"Json2" + U + "\"}"}) {
            String body = new TestApp.Browser().post("jsonEditorMasterController.do", "AUTH_logon", "admin", "AUTH_password", "admin",
                    "transactor", "cronJob", "mode", "save", "id", "" + job, "record", record).body();
            assertTrue(body.contains("\"hour\":\"081500\""), body);
        }
        assertEquals(1, sqlInt("SELECT COUNT(*) FROM cron_jobs WHERE cron_id = " + job + " AND hour = '081500' AND description = ?", "Json2" + U));
    }

    /** An hour off the page's 5-minute list, saved through the JSON API, stays selected and is posted again by the page. */
    @Test
    void aPageSaveKeepsAnHourOffTheList() throws Exception {
        int job = job("Odd" + U);
        new TestApp.Browser().post("jsonEditorMasterController.do", "AUTH_logon", "admin", "AUTH_password", "admin",
                "transactor", "cronJob", "mode", "save", "id", "" + job, "record", "{\"hour\":\"081730\"}");
        TestApp.Browser b = admin();
        String page = b.get("qm_cfg2_cronjobs_edit.do?" + job).body();
        // The search is limited to the text between the hour_fixed and hour_every selects, so a
        // selected option from another list cannot match.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("VALUE=\"(\\d+)\" SELECTED")
                .matcher(page.substring(page.indexOf("NAME=\"TABCRONJOBS_hour_fixed\""), page.indexOf("NAME=\"TABCRONJOBS_hour_every\"")));
        assertTrue(m.find(), page);
        assertEquals("081730", m.group(1));
        // The page's own selected value is posted back, so the save keeps 081730 instead of
        // snapping it to the list.
        assertTrue(b.post("qm_cfg2_cronjobs_edit.do?S", "TABCRONJOBS_description", "Odd2" + U, "TABCRONJOBS_hour_fixed", m.group(1))
                .body().contains("The record was saved"));
        assertEquals(1, sqlInt("SELECT COUNT(*) FROM cron_jobs WHERE cron_id = " + job + " AND hour = '081730' AND description = ?", "Odd2" + U));
    }

    /** A daily job at 07:30 exporting a new report; its id. */
    private static int job(String name) throws Exception {
        int report = report(name, "YESTERDAY");
        // The export gets the same name as the job's description, and the two lookups below find
        // them by that name.
        try (Connection c = db(); PreparedStatement ps = c.prepareStatement("INSERT INTO export_reports (name, report_id, export_type,"
                + " email_list) VALUES (?, " + report + ", 'XLS', 'a@example.com')")) {
            ps.setString(1, name);
            ps.executeUpdate();
        }
        try (Connection c = db(); PreparedStatement ps = c.prepareStatement("INSERT INTO cron_jobs (job_type, job_id, description, hour,"
                + " dow, is_enabled) VALUES ('REPORTS', ?, ?, '073000', '', 0)")) {
            // The lookup by name returns the first row found, so callers pass names made unique by
            // U.
            ps.setInt(1, sqlInt("SELECT id FROM export_reports WHERE name = ?", name));
            ps.setString(2, name);
            ps.executeUpdate();
        }
        return sqlInt("SELECT cron_id FROM cron_jobs WHERE description = ?", name);
    }

    static TestApp.Browser admin() throws Exception {
        TestApp.Browser b = new TestApp.Browser();
        b.post("qm_start2.do", "AUTH_logon", "admin", "AUTH_password", "admin");
        return b;
    }

    /** A public report of qm_reports over the period; its id. */
    static int report(String title, String period) throws Exception {
        try (Connection c = db(); PreparedStatement ps = c.prepareStatement("INSERT INTO qm_reports (item_type, title, visible_in_all,"
                + " parameters, sys_user_creazione) VALUES ('rep', ?, 1, ?, 1)")) {
            ps.setString(1, title);
            // The report's parameters are JSON naming the period as a timeRange type, with an
            // empty queue list.
            ps.setString(2, "{\"timeRange\":{\"type\":\"" + period + "\"},\"queues\":[]}");
            ps.executeUpdate();
        }
        return sqlInt("SELECT item_id FROM qm_reports WHERE title = ?", title);
    }

    static int sqlInt(String sql, Object... params) throws Exception {
        try (Connection c = db(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                // JDBC parameters count from 1, so params[0] binds the first "?".
                ps.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                assertTrue(rs.next(), sql);
                return rs.getInt(1);
            }
        }
    }

    static Connection db() throws Exception {
        // TestApp.base runs before each connection is opened, as in every helper here that reaches
        // the database.
        TestApp.base();
        return DriverManager.getConnection(TestApp.DB_URL, TestApp.DB_USER, TestApp.DB_PASSWORD);
    }
}
