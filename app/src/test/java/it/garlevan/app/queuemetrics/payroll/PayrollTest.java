package it.garlevan.app.queuemetrics.payroll;

import it.garlevan.app.queuemetrics.ReportTestData;
import it.garlevan.app.queuemetrics.TestApp;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The payroll editor moves the start of a session and the end of a pause in the
 * queue_log; a session grows only with QLOG_LNGR and stays within its bounds; the session list
 * flags the agents' payroll notes; the punch-clock file has the logon and logoff of each session, under its writer's name; the
 * payroll's search of all queues is not left to the report searches.
 */
class PayrollTest {

    /** Opens the edit form of a row, sets the time of start (0) or end (1), posts it; the reply. */
    static String move(TestApp.Browser b, String what, String row, int idx, String time) throws Exception {
        String form = b.get("qm_payroll_edit_" + what + "_view.do?PAYROLL_EDT_" + what + "Row=" + row).body();
        List<String> nv = new ArrayList<>();
        Matcher m = Pattern.compile("name=\"([^\"]+)\" id=\"[^\"]*\" (?:class=\"qm-input\" )?value=['\"]([^'\"]*)").matcher(form);
        while (m.find()) {
            nv.add(m.group(1));
            nv.add(m.group(1).equals("PAYROLL_EDT_MvI_" + idx + "_6") ? time : m.group(2));
        }
        assertTrue(nv.size() > 20, form);
        return b.post("qm_payroll_edit_" + what + ".do", nv.toArray(new String[0])).body();
    }

