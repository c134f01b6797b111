/*
 * Runs AnalisiRealtime.runRealtimeReport directly on a JDBC connection and reads the tables and
 * values it leaves in the LContext. The @BeforeAll step writes a queue definition in
 * code_possibili and a short call history in queue_log once for the class. That history sits under
 * a partition unique to the run, with every time relative to NOW. The run helper points CODA_file
 * at that partition and adds the keys each test passes. The tests check the call, agent, per-queue
 * and per-agent tables, the members-only and agent filters, and the refusal of a missing or
 * unknown queue. They also cover EspressioneAlgebrica threshold parsing.
 */
package it.garlevan.app.queuemetrics.liveData;

import it.garlevan.app.queuemetrics.TestApp;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The realtime engine on queue_log rows of the last minutes: the calls waiting and in progress,
 * the agents logged on, and the tables built on them; the members-only and agent filters; the
 * alarm thresholds.
 */
class AnalisiRealtimeTest {

    /**
     * A run-specific suffix keeps partition, queue and agent names apart from other runs; e.g. a
     * counter of 1234567890123 gives N "67890123", PART "RT67890123" and AG_A "agent/767890123".
     */
    static final String N = Long.toString(System.nanoTime() % 100000000L);
    static final String PART = "RT" + N;
    static final String AG_A = "agent/7" + N, AG_B = "agent/8" + N;
    /**
     * Taken once in seconds, so every row time and every expected time refer to the same instant.
     */
    static final int NOW = (int) (System.currentTimeMillis() / 1000);
    static int queueId;

    /** A and B join q1 15 min ago, B pauses; c0 was taken by A and is over, c1 talks to A, c2 waits. */
    @BeforeAll
    static void rows() throws Exception {
        TestApp.base();
        try (Connection c = conn(); Statement st = c.createStatement()) {
            // Only AG_A is listed as member agent, which the members-only filter relies on; the
            // generated id is what CODA_input later selects.
            st.execute("INSERT INTO code_possibili (nome_coda, composizione_coda, agenti_membri, q_direction)"
                    + " VALUES ('RT" + N + "', 'q1', '" + AG_A + "', 'inbound')", Statement.RETURN_GENERATED_KEYS);
            try (ResultSet rs = st.getGeneratedKeys()) {
                rs.next();
                queueId = rs.getInt(1);
            }
            // c0 closes at NOW - 700, so only c1, connected at NOW - 290, and c2, entered at NOW -
            // 60, are still open at NOW.
            row(c, NOW - 900, "m1", "q1", AG_A, "ADDMEMBER");
            row(c, NOW - 900, "m2", "q1", AG_B, "ADDMEMBER");
            row(c, NOW - 850, "p1", "q1", AG_B, "PAUSE");
            row(c, NOW - 800, "c0", "q1", "NONE", "ENTERQUEUE", "", "111");
            row(c, NOW - 795, "c0", "q1", AG_A, "CONNECT", "5");
            // The 95 in data2 is the figure REALTIME_aggByQueue later reports for this single
            // completed call.
            row(c, NOW - 700, "c0", "q1", AG_A, "COMPLETECALLER", "5", "95", "1");
            row(c, NOW - 300, "c1", "q1", "NONE", "ENTERQUEUE", "", "222");
            row(c, NOW - 290, "c1", "q1", AG_A, "CONNECT", "10");
            row(c, NOW - 60, "c2", "q1", "NONE", "ENTERQUEUE", "", "333");
        }
    }

    @Test
    void waitingAndOngoingCallsAndLoggedOnAgents() throws Exception {
        // The queue is chosen by its code_possibili id.
        LContext ctx = run("CODA_input", "" + queueId);

        LTable calls = ctx.getLt("REALTIME_calls");
        // Row 0 is c1 talking with AG_A and row 1 is c2 waiting with an empty agent column;
        // columns 1, 4 and 5 hold call id, state and agent.
        assertEquals("c1 talk " + AG_A + "|c2 wait ", calls.getS(0, 1) + " " + calls.getS(0, 4) + " " + calls.getS(0, 5)
                + "|" + calls.getS(1, 1) + " " + calls.getS(1, 4) + " " + calls.getS(1, 5));

        LTable ag = ctx.getLt("REALTIME_callbackAgents_extended");
        // Column 4 is 0 for A and 1 for the paused B; column 21 holds A's CONNECT time NOW - 290
        // and B's PAUSE time NOW - 850.
        assertEquals(AG_A + " 0 " + (NOW - 290) + "|" + AG_B + " 1 " + (NOW - 850),
                ag.getS(0, 1) + " " + ag.getI(0, 4) + " " + ag.getI(0, 21) + "|" + ag.getS(1, 1) + " " + ag.getI(1, 4)
                        + " " + ag.getI(1, 21));
        assertEquals(2, ctx.getLt("REALTIME_callbackAgents").numRows());

        LTable q = ctx.getLt("MGR_REALTIME_queues");   // agents, free, pause, talking, waiting
        // Two agents, none free since A talks and B pauses, one talking call c1 and one waiting
        // call c2 give 2 0 1 1 1.
        assertEquals("q1 2 0 1 1 1", q.getS(0, 1) + " " + q.getI(0, 3) + " " + q.getI(0, 4) + " " + q.getI(0, 5) + " "
                + q.getI(0, 6) + " " + q.getI(0, 9));
        LTable byQueue = ctx.getLt("REALTIME_aggByQueue");
        // The 1 and the 95 both come from c0, the only completed call.
        assertEquals("q1 1 95", byQueue.getS(0, 0) + " " + byQueue.getI(0, 17) + " " + byQueue.getI(0, 2));
        LTable byAgent = ctx.getLt("REALTIME_agentandoutcomes");
        // A has one entry, with its current call's CONNECT time NOW - 290.
        assertEquals(AG_A + " 1 " + (NOW - 290), byAgent.getS(0, 0) + " " + byAgent.getI(0, 17) + " " + byAgent.getI(0, 31));
        assertEquals("q1", ctx.getS("REALTIME_codeIncluse"));
        assertEquals("inbound", ctx.getLt("REALTIME_datiCode").getS(0, 3));
        // CODA_ltOK is kept only when AGAW_keep_ltOk is given, as the next test shows.
        assertFalse(ctx.defined("CODA_ltOK"));
    }

