/*
 * Each test writes its rows straight to the database through Api.exec and Api.qlog, with a per-run
 * suffix N in partitions, queues, codes and names. It then reads them back through QM.* calls.
 * rows() and one() flatten database rows and reply cells into "|"-joined strings, so one
 * comparison checks many fields. Reply blocks are lists of rows whose row 0 is a header, so data
 * starts at row 1. Each test also checks that a call fails for a user without the needed key, an
 * unknown user or a wrong password.
 */
package it.garlevan.app.queuemetrics.xmlrpc;

import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static it.garlevan.app.queuemetrics.xmlrpc.Api.call;
import static it.garlevan.app.queuemetrics.xmlrpc.Api.exec;
import static it.garlevan.app.queuemetrics.xmlrpc.Api.qlog;
import static it.garlevan.app.queuemetrics.xmlrpc.Api.status;
import static it.garlevan.app.queuemetrics.xmlrpc.Api.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The QM.* calls on rows written here: stats and realtime on queue_log, tasks, markers and
 * broadcast messages, an agent's queues and pause codes, QA reports and grading.
 */
public class XmlRpcServicesTest {

    static final String N = Long.toString(System.nanoTime() % 10000000L);

    /**
     * String.valueOf turns null into "null"; e.g. one("g1", 80) gives g1|80.
     */
    static String one(Object... s) {
        List<String> l = new ArrayList<>();
        for (Object o : s) {
            l.add(String.valueOf(o));
        }
        return String.join("|", l);
    }

    @Test
    void statsAndRealtimeOnQueueLogRows() throws Exception {
        String u = Api.user("xs", "ROBOT");
        String part = "S" + N, q = "q" + N, ag = "Agent/9" + N;
        int now = (int) (System.currentTimeMillis() / 1000);
        // The three c1 rows fall in the day queried below: it enters, connects 5 s later, and the
        // caller hangs up 100 s after entering.
        qlog(part, 1709632800, "c1", q, "NONE", "ENTERQUEUE", "", "5551234");
        qlog(part, 1709632805, "c1", q, ag, "CONNECT", "5");
        qlog(part, 1709632900, "c1", q, ag, "COMPLETECALLER", "5", "95", "1");
        // w1 only enters the queue, a minute before now, so realtime lists it as a call still
        // waiting.
        qlog(part, now - 60, "w1", q, "NONE", "ENTERQUEUE", "", "5559876");

        List<String> blocks = List.of("OutcomesDO.CallResByOutcome");
        // Arguments: queue, login, password, the sql: partition, the period start and end, two
        // empty arguments and the blocks wanted.
        Map<String, List<List<String>>> a = call("stats", q, u, "pw", "sql:" + part, "2024-03-05 00:00:00",
                "2024-03-05 23:59:59", "", "", new ArrayList<>(blocks));
        assertEquals("OK ", status(a));
        List<List<String>> ok = a.get("OutcomesDO.CallResByOutcome");
        // Header plus one outcome row, whose column 2 counts c1 as the only call.
        assertEquals(2, ok.size());
        assertEquals("1", ok.get(1).get(2), ok.toString());

        a = call("realtime", q, u, "pw", "sql:" + part, "", new ArrayList<>(List.of("RealTimeDO.RtCallsRaw")));
        assertEquals("OK ", status(a));
        assertTrue(a.get("RealTimeDO.RtCallsRaw").toString().contains("w1"), a.toString());

        String noRobot = Api.user("xs", "USER");
        // The same query by a user without ROBOT is refused.
        assertTrue(status(call("stats", q, noRobot, "pw", "sql:" + part, "2024-03-05 00:00:00", "2024-03-05 23:59:59",
                "", "", new ArrayList<>(blocks))).startsWith("ERR Missing key ROBOT"));
    }

