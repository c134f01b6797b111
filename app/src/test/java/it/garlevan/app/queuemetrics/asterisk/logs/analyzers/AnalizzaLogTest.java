/*
 * Tests of the queue_log analyser, end to end. run writes pipe-separated lines to a temp file,
 * loads them into an AnalizzaLog and returns it, and each test then reads the result tables
 * (answered, lost, IVR-only, agent sessions, realtime) by column index. Agent names come back
 * lower-cased, e.g. Agent/101 as agent/101. The database test first calls TestApp.base() so that
 * the schema exists. It then writes queue_log rows under a partition of its own and reads them
 * back through the singleton RAM cache before analysing them. TimePeriod overlap rules are checked
 * on their own.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers;

import ch.garlevan.app.queuemetrics.reports.settings.QlogParserSettings;
import it.garlevan.app.queuemetrics.TestApp;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.QlogSingletonHandler;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.TimePeriod;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtCallsOK;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.Pauses;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The queue_log analyser rebuilds calls, agent sessions and pauses from a
 * queue_log file or from the rows of the database table kept in the RAM cache.
 */
class AnalizzaLogTest {

    /** Analyses the lines (epoch|callid|queue|agent|verb|data1..5); tstClose > 0 closes what is open then. */
    static AnalizzaLog run(AnalizzaLog al, int tstClose, String... lines) throws Exception {
        // Each call gets its own temp file, so tests never share input; the file is removed when
        // the JVM exits.
        File f = File.createTempFile("qlog", ".log");
        f.deleteOnExit();
        Files.write(f.toPath(), Arrays.asList(lines));
        al.init(f.getPath(), "", null, null);
        // The end of the analysed range, set well past every timestamp these tests use (the
        // highest is 4101).
        al.setDataFinale(100000);
        // With tstClose at 0 nothing is forced shut, so calls and sessions still open at the last
        // line stay open.
        al.loadLogInfo(tstClose);
        return al;
    }

