/*
 * Writes a small fixed set of queue_log rows for one test class and offers helpers to the report
 * tests that read them back. Each instance draws a suffix n from System.nanoTime() and uses it in
 * the partition, queue and agent names. The constructor also creates a code_possibili row whose
 * composition is that queue and keeps its id. search() builds the form fields that point a classic
 * report at this data, and userWithKeys() and prop() set up users and app properties. mailedXls()
 * runs a scheduled XLS export against an in-process SMTP receiver and returns the rows of the
 * mailed sheet.
 */
package it.garlevan.app.queuemetrics;

import ch.garlevan.app.queuemetrics.backend.threads.cron.CronFactory;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.PropsCache;
import it.garlevan.stubs.smtp.SmtpReceiver;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;

import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * queue_log rows of one test class in a partition of its own, around 2024-03-05 10:00 (t):
 * agents A and B log on at t-100 and off at t+3000; c1 waits 10 s and talks 90 s with A; c2 rings
 * B in vain and is abandoned after 30 s; c3 waits 20 s and talks 100 s with B; A pauses from
 * t+600 to t+900. Its queue "Q..." (code_possibili, id queueId) is the atomic queue "q...".
 */
public class ReportTestData {

    /**
     * The modulo keeps the suffix to at most eight digits, e.g. 123456789012 gives 56789012.
     */
    public final String n = Long.toString(System.nanoTime() % 100000000L);
    public final String part = "P" + n;
    public final String queue = "q" + n;
    public final String agA = "Agent/1" + n, agB = "Agent/2" + n;
    public final int t;
    public int queueId;

