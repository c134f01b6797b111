/*
 * End-to-end test of the CRONJOBS task in the running app. It points SMTP at a local SmtpReceiver,
 * seeds queue_log rows, a queue and a report with one page and one OkDO.DnisOk item, then creates
 * an XLS export of that report and two cron jobs through the editor pages. It checks the due job's
 * row and syslog entry, the mailed workbook, that nothing runs again on later ticks, and finally
 * that QmTracker.stopThread removes the task. The sql and sqlInt helpers each open a fresh JDBC
 * connection per statement.
 */
package ch.garlevan.app.queuemetrics.backend.threads;

import ch.garlevan.app.queuemetrics.backend.QmTracker;
import ch.garlevan.app.queuemetrics.backend.Task;
import ch.garlevan.oss.slicedbread.MessagingConsole;
import ch.garlevan.oss.slicedbread.containers.PID;
import it.garlevan.app.queuemetrics.TestApp;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.PropsCache;
import it.garlevan.stubs.smtp.SmtpReceiver;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.Test;

import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The cron task (started by the supervisor) runs a scheduled report export that is due,
 * once: it calls the app, which mails the report as an XLS file; it records the run; a job not
 * due does not run; a stop request ends the task.
 */
class CronJobThreadTest {

    /**
     * The modulo keeps the suffix to at most eight digits; it tags the partition, queue, report,
     * export and job names, so lookups by name never pick up rows from earlier runs.
     */
    static final String N = Long.toString(System.nanoTime() % 100000000L);