    @Test
    void callsSessionsPausesAndInfoRecordsFromAFile() throws Exception {
        // Closing at 1700 ends what is still open then: call c5 and the sessions of agent/102 and
        // the rest.
        AnalizzaLog al = run(new AnalizzaLog(), 1700,
                "900|NONE|NONE|Agent/101|AGENTLOGIN|SIP/200",
                "950|NONE|NONE|Agent/101|PAUSEALL|lunch",
                "980|NONE|NONE|Agent/101|UNPAUSEALL",
                "995|c1|NONE|NONE|INFO|IVRSTART|5551234|main",
                "1000|c1|NONE|NONE|DID|800123",
                "1002|c1|NONE|NONE|INFO|IVRDIGIT|1|main",
                "1003|c1|q1|NONE|ENTERQUEUE||5551234",
                "1009|c1|q1|Agent/102|RINGNOANSWER|4000",
                "1010|c1|q1|Agent/101|CONNECT|7|c1.2|1",
                "1070|c1|q1|Agent/101|COMPLETECALLER|7|60|1",
                "1100|c1|NONE|Agent/101|CALLSTATUS|SALE",
                "1200|c2|q1|NONE|ENTERQUEUE||5559999",
                "1230|c2|q1|NONE|ABANDON|1|1|30",
                "1300|c3|q1|NONE|EXITWITHTIMEOUT|2|2|45",
                "1400|c4|NONE|NONE|INFO|IVRSTART|5550000|main",
                "1410|c4|NONE|NONE|INFO|IVRGOAL|voicemail",
                "1500|NONE|NONE|Agent/101|AGENTLOGOFF|SIP/200|600",
                "1600|c5|q1|NONE|ENTERQUEUE||5557777");

        // answered: wait, talk, reason C, IVR path, DNIS, start in the IVR, outcome set after the end
        LTable ok = al.getChiamateOK();
        assertEquals(1, ok.numRows());
        // Columns 0, 1, 3, 4, 5, 6, 12, 16, 17, 25 and 10 of c1. Wait 7 and talk 60 come from
        // COMPLETECALLER, reason C marks a close by the caller, and the outcome sale comes from
        // CALLSTATUS at 1100, after the call ended at 1070. DNIS 800123 comes from DID, IVR path 1
        // from IVRDIGIT, and start 995 from IVRSTART, before ENTERQUEUE.
        assertEquals("c1|5551234|7|60|C|agent/101|sale|800123|1|995|2",
                String.join("|", ok.getS(0, 0), ok.getS(0, 1), ok.getS(0, 3), ok.getS(0, 4), ok.getS(0, 5), ok.getS(0, 6),
                        ok.getS(0, 12), ok.getS(0, 16), ok.getS(0, 17), ok.getS(0, 25), ok.getS(0, 10)));
        // The RINGNOANSWER of Agent/102 at 1009 stays on the answered call as a lost attempt.
        assertTrue(((LtCallsOK) ok).getArrayList().get(0).hasLostAttemptFor("agent/102"));

        // lost: abandoned; timed out with no ENTERQUEUE seen (made from its wait); still waiting at the close
        LTable ko = al.getChiamateKO();
        assertEquals(3, ko.numRows());
        // Lost calls in log order. c2 is abandoned (A) after 30 s. c3 timed out (T) after 45 s and
        // has caller * because no ENTERQUEUE was seen. c5 is still queued (Q) at the close and
        // gets wait 100 = 1700 - 1600.
        assertEquals("c2 A 30 5559999|c3 T 45 *|c5 Q 100 5557777", ko.getS(0, 0) + " " + ko.getS(0, 3) + " " + ko.getI(0, 5)
                + " " + ko.getS(0, 1) + "|" + ko.getS(1, 0) + " " + ko.getS(1, 3) + " " + ko.getI(1, 5) + " " + ko.getS(1, 1)
                + "|" + ko.getS(2, 0) + " " + ko.getS(2, 3) + " " + ko.getI(2, 5) + " " + ko.getS(2, 1));
        // Column 7 of c3 is worked back from its exit and wait: 1300 - 45 = 1255.
        assertEquals(1255, ko.getI(1, 7));

        // IVR only
        LTable ir = al.getInfoRecords();
        assertEquals(1, ir.numRows());
        // c4 never entered a queue, so it lands among the info records, with its IVRGOAL voicemail
        // in column 7.
        assertEquals("c4 5550000 voicemail", ir.getS(0, 0) + " " + ir.getS(0, 1) + " " + ir.getS(0, 7));

        // sessions: the logged-on agent with his pause; the rung agent logged on implicitly from the ring start
        LTable ag = al.getAgenti();
        assertEquals(2, ag.numRows());
        // agent/101 runs from AGENTLOGIN at 900 to AGENTLOGOFF at 1500; column 6 holds 30 = 980 -
        // 950, the time between PAUSEALL and UNPAUSEALL.
        assertEquals("agent/101 900 1500 30 1", ag.getS(0, 0) + " " + ag.getI(0, 1) + " " + ag.getI(0, 2) + " "
                + ag.getI(0, 6) + " " + ag.getI(0, 7));
        // Column 9 holds the session's Pauses object, whose table keeps the pause reason in column
        // 2.
        assertEquals("lunch", ((Pauses) ag.getObject(0, 9)).getPausesTable().getS(0, 2));
        // agent/102 never logged in. His session starts at 1005 = 1009 minus the 4000 ms ring of
        // RINGNOANSWER, and it ends at the close at 1700.
        assertEquals("agent/102 1005 1700", ag.getS(1, 0) + " " + ag.getI(1, 1) + " " + ag.getI(1, 2));
    }

    @Test
    void realtimeShowsOpenCallsButNotAnomalousOnes() throws Exception {
        AnalizzaLog al = run(new AnalizzaLog(), 0,
                "2000|r1|q1|NONE|ENTERQUEUE||111",
                "2005|r1|q1|Agent/101|AGENTATTEMPT",
                "2100|r2|q1|NONE|ENTERQUEUE||222",
                "2110|r2|q1|Agent/103|CONNECT|10||");
        // Current time 2150: r1 has waited 150 s since 2000, and r2 entered at 2100, 50 s ago.
        al.setTstCorrente(2150);
        al.setAnomalousLimits(200, 3600);
        LTable rt = al.getRealTime();
        // r1 is waiting, with the agent it rang in column 7; r2 is talking, with its agent in
        // column 5.
        assertEquals("r1 wait agent/101|r2 talk agent/103", rt.getS(0, 1) + " " + rt.getS(0, 4) + " " + rt.getS(0, 7)
                + "|" + rt.getS(1, 1) + " " + rt.getS(1, 4) + " " + rt.getS(1, 5));
        // Calls still open appear only in the realtime table, never among answered or lost ones.
        assertEquals(0, al.getChiamateOK().numRows() + al.getChiamateKO().numRows());

        // With 100 as the first limit, r1's 150 s counts as anomalous and r1 drops out; r2 stays.
        al.setAnomalousLimits(100, 3600);
        rt = al.getRealTime();
        assertEquals(1, rt.numRows());
        assertEquals("r2", rt.getS(0, 1));
    }