    public ReportTestData() throws Exception {
        TestApp.base();
        // t is in seconds since the epoch and is parsed in the JVM's default time zone, so the
        // stored time_id values follow that zone.
        t = (int) (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-03-05 10:00:00").getTime() / 1000);
        try (Connection c = conn(); Statement st = c.createStatement()) {
            // RETURN_GENERATED_KEYS is what lets getGeneratedKeys below yield queueId.
            st.execute("INSERT INTO code_possibili (nome_coda, composizione_coda) VALUES ('Q" + n + "', '" + queue + "')",
                    Statement.RETURN_GENERATED_KEYS);
            try (ResultSet rs = st.getGeneratedKeys()) {
                rs.next();
                queueId = rs.getInt(1);
            }
            // Each row's time is an offset from t. For example, c1's CONNECT at t+110 lies 10 s
            // after its ENTERQUEUE, and its COMPLETEAGENT comes 90 s later, matching the wait and
            // talk values in their data fields.
            row(c, t - 100, "NONE", "NONE", agA, "AGENTLOGIN", "SIP/1");
            row(c, t - 100, "NONE", "NONE", agB, "AGENTLOGIN", "SIP/2");
            row(c, t + 100, "c1", queue, "NONE", "ENTERQUEUE", "", "222");
            row(c, t + 110, "c1", queue, agA, "CONNECT", "10");
            row(c, t + 200, "c1", queue, agA, "COMPLETEAGENT", "10", "90", "1");
            row(c, t + 300, "c2", queue, "NONE", "ENTERQUEUE", "", "333");
            row(c, t + 310, "c2", queue, agB, "RINGNOANSWER", "5000");
            row(c, t + 330, "c2", queue, "NONE", "ABANDON", "1", "1", "30");
            row(c, t + 400, "c3", queue, "NONE", "ENTERQUEUE", "", "444");
            row(c, t + 420, "c3", queue, agB, "CONNECT", "20");
            row(c, t + 520, "c3", queue, agB, "COMPLETECALLER", "20", "100", "1");
            row(c, t + 600, "NONE", "NONE", agA, "PAUSEALL");
            row(c, t + 900, "NONE", "NONE", agA, "UNPAUSEALL");
            row(c, t + 3000, "NONE", "NONE", agA, "AGENTLOGOFF", "SIP/1", "3100");
            row(c, t + 3000, "NONE", "NONE", agB, "AGENTLOGOFF", "SIP/2", "3100");
        }
    }

    public static Connection conn() throws Exception {
        return DriverManager.getConnection(TestApp.JDBC_URI);
    }

    /**
     * Missing data values are stored as "", so callers pass only as many of data1 to data3 as the
     * verb needs; values beyond the third are ignored.
     */
    public void row(Connection c, int tst, String callId, String q, String agent, String verb, String... data)
            throws Exception {
        try (PreparedStatement ps = c.prepareStatement("INSERT INTO queue_log (`partition`, time_id, call_id, queue,"
                + " agent, verb, data1, data2, data3, unique_row_count) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
            ps.setString(1, part);
            ps.setInt(2, tst);
            ps.setString(3, callId);
            ps.setString(4, q);
            ps.setString(5, agent);
            ps.setString(6, verb);
            for (int i = 0; i < 3; i++) {
                ps.setString(7 + i, i < data.length ? data[i] : "");
            }
            // The offset from t plus 1000 keeps the value positive for the earliest row: t-100
            // gives 900.
            ps.setInt(10, tst - t + 1000);
            ps.executeUpdate();
        }
    }

    /** The search form of the classic pages for this data: the queue, 09:00-12:00, the partition. */
    public String[] search(String... more) {
        // The array alternates field name and value; CODA_file names the partition with the sql:
        // prefix, and the window runs from 09:00 to 12:00.
        String[] base = {"CODA_queuesIn", queue, "CODA_file", "sql:" + part, "CODA_dtInizio_date", "2024-03-05",
                "CODA_dtInizio_time", "09:00:00", "CODA_dtFine_date", "2024-03-05", "CODA_dtFine_time", "12:00:00"};
        // Extra name/value pairs go after the base ones, so a caller can add or repeat form
        // fields.
        String[] all = new String[base.length + more.length];
        System.arraycopy(base, 0, all, 0, base.length);
        System.arraycopy(more, 0, all, base.length, more.length);
        return all;
    }

    /** A browser logged on as a new user holding the keys. */
    public static TestApp.Browser userWithKeys(String keys) throws Exception {
        TestApp.Browser b = new TestApp.Browser();
        // Each call makes a new login from nanoTime, in class 3, with password 'pw' and the keys
        // stored exactly as given.
        String login = "rep" + System.nanoTime();
        try (Connection c = conn(); PreparedStatement ps = c.prepareStatement("INSERT INTO arch_users (login, password,"
                + " pversion, real_name, abilitato, classe, chiavi_utente, sys_dt_creazione) VALUES (?, 'pw', 1, ?, 1, 3, ?, NOW())")) {
            ps.setString(1, login);
            ps.setString(2, login);
            ps.setString(3, keys);
            ps.executeUpdate();
        }
        // Fails the test unless the logon reply shows the welcome block, so callers get only a
        // browser that is logged on.
        assertTrue(b.post("qm_start2.do", "AUTH_logon", login, "AUTH_password", "pw").body().contains("class=\"welcome\""));
        return b;
    }

    /** The text of a page: tags and runs of blanks taken out. */
    public static String text(String html) {
        // Tags become a blank before blanks are collapsed, which keeps words from adjacent cells
        // apart: "<td>a</td><td>b</td>" gives " a b ".
        return html.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ");
    }

    /** Sets a property of the app (arch_properties; null removes it). */
    public static void prop(String name, String value) throws Exception {
        // Deleting first leaves at most one active row per name, whether or not the name existed.
        try (Connection c = conn(); PreparedStatement del = c.prepareStatement("DELETE FROM arch_properties WHERE prop_name = ?");
             PreparedStatement ins = c.prepareStatement("INSERT INTO arch_properties (prop_name, prop_value, is_active) VALUES (?, ?, 1)")) {
            del.setString(1, name);
            del.executeUpdate();
            if (value != null) {
                ins.setString(1, name);
                ins.setString(2, value);
                ins.executeUpdate();
            }
        }
        // The reset comes after the table change, so the app picks up the new value rather than an
        // earlier cached one.
        PropsCache.getInstance().reset();
    }

    /**
     * The rows (cells as shown, "|"-separated) of the first sheet of the XLS file that a scheduled
     * export of the report mails, run as the cron task runs it, as admin.
     */
    public static List<String> mailedXls(String reportId) throws Exception {
        List<String> rows = new ArrayList<>();
        try (SmtpReceiver rx = SmtpReceiver.start(0, null); Connection c = conn(); Statement st = c.createStatement()) {
            // Points the app's SMTP port at the receiver during the export; the finally block
            // removes the property even when an assertion fails.
            prop("default.smtpport", "" + rx.getPort());
            try {
                // reportId is written into the SQL as is, so it has to be a numeric id string.
                st.execute("INSERT INTO export_reports (name, report_id, export_type, email_list) VALUES ('X" + reportId + "', "
                        + reportId + ", 'XLS', 'boss@example.com')", Statement.RETURN_GENERATED_KEYS);
                ResultSet rs = st.getGeneratedKeys();
                rs.next();
                // Builds the cron job for the new export row and gets its URL carrying a one-time
                // password for admin; the first character is dropped before the get, and the reply
                // must start with "OK:".
                String reply = new TestApp.Browser().get(new CronFactory.PossibleJob("REPORTS", rs.getInt(1)).getUrl(null)
                        .getOtpURL("", "admin").substring(1)).body();
                assertTrue(reply.startsWith("OK:"), reply);
                // Parses the captured SMTP data again as a MIME message; ISO-8859-1 turns each
                // character back into one byte, and body part 1, the second part, is read as the
                // XLS file.
                Multipart mp = (Multipart) new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(
                        rx.getMessages().get(0).data.getBytes(StandardCharsets.ISO_8859_1))).getContent();
                DataFormatter cells = new DataFormatter();
                // Each row of the first sheet becomes its formatted cells, each followed by '|',
                // e.g. the cells A and 1 give "A|1|".
                for (Row r : new HSSFWorkbook(mp.getBodyPart(1).getInputStream()).getSheetAt(0)) {
                    StringBuilder sb = new StringBuilder();
                    r.forEach(cell -> sb.append(cells.formatCellValue(cell)).append('|'));
                    rows.add(sb.toString());
                }
            } finally {
                prop("default.smtpport", null);
            }
        }
        return rows;
    }
}