    @Test
    void tasksMarkersAndBroadcasts() throws Exception {
        String u = Api.user("xt", "TASKS CALLMONITOR_ADDTAGS BRO_MSG");
        // The recipient is a user whose login starts with Agent/, created like any other user.
        String agent = Api.user("Agent/", "AGENT");
        Map<String, List<List<String>>> a = call("tskAddNote", u, "pw", "c-" + N, agent, "", "", "", "Call back please");
        assertEquals("OK ", status(a));
        // The new task id is in column 0 of row 1 of the tasks block.
        String id = a.get("tasks").get(1).get(0);
        // 100 is the note's task type; pFamily CALL and pID tie the note to the call id.
        assertEquals("100|" + agent + "|Call back please|CALL|c-" + N, rows("SELECT task_type, U.login, message, pFamily, pID"
                + " FROM qm_tasks T JOIN arch_users U ON U.user_id = T.to_user WHERE task_id = " + id));
        a = call("tskAddTraining", u, "pw", "c-" + N, agent, "", "", "", "7", "Course", "Survey", "Group", "", "2030-01-02 03:04:05");
        // The training task is type 102 and keeps its title and expiry as sent.
        assertEquals("102|Course|2030-01-02 03:04:05", rows("SELECT task_type, title, expires_on FROM qm_tasks WHERE task_id = "
                + a.get("tasks").get(1).get(0)));
        a = call("tskAddMeeting", u, "pw", "c-" + N, agent, "", "", "", "Review", "2030-01-02 10:00:00", "Boss", agent + "," + u, "30");
        // Two attendees are listed, and the tasks block has three rows.
        assertEquals(3, a.get("tasks").size());
        assertTrue(status(call("tskAddNote", u, "pw", "c", "Agent/nobody" + N, "", "", "", "x")).startsWith("ERR Unknown user"));

        a = call("insertRecordTag", u, "pw", "c-" + N + "@srv", agent, "", "", "", "1", "Angry caller");
        // The call id keeps its @srv part as sent.
        assertEquals("c-" + N + "@srv|Angry caller", rows("SELECT call_id, record_title FROM record_tags WHERE id = "
                + value(a.get("tag"), "Id")));

        a = call("broadcastMessage", u, "pw", "", "s1", "Hello", "Meeting at 5", "0", "q" + N);
        // The last argument, the queue, is stored as send_to.
        assertEquals("Hello|Meeting at 5|q" + N, rows("SELECT subject, message, send_to FROM broadcast_msg WHERE id = "
                + value(a.get("message"), "Id")));
        assertTrue(status(call("broadcastMessage", agent, "pw", "", "", "x", "y", "0", "")).startsWith("ERR Missing key BRO_MSG"));
    }

    @Test
    void queuesAndPauseCodesOfAnAgent() throws Exception {
        // The key PC plus N, new each run, is what unlocks pause code L below.
        String agent = Api.user("agent/", "AGENT PC" + N);
        exec("INSERT INTO agenti_noti (nome_agente) VALUES (?)", agent);
        // Main lists the agent as a member with m1|m2 as its composition; Spill lists the agent
        // only in spilloff_1.
        exec("INSERT INTO code_possibili (nome_coda, composizione_coda, agenti_membri, agenti_spilloff_1) VALUES"
                + " (?, ?, ?, ''), (?, ?, '', ?)", "Main" + N, "m1" + N + "|m2" + N, agent, "Spill" + N, "s" + N, agent);
        exec("INSERT INTO pause_codes (pcode, pcode_desc, read_key, isBillable, isPayable) VALUES (?, 'Lunch', ?, 1, 0),"
                + " (?, 'Secret', 'NOSUCHKEY', 0, 0)", "L" + N, "PC" + N, "X" + N);

        Map<String, List<List<String>>> a = call("getQueuesForAgent", agent, ",", "");
        // The composition's | is replaced by the , passed as separator; Main comes back at level 0
        // as a member and Spill at level 1 from spilloff_1.
        assertEquals("[[Agent, Queue, Name, Level], [" + agent + ", m1" + N + ",m2" + N + ", Main" + N + ", 0], [" + agent
                + ", s" + N + ", Spill" + N + ", 1]]", a.get("QueuesForAgent").toString());
        // With 1 as the third argument, only one queue row follows the header.
        assertEquals(2, call("getQueuesForAgent", agent, "", "1").get("QueuesForAgent").size());
        String codes = call("getPauseCodesForAgent", agent, "", "").get("PauseCodesForAgent").toString();
        // Code L, readable with the agent's key, appears with type BNP; X needs NOSUCHKEY, which
        // the agent lacks, so it is left out.
        assertTrue(codes.startsWith("[[Agent, Code, Description, Type], [") && codes.contains("[" + agent + ", L" + N + ", Lunch, BNP]")
                && !codes.contains("X" + N), codes);
        assertTrue(status(call("getQueuesForAgent", "Agent/unknown" + N, "", "")).startsWith("ERR Unknown agent"));

        it.garlevan.app.queuemetrics.TestApp.Browser b = new it.garlevan.app.queuemetrics.TestApp.Browser();
        // The .do pages are read by a logged-in ROBOT user and answer plain lines with | between
        // fields.
        b.post("qm_start2.do", "AUTH_logon", Api.user("xr", "ROBOT"), "AUTH_password", "pw");
        assertTrue(b.get("PauseCodesForAgent.do?Agent_Name=" + agent).body().contains(agent + "|L" + N + "|Lunch|BNP\n"));
        assertTrue(b.get("QueuesForAgent.do?Agent_Name=" + agent).body().contains("|Spill" + N + "|1"));
    }