    @Test
    void hotdeskAndAliasesRewriteAgents() throws Exception {
        AnalizzaLog al = new AnalizzaLog();
        // One alias row: SIP/400 in column 1 maps to Agent/106 in column 0.
        LTable aliases = new LTable();
        aliases.putS(0, 0, "Agent/106");
        aliases.putS(0, 1, "SIP/400");
        al.setAliases(aliases);
        // HOTDESK binds SIP/300 to Agent/105, so the channel SIP/300-0000abcd, which carries a
        // suffix, resolves to him.
        run(al, 3200,
                "3000|NONE|NONE|Agent/105|HOTDESK|SIP/300",
                "3010|h1|q1|NONE|ENTERQUEUE||333",
                "3020|h1|q1|SIP/300-0000abcd|CONNECT|10||",
                "3080|h1|q1|SIP/300-0000abcd|COMPLETEAGENT|10|60|1",
                "3100|h2|q1|NONE|ENTERQUEUE||444",
                "3105|h2|q1|SIP/400|CONNECT|5||",
                "3130|h2|q1|SIP/400|COMPLETECALLER|5|25|1");
        LTable ok = al.getChiamateOK();
        // h1 goes to the hot-desked agent/105 with reason A (COMPLETEAGENT); h2 on SIP/400 goes
        // through the alias to agent/106 with reason C.
        assertEquals("agent/105 A|agent/106 C", ok.getS(0, 6) + " " + ok.getS(0, 5) + "|" + ok.getS(1, 6) + " " + ok.getS(1, 5));
        assertEquals(List.of("sip/300"), al.currentAliasesForUser("agent/105"));
        LTable ag = al.getAgenti();
        int r = ag.find(0, "agent/105");
        // The session of agent/105 starts at his first CONNECT (3020), not at the HOTDESK (3000),
        // ends at the close at 3200, and shows sip/300 in column 4.
        assertEquals("3020 3200 sip/300", ag.getI(r, 1) + " " + ag.getI(r, 2) + " " + ag.getS(r, 4));
    }

    @Test
    void aRepeatedClosureIsDroppedOnlyWhenAsked() throws Exception {
        String[] lines = {
                "4000|d1|q1|NONE|ENTERQUEUE||1",
                "4010|d1|q1|Agent/101|CONNECT|10||",
                "4100|d1|q1|Agent/101|COMPLETEAGENT|10|90|1",
                "4101|d1|q1|Agent/101|COMPLETECALLER|10|91|1"};
        // By default COMPLETEAGENT and COMPLETECALLER on the same call each give an answered row.
        assertEquals(2, run(new AnalizzaLog(), 0, lines).getChiamateOK().numRows());
        AnalizzaLog al = new AnalizzaLog();
        al.setRemoveDoubleClosure(true);
        LTable ok = run(al, 0, lines).getChiamateOK();
        assertEquals(1, ok.numRows());
        // With double closures removed only the first one is kept: COMPLETEAGENT, talk 90.
        assertEquals("A 90", ok.getS(0, 5) + " " + ok.getI(0, 4));
    }

    @Test
    void timePeriodsOverlapOnlyOnCommonSeconds() {
        // Extended from zero to 100 and then 90, so it covers the seconds 90 to 100.
        TimePeriod tp = TimePeriod.zero().extend(100).extend(90);
        // 5 counts the common seconds 96 to 100, both ends included; with none in common, a null
        // period or an empty one the result is -1.
        assertEquals(5, tp.overlaps(TimePeriod.build(96, 200)));
        assertEquals(-1, tp.overlaps(TimePeriod.build(101, 200)));
        assertEquals(-1, tp.overlaps(null));
        assertEquals(-1, TimePeriod.zero().overlaps(tp));
    }