    @Test
    void dueExportRunsOnceNotDueWaitsAndStopEndsTheTask() throws Exception {
        // Starting the app starts the supervisor, which is what launches the CRONJOBS task looked
        // up next.
        TestApp.base();
        assertNotNull(MessagingConsole.getConsole().findByDescription(Task.CRONJOBS), "the supervisor started it");
        try (SmtpReceiver rx = SmtpReceiver.start(0, null)) {
            // The SMTP port is a row in arch_properties; PropsCache is reset so the app reads this
            // receiver's port instead of a cached value.
            sql("INSERT INTO arch_properties (prop_name, prop_value, is_active) VALUES ('default.smtpport', ?, 1)", "" + rx.getPort());
            PropsCache.getInstance().reset();
            try {
                // Seconds since the epoch, parsed in the JVM's default zone, so the seeded calls
                // fall inside the report's fixed time range.
                int t = (int) (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-05-07 10:00:00").getTime() / 1000);
                // Three calls 100 s apart, each with ENTERQUEUE, CONNECT 5 s later and
                // COMPLETECALLER 60 s after entry, all taken by Agent/1 on q1; these give the
                // three answered calls the workbook is checked for.
                for (int i = 0; i < 3; i++) {
                    String q = "INSERT INTO queue_log (`partition`, time_id, call_id, queue, agent, verb, data1, data2, data3)"
                            + " VALUES ('C" + N + "', ?, ?, 'q1', ?, ?, ?, ?, ?)";
                    sql(q, t + 100 * i, "k" + i, "NONE", "ENTERQUEUE", "", "5" + i, "");
                    sql(q, t + 100 * i + 5, "k" + i, "Agent/1", "CONNECT", "5", "", "");
                    sql(q, t + 100 * i + 60, "k" + i, "Agent/1", "COMPLETECALLER", "5", "55", "1");
                }
                // Q plus the suffix is a queue whose composition is q1; the report refers to it by
                // its id_coda.
                sql("INSERT INTO code_possibili (nome_coda, composizione_coda) VALUES (?, 'q1')", "Q" + N);
                int queue = sqlInt("SELECT id_coda FROM code_possibili WHERE nome_coda = ?", "Q" + N);
                // The parameters fix a one-hour range that covers the seeded calls and read them
                // from the sql partition C plus the suffix.
                sql("INSERT INTO qm_reports (item_type, title, visible_in_all, parameters, sys_user_creazione) VALUES ('rep', ?, 1, ?, 1)",
                        "Rep" + N, "{\"timeRange\":{\"type\":\"FIXED\",\"from\":\"2024-05-07 10:00:00\",\"to\":\"2024-05-07 11:00:00\"},"
                                + "\"queues\":[\"" + queue + "\"],\"settings\":{\"dataSource\":\"sql:C" + N + "\"}}");
                int report = sqlInt("SELECT item_id FROM qm_reports WHERE title = ?", "Rep" + N);
                // A report is a tree in qm_reports: a rep row, a scr page under it, and an ite
                // item under the page that names the data block to compute.
                sql("INSERT INTO qm_reports (item_type, parent, title) VALUES ('scr', ?, 'Page')", report);
                int page = sqlInt("SELECT item_id FROM qm_reports WHERE parent = ?", report);
                sql("INSERT INTO qm_reports (item_type, parent, title, dataobject) VALUES ('ite', ?, 'By DNIS', 'OkDO.DnisOk')", page);

                TestApp.Browser b = new TestApp.Browser();
                b.post("qm_start2.do", "AUTH_logon", "admin", "AUTH_password", "admin");
                // Created through the editor page, so the export row is found afterwards by its
                // unique name.
                b.post("qm_cfg2_reports_export_edit.do?S", "TABREPORTS_EXPORT_name", "Exp" + N, "TABREPORTS_EXPORT_report_id", "" + report,
                        "TABREPORTS_EXPORT_export_type", "XLS", "TABREPORTS_EXPORT_email_list", "boss@example.com");
                int exp = sqlInt("SELECT id FROM export_reports WHERE name = ?", "Exp" + N);
                // Six hours ahead of now in HHmmss, so the non-recurring job cannot fall due while
                // the test runs.
                String later = new SimpleDateFormat("HHmmss").format(new Date(System.currentTimeMillis() + 6 * 3600 * 1000L));
                int notDue = job(b, exp, "0", later);
                int due = job(b, exp, "1", "010000");    // hourly, never run: due now

                // Waits up to 40 s, checking once a second, for the due job's last_run_state to be
                // filled in.
                for (int i = 0; i < 40 && sqlInt("SELECT COUNT(*) FROM cron_jobs WHERE cron_id = ? AND last_run_state <> ''", due) == 0; i++) {
                    Thread.sleep(1000);
                }
                // Exactly one run is expected: state OK, is_running back to 0, and an end time
                // within the last minute.
                assertEquals(1, sqlInt("SELECT COUNT(*) FROM cron_jobs WHERE cron_id = ? AND last_run_state = 'OK' AND is_running = 0"
                        + " AND last_run_end > NOW() - INTERVAL 1 MINUTE", due));
                // One syslog entry for the job, with text1 holding # plus the job id and text2
                // holding REPORTS: plus the export name.
                assertEquals(1, sqlInt("SELECT COUNT(*) FROM arch_syslog WHERE action = 3002 AND text1 = ? AND text2 = ?", "#" + due,
                        "REPORTS: Exp" + N));

                // The first mail received must go only to the export's address list; the XLS file
                // is the second body part, named after the export.
                SmtpReceiver.Received m = rx.getMessages().get(0);
                assertEquals(List.of("boss@example.com"), m.recipients);
                Multipart mp = (Multipart) new MimeMessage(Session.getInstance(new Properties()),
                        new ByteArrayInputStream(m.data.getBytes(StandardCharsets.ISO_8859_1))).getContent();
                BodyPart xls = mp.getBodyPart(1);
                assertEquals("Exp" + N + ".xls", xls.getFileName());
                Sheet s = new HSSFWorkbook(xls.getInputStream()).getSheetAt(0);
                List<String> rows = new ArrayList<>();
                // Each row is flattened to its cells, each followed by '|', for example
                // "Queues|Q123|", so rows can be matched as whole strings.
                for (Row r : s) {
                    StringBuilder sb = new StringBuilder();
                    r.forEach(c -> sb.append(c.toString()).append('|'));
                    rows.add(sb.toString());
                }
                assertTrue(rows.contains("Queues|Q" + N + "|") && rows.contains("From|2024-05-07 10:00:00|")
                        && rows.stream().anyMatch(r -> r.contains("|3.0|1.0|")), String.join("\n", rows));   // 3 calls, all of them

                Thread.sleep(12000);   // another tick or more: nothing runs again
                // Counting both syslog actions, the due job still has one entry and the other job
                // none, and only one mail was sent in all.
                assertEquals(1, sqlInt("SELECT COUNT(*) FROM arch_syslog WHERE action IN (3002, 3003) AND text1 = ?", "#" + due));
                assertEquals(0, sqlInt("SELECT COUNT(*) FROM arch_syslog WHERE action IN (3002, 3003) AND text1 = ?", "#" + notDue));
                assertEquals(1, rx.getMessages().size());
            } finally {
                // Only the row holding this receiver's port is deleted, and the cache is reset
                // again so later tests do not see that port.
                sql("DELETE FROM arch_properties WHERE prop_name = 'default.smtpport' AND prop_value = ?", "" + rx.getPort());
                PropsCache.getInstance().reset();
            }
        }

        // stopped as the supervisor stops it when the app stops (the end notice goes to the supervisor)
        PID me = MessagingConsole.getConsole().registerExistingThread("TEST/cron-stopper");
        // Sent from a thread registered with the console, since the end notice goes back to the
        // caller; afterwards findByDescription returns null, showing the task has left the
        // console.
        QmTracker.stopThread(me, Task.CRONJOBS, 1000);
        assertNull(MessagingConsole.getConsole().findByDescription(Task.CRONJOBS));
    }

    /** A scheduled job of the export through the editor; its id. */
    static int job(TestApp.Browser b, int exp, String recurring, String hour) throws Exception {
        b.get("qm_cfg2_cronjobs_edit.do");
        String d = "Cron" + N + "-" + recurring;
        // Both hour fields get the same value, so the job has the right one whichever its
        // recurring flag uses.
        b.post("qm_cfg2_cronjobs_edit.do?S", "TABCRONJOBS_description", d, "TABCRONJOBS_job_name", "REPORTS/" + exp,
                "TABCRONJOBS_is_recurring", recurring, "TABCRONJOBS_hour_fixed", hour, "TABCRONJOBS_hour_every", hour);
        // Looked up by its description, which is unique per run and per recurring flag.
        return sqlInt("SELECT cron_id FROM cron_jobs WHERE description = ?", d);
    }

    /**
     * Opens and closes its own connection for each statement and binds the parameters in order
     * with setObject.
     */
    static void sql(String sql, Object... params) throws Exception {
        try (Connection c = DriverManager.getConnection(TestApp.JDBC_URI); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            ps.executeUpdate();
        }
    }

    /**
     * Returns the first column of the first row; it expects the query to return a row, as the
     * COUNT queries always do.
     */
    static int sqlInt(String sql, Object... params) throws Exception {
        try (Connection c = DriverManager.getConnection(TestApp.JDBC_URI); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                return rs.getInt(1);
            }
        }
    }
}