    @Test
    void qaReportsAndGrading() throws Exception {
        String u = Api.user("xq", "QA_REPORT QA_TRACK");
        String item = "I" + N, form = "F" + N;
        exec("INSERT INTO qa_forms_items (item_code, item_desc, weight) VALUES (?, 'Politeness', 1)", item);
        // One form with one section holding one item of weight 1.
        exec("INSERT INTO qa_forms (nome_form, section_1, section_1_len, item_1) VALUES (?, 'S', 1, ?)", form, item);
        // Two grades of that form for agent/1 on q1: g1 scores 80 with item value 8, and g2 scores
        // 60 with 6; both timestamps lie inside the window queried below.
        exec("INSERT INTO qa_data (call_id, call_tst, call_agent, call_queue, form_id, score_1, sectionweight_1, itemval_1)"
                + " SELECT ?, 1709636400, 'agent/1', 'q1', form_id, 80, 1, 8 FROM qa_forms WHERE nome_form = ?", "g1-" + N, form);
        exec("INSERT INTO qa_data (call_id, call_tst, call_agent, call_queue, form_id, score_1, sectionweight_1, itemval_1)"
                + " SELECT ?, 1709636500, 'agent/1', 'q1', form_id, 60, 1, 6 FROM qa_forms WHERE nome_form = ?", "g2-" + N, form);
        String userfield = u + ":pw";
        String day = "1709596800";   // 2024-03-05 00:00 UTC

        Map<String, List<List<String>>> a = call("qareport", userfield, day, "1709600000", "1709700000", "q1", "", "", form,
                new ArrayList<>());
        assertEquals("OK ", status(a));
        // Header plus the two graded calls; row 1 is g1, with call id, agent, form and score in
        // columns 1, 3, 5 and 6.
        assertEquals(3, a.get("QaReport").size());
        assertEquals("g1-" + N + "|agent/1|" + form + "|80.00", one(a.get("QaReport").get(1).get(1), a.get("QaReport").get(1).get(3),
                a.get("QaReport").get(1).get(5), a.get("QaReport").get(1).get(6)));
        // Two calls averaging (80 + 60) / 2 = 70.00, followed by 60.00 and 80.00.
        assertEquals("[" + form + ", agent/1, 2, 70.00, 60.00, 80.00]", call("qaformsummary", userfield, day, "1709600000",
                "1709700000", "", "agent/1", "", form, new ArrayList<>()).get("QaFormSummary").get(1).toString());
        // The item's two values, 8 and 6, average 7.00.
        assertEquals("[" + form + ", " + item + ", Politeness, 2, 7.00]", call("qaformreport", userfield, day, "1709600000",
                "1709700000", "", "", "", form, new ArrayList<>()).get("QaFormReport").get(1).toString());
        // Queue q2 has no graded call, which leaves only the header.
        assertEquals(1, call("qareport", userfield, day, "1709600000", "1709700000", "q2", "", "", form,
                new ArrayList<>()).get("QaReport").size());
        // A wrong password ends in ERR.
        assertTrue(status(call("qareport", u + ":bad", day, "", "", "", "", "", form, new ArrayList<>())).startsWith("ERR"));

        a = call("qaformgrading", userfield, day, "1709640000", "", "q1", "agent/1", "", form,
                new java.util.HashMap<>(Map.of(item, "9")), new ArrayList<>(List.of("g3-" + N, "g1-" + N)), new ArrayList<>());
        // g3 is new and gets stored; g1 already has a grade and is refused as already present.
        assertEquals("OK", a.get("QaFormGrading").get(1).get(1));
        assertTrue(a.get("QaFormGrading").get(2).get(1).contains("already present"), a.toString());
        // The stored row takes the item value from the map and call_tst from the third argument.
        assertEquals("9|1709640000", rows("SELECT itemval_1, call_tst FROM qa_data WHERE call_id = 'g3-" + N + "'"));
    }

    /**
     * Joins every column of every row with |, row after row; e.g. one row 100, login, text gives
     * 100|login|text, and no rows give an empty string.
     */
    public static String rows(String sql) throws Exception {
        try (Connection c = DriverManager.getConnection(it.garlevan.app.queuemetrics.TestApp.JDBC_URI);
             Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            List<String> l = new ArrayList<>();
            while (rs.next()) {
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    l.add(rs.getString(i));
                }
            }
            return String.join("|", l);
        }
    }
}