    @Test
    void membersOnlyAndAgentFilters() throws Exception {
        // Members-only leaves AG_A, the single agent in agenti_membri; AGAW_keep_ltOk keeps
        // CODA_ltOK with its one row.
        LContext ctx = run("CODA_input", "" + queueId, "REALTIME_toggle_memberagentsonly", "1", "AGAW_keep_ltOk", "1");
        assertEquals(AG_A, String.join(",", ctx.getLt("REALTIME_callbackAgents").getColumnS(1)));
        assertEquals(1, ctx.getLt("CODA_ltOK").numRows());

        // Choosing by composition q1 and filtering on AG_B drops c1, which belongs to A, leaving
        // the waiting c2 and only B.
        ctx = run("CODA_queuesIn", "q1", "CODA_F_agenteFiltro", AG_B);
        assertEquals("c2", String.join(",", ctx.getLt("REALTIME_calls").getColumnS(1)));
        assertEquals(AG_B, String.join(",", ctx.getLt("REALTIME_callbackAgents").getColumnS(1)));
    }

    @Test
    void aQueueIsNeeded() {
        // Neither an empty queue list nor an id with no code_possibili row yields a queue, so both
        // raise UserException.
        assertThrows(UserException.class, () -> run("CODA_queuesIn", ""));
        assertThrows(UserException.class, () -> run("CODA_input", "999999999"));
    }

    @Test
    void thresholds() throws TechException {
        EspressioneAlgebrica e = new EspressioneAlgebrica();
        e.impostaEspr("30", 0);                 // a number alone: from 30 up
        assertTrue(e.withVal(30) && !e.withVal(29));
        e.impostaEspr("0", 0);                  // 0: not set
        assertFalse(e.withVal(0));
        e.impostaEspr("< -1.5", 0);
        assertTrue(e.withVal(-2) && !e.withVal(-1.5));
        e.impostaEspr("<>4", 0);
        assertTrue(e.withVal(3) && !e.withVal(4));
        // The same kind of expression accepted with 0 as second argument is refused with 10.
        assertThrows(TechException.class, () -> e.impostaEspr("> 20", 10));
        assertFalse(e.withVal(30));             // a refused expression leaves none
        // Text that is no comparison is refused as well.
        assertThrows(TechException.class, () -> e.impostaEspr("about 3", 0));
    }

    // -- helpers

    static Connection conn() throws Exception {
        return DriverManager.getConnection(TestApp.DB_URL, TestApp.DB_USER, TestApp.DB_PASSWORD);
    }

    /** The realtime page on the test partition, from two hours ago, with the given keys. */
    static LContext run(String... kv) throws Exception {
        LContext ctx = new LContext();
        // The "sql:" prefix plus PART makes the engine read this run's queue_log rows; keys come
        // as name/value pairs, so kv must have even length or the loop indexes past its end.
        ctx.putS("CODA_file", "sql:" + PART);
        for (int i = 0; i < kv.length; i += 2) {
            ctx.putS(kv[i], kv[i + 1]);
        }
        try (Connection c = conn()) {
            // Each call gets a new connection, closed once the report has filled ctx.
            AnalisiRealtime.runRealtimeReport(ctx, c, null, null, LProperties.setup("realtime.startHour=s2"));
        }
        return ctx;
    }

    /**
     * Inserts one queue_log row under PART; data values fill data1 to data3 in order, missing ones
     * become empty strings and any beyond three are ignored, e.g. ("", "111") gives data1 "",
     * data2 "111" and data3 "".
     */
    static void row(Connection c, int tst, String callId, String queue, String agent, String verb, String... data)
            throws Exception {
        try (PreparedStatement ps = c.prepareStatement("INSERT INTO queue_log (`partition`, time_id, call_id, queue,"
                + " agent, verb, data1, data2, data3) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
            ps.setString(1, PART);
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