    static int timeOf(ReportTestData d, String agent, String verb) throws Exception {
        try (Connection c = ReportTestData.conn(); PreparedStatement ps = c.prepareStatement(
                "SELECT time_id FROM queue_log WHERE `partition` = ? AND agent = ? AND verb = ?")) {
            ps.setString(1, d.part);
            ps.setString(2, agent);
            ps.setString(3, verb);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getInt(1) - d.t : -1;
            }
        }
    }

    @Test
    void sessionStartAndPauseEndAreMovedInTheLog() throws Exception {
        ReportTestData d = new ReportTestData();
        TestApp.Browser b = ReportTestData.userWithKeys("USER PAYROLL QLOG_LNGR");
        b.post("qm_payroll_report_calc.do", d.search());
        String detail = b.get("qm_payroll_session_detail.do").body();
        assertTrue(detail.contains("editSession('0')") && detail.contains("editPause('1','0')"), detail);

        move(b, "session", "0", 0, "09:50:00");                    // A logs on 8:20 earlier
        assertEquals(-600, timeOf(d, d.agA, "AGENTLOGIN"));
        assertEquals(-100, timeOf(d, d.agB, "AGENTLOGIN"));
        move(b, "pause", "1", 1, "10:20:00");                      // and ends the pause 5 minutes later
        assertEquals(1200, timeOf(d, d.agA, "UNPAUSEALL"));
        assertEquals(600, timeOf(d, d.agA, "PAUSEALL"));
    }

    @Test
    void movingAPauseStartKeepsTheReasonOfALaterSingleQueuePause() throws Exception {
        ReportTestData d = new ReportTestData();
        try (Connection c = ReportTestData.conn()) {   // A pauses on one queue 5 minutes after its pause ends
            d.row(c, d.t + 1200, "NONE", d.queue, d.agA, "PAUSE");
            d.row(c, d.t + 1201, "NONE", d.queue, d.agA, "PAUSEREASON", "7");
        }
        TestApp.Browser b = ReportTestData.userWithKeys("USER PAYROLL QLOG_LNGR");
        b.post("qm_payroll_report_calc.do", d.search());
        move(b, "pause", "1", 0, "10:05:00");
        assertEquals(300, timeOf(d, d.agA, "PAUSEALL"));
        assertEquals(1201, timeOf(d, d.agA, "PAUSEREASON"));
    }

    @Test
    void sessionsGrowOnlyWithTheKeyAndWithinTheirBounds() throws Exception {
        ReportTestData d = new ReportTestData();
        TestApp.Browser b = ReportTestData.userWithKeys("USER PAYROLL");
        b.post("qm_payroll_report_calc.do", d.search());
        assertTrue(move(b, "session", "0", 0, "09:50:00").contains("You may not make this item longer."));
        assertTrue(move(b, "session", "0", 0, "10:30:00").contains("The time is out of the allowed range.")); // after the pause
        assertEquals(-100, timeOf(d, d.agA, "AGENTLOGIN"));
        move(b, "session", "0", 0, "10:05:00");                    // shorter is fine
        assertEquals(300, timeOf(d, d.agA, "AGENTLOGIN"));
    }

    @Test
    void sessionListFlagsThePayrollNotes() throws Exception {
        ReportTestData d = new ReportTestData();
        try (Connection c = ReportTestData.conn(); PreparedStatement ps = c.prepareStatement(
                "INSERT INTO prl_notes (agent, note_date, note_text) VALUES (?, '2024-03-05', 'late'), (?, '2024-02-01', 'old')")) {
            ps.setString(1, d.agA);
            ps.setString(2, d.agB);
            ps.executeUpdate();
        }
        TestApp.Browser b = ReportTestData.userWithKeys("USER PAYROLL");
        String list = b.post("qm_payroll_report_calc.do", d.search()).body();
        assertTrue(list.contains("openNoteDetailsDialog('" + d.agA.toLowerCase().replace("/", "\\u002f") + "', 0)"), list);
        assertTrue(list.contains("openNoteDetailsDialog('" + d.agB.toLowerCase().replace("/", "\\u002f") + "', 1)"), list);
    }

    @Test
    void punchClockFileHasTheLogonAndLogoffOfEachSession() throws Exception {
        ReportTestData d = new ReportTestData();
        try (Connection c = ReportTestData.conn(); PreparedStatement ps = c.prepareStatement(
                "INSERT INTO agenti_noti (nome_agente, payroll_code) VALUES (?, 'PA" + d.n + "'), (?, '')")) {
            ps.setString(1, d.agA);
            ps.setString(2, d.agB);
            ps.executeUpdate();
            d.row(c, d.t + 46800, "NONE", "NONE", d.agA, "AGENTLOGIN", "SIP/1");   // and A once more, 23:00 to 01:00
            d.row(c, d.t + 54000, "NONE", "NONE", d.agA, "AGENTLOGOFF", "SIP/1", "7200");
        }
        TestApp.Browser b = ReportTestData.userWithKeys("USER PAYROLL");
        String[] search = d.search();
        search[9] = "2024-03-06";   // the end date
        java.net.http.HttpResponse<String> r = b.post("qm_payroll_punches.do", search);
        assertEquals("text/csv", r.headers().firstValue("Content-Type").orElse("").split(";")[0]);
        assertEquals("attachment; filename=\"03052024-03062024.CSV\"", r.headers().firstValue("Content-Disposition").orElse(""));
        String code = "2" + d.n;   // B has none: the part of the agent after the slash
        assertEquals("017,0,PA" + d.n + ",030524,0958,1,,,,,0\n017,0,PA" + d.n + ",030524,1050,1,,,,,0\n"
                + "017,0,PA" + d.n + ",030524,2300,1,,,,,0\n017,0,PA" + d.n + ",030624,0100,1,,,,,0\n"
                + "017,0," + code + ",030524,0958,1,,,,,0\n017,0," + code + ",030524,1050,1,,,,,0\n", r.body());
    }

    @Test
    void payrollOnAllQueuesLeavesNoQueueToTheReports() throws Exception {
        ReportTestData d = new ReportTestData();
        try (Connection c = ReportTestData.conn()) {   // a lost call of another queue
            d.row(c, d.t + 700, "c4", "other" + d.n, "NONE", "ENTERQUEUE", "", "555");
            d.row(c, d.t + 720, "c4", "other" + d.n, "NONE", "ABANDON", "1", "1", "20");
        }
        TestApp.Browser b = ReportTestData.userWithKeys("USER PAYROLL");
        String[] search = d.search();   // the payroll search has no queue: the source and the period only
        String list = b.post("qm_payroll_report_calc.do", Arrays.copyOfRange(search, 2, search.length)).body();
        assertTrue(list.contains(d.agA.toLowerCase()) && list.contains(d.agB.toLowerCase()), list);
        assertTrue(b.get("qm_custom_report.do").body().contains("name=\"CODA_queuesIn\" value=\"\""));
        String ans = ReportTestData.text(b.post("qm_res_ans.do", d.search("CODA_queuesIn", "", "CODA_input", "" + d.queueId)).body());
        assertTrue(ans.contains("Calls offered 3 Calls taken 2 Calls lost 1"), ans);
    }
}