    @Test
    void databaseRowsThroughTheRamCache() throws Exception {
        // Starts the app once, so that the schema built by the updater chain exists.
        TestApp.base();
        // A fresh partition per run keeps rows from earlier runs and earlier cache entries out of
        // the counts.
        String part = "H" + (System.nanoTime() % 100000000L);
        // Ten minutes in the past, so every row sits before the current time.
        int t = (int) (System.currentTimeMillis() / 1000) - 600;
        try (Connection c = DriverManager.getConnection(TestApp.DB_URL, TestApp.DB_USER, TestApp.DB_PASSWORD)) {
            insert(c, part, t - 1800, "NONE", "NONE", "Agent/107", "HOTDESK", "SIP/500", "");
            insert(c, part, t - 1700, "x0", "q1", "NONE", "ENTERQUEUE", "", "9");
            insert(c, part, t, "x1", "q1", "NONE", "ENTERQUEUE", "", "123");
            insert(c, part, t + 10, "x1", "q1", "SIP/500", "CONNECT", "10", "");
            insert(c, part, t + 70, "x1", "q1", "SIP/500", "COMPLETEAGENT", "10", "60");

            // preset 2: the queue_log table with no second sort column; look-back 1 hour
            QlogParserSettings qps = QlogParserSettings.fromProps(LProperties.setup("default.hotdesking=1",
                    "qlogtable.2.incr=", "realtime.max_bytes_agent=86400"));
            QlogSingletonHandler h = QlogSingletonHandler.getInstance();
            // Preset 2, range t to t+1000. From the hour before t only the HOTDESK row is
            // returned; x0's ENTERQUEUE at t-1700 is left out.
            List<RigaLog> rows = h.fetchData(part, "2", t, t + 1000, qps, c);
            // of the look-back only the HOTDESK row comes
            assertEquals("hotdesk enterqueue connect completeagent", verbs(rows));
            AnalizzaLog al = new AnalizzaLog();
            // The start reaches back an hour, so the HOTDESK row at t-1800 is inside the analysed
            // range.
            al.setDataIniziale(t - 3600);
            al.setDataFinale(t + 1000);
            al.loadLogInfo_fromRows(rows, 0);
            LTable ok = al.getChiamateOK();
            // x1 is credited to agent/107 because SIP/500 was hot-desked to him, with wait 10 and
            // talk 60.
            assertEquals("x1 agent/107 10 60", ok.getS(0, 0) + " " + ok.getS(0, 6) + " " + ok.getI(0, 3) + " " + ok.getI(0, 4));

            // a later fetch brings in the new rows, from the cache's last second on
            insert(c, part, t + 100, "x2", "q1", "NONE", "ENTERQUEUE", "", "456");
            insert(c, part, t + 130, "x2", "q1", "NONE", "ABANDON", "1", "1", "30");
            // The same range fetched again now ends with the two new rows.
            assertEquals("hotdesk enterqueue connect completeagent enterqueue abandon", verbs(h.fetchData(part, "2", t, t + 1000, qps, c)));
            // From t+120 only the HOTDESK from the look-back and the ABANDON at t+130 come back.
            assertEquals("hotdesk abandon", verbs(h.fetchData(part, "2", t + 120, t + 1000, qps, c)));

            // The partition's cached coverage includes second t; reset drops it and the coverage
            // turns null.
            assertTrue(h.getLockedCacheCoverage(part).overlaps(TimePeriod.build(t, t + 1)) > -1);
            h.reset(part);
            assertNull(h.getLockedCacheCoverage(part));
        }
    }

    /**
     * Joins the verbs with spaces; the expected strings show getVerb returns them in lower case.
     */
    private static String verbs(List<RigaLog> rows) {
        StringBuilder sb = new StringBuilder();
        for (RigaLog r : rows) {
            sb.append(sb.length() == 0 ? "" : " ").append(r.getVerb());
        }
        return sb.toString();
    }

    /**
     * Always fills data1 to data3; missing values become "" and any past the third are ignored.
     */
    private static void insert(Connection c, String part, int tst, String callId, String queue, String agent, String verb,
                               String... data) throws Exception {
        // partition is back-quoted because it is a reserved word in MySQL and MariaDB.
        try (PreparedStatement ps = c.prepareStatement("INSERT INTO queue_log (`partition`, time_id, call_id, queue, agent, verb,"
                + " data1, data2, data3) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
            ps.setString(1, part);
            ps.setInt(2, tst);
            ps.setString(3, callId);
            ps.setString(4, queue);
            ps.setString(5, agent);
            ps.setString(6, verb);
            for (int i = 0; i < 3; i++) {
                ps.setString(7 + i, i < data.length ? data[i] : "");
            }
            ps.execute();
        }
    }
}
