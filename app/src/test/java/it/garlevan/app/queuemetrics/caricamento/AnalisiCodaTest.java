/*
 * Runs the queue report loader over queue_log rows written for this class into a partition of its
 * own, and runs the log parser and rewriters over a small log file. rows() runs once first: it
 * adds two known agents in two groups and a queue made of q1 and q2, resets the alias cache, and
 * writes calls before, inside and after the hour 10:00-11:00. Each test builds a context with
 * search(), passes it to run(), and reads the result tables and keys back from the same context.
 * Names, partition and group ids carry a clock suffix so they differ between runs of the shared
 * database.
 */
package it.garlevan.app.queuemetrics.caricamento;

import ch.garlevan.app.queuemetrics.reports.QlogResult;
import ch.garlevan.app.queuemetrics.reports.ReportEngine;
import ch.garlevan.app.queuemetrics.reports.rewriters.AnalyzingRewriter;
import ch.garlevan.app.queuemetrics.reports.rewriters.NumberHidingRewriter;
import it.garlevan.app.queuemetrics.TestApp;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.AnalizzaLog;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.AliasCache;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.UserException;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The report loader (caricaCodaFast through AnalisiCoda.runDataAnalysis) on queue_log rows of
 * the test database, and the report-engine glue (ReportEngine, QlogRewriter).
 */
class AnalisiCodaTest {

    /**
     * N is reused in the partition, agent names, alias and queue name, so rows and agents of one
     * run belong together.
     */
    static final String N = Long.toString(System.nanoTime() % 100000000L);
    static final String PART = "R" + N;
    static final String AG_A = "Agent/7" + N, AG_B = "Agent/8" + N;
    /**
     * GROUP_B is always GROUP_A + 1, so each agent sits alone in its group.
     */
    static final int GROUP_A = 1000000 + (int) (System.nanoTime() % 1000000), GROUP_B = GROUP_A + 1;
    static int queueId;

    /** Around 10:00-11:00: c1 (q1, answered by the alias of A), c2 (q1, abandoned), c3 (q2, B),
     * c4 (q1, rang B, still waiting at 11:00); x0 before and c5 after the period. */
    @BeforeAll
    static void rows() throws Exception {
        TestApp.base();
        // Epoch seconds of 10:00 in the JVM's zone, matching the date strings search() uses. The
        // period is t to t + 3600, so x0 (t - 600 to t - 400) falls before it and c5 (t + 3700)
        // after it.
        int t = (int) (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-03-05 10:00:00").getTime() / 1000);
        try (Connection c = conn(); Statement st = c.createStatement()) {
            // Agent A gets the alias SIP/9N, so c1 taken on that channel counts for A; agent B has
            // none.
            st.execute("INSERT INTO agenti_noti (nome_agente, group_by, aliases) VALUES ('" + AG_A + "', " + GROUP_A
                    + ", 'SIP/9" + N + "'), ('" + AG_B + "', " + GROUP_B + ", '')");
            // The generated key of the new queue is what CODA_input is given in
            // queueByIdAgentGroupsAndFilterString.
            st.execute("INSERT INTO code_possibili (nome_coda, composizione_coda) VALUES ('T" + N + "', 'q1|q2')",
                    Statement.RETURN_GENERATED_KEYS);
            try (ResultSet rs = st.getGeneratedKeys()) {
                rs.next();
                queueId = rs.getInt(1);
            }
            // Aliases are cached, so the new alias is seen only after this reset.
            AliasCache.getInstance().reset();   // as the agent editor does
            row(c, t - 600, "x0", "q1", "NONE", "ENTERQUEUE", "", "111");
            row(c, t - 500, "x0", "q1", AG_A, "CONNECT", "10");
            row(c, t - 400, "x0", "q1", AG_A, "COMPLETECALLER", "10", "90", "1");
            row(c, t + 100, "c1", "q1", "NONE", "ENTERQUEUE", "", "222");
            row(c, t + 105, "c1", "q1", "SIP/9" + N + "-0001", "CONNECT", "5");
            row(c, t + 200, "c1", "q1", "SIP/9" + N + "-0001", "COMPLETEAGENT", "5", "95", "1");
            row(c, t + 300, "c2", "q1", "NONE", "ENTERQUEUE", "", "333");
            row(c, t + 330, "c2", "q1", "NONE", "ABANDON", "1", "1", "30");
            row(c, t + 400, "c3", "q2", "NONE", "ENTERQUEUE", "", "444");
            row(c, t + 405, "c3", "q2", AG_B, "CONNECT", "5");
            row(c, t + 500, "c3", "q2", AG_B, "COMPLETECALLER", "5", "95", "1");
            row(c, t + 3000, "c4", "q1", "NONE", "ENTERQUEUE", "", "555");
            // c4 only rang B and was never answered, so it is still waiting when the period ends.
            row(c, t + 3010, "c4", "q1", AG_B, "RINGNOANSWER", "5000");
            row(c, t + 3700, "c5", "q1", "NONE", "ENTERQUEUE", "", "666");
            row(c, t + 3705, "c5", "q1", AG_A, "CONNECT", "5");
            row(c, t + 3800, "c5", "q1", AG_A, "COMPLETEAGENT", "5", "95", "1");
        }
    }

    @Test
    void answeredAndLostCallsOfThePeriodAndQueues() throws Exception {
        LContext ctx = search("CODA_queuesIn", "q1");
        run(ctx);
        LTable ok = ctx.getLt("CODA_ltOK");
        assertEquals(1, ok.numRows());
        // Column 6 holds the agent in lower case, found through the alias.
        assertEquals("c1 " + AG_A.toLowerCase(), ok.getS(0, 0) + " " + ok.getS(0, 6));   // alias of agenti_noti
        LTable ko = ctx.getLt("CODA_ltKO");
        // c4 entered at t + 3000 and the period ends at t + 3600, so 600 in column 5 is its wait
        // up to the end; c2 and c4 differ in column 3.
        assertEquals("c2 A|c4 Q 600", ko.getS(0, 0) + " " + ko.getS(0, 3) + "|" + ko.getS(1, 0) + " " + ko.getS(1, 3)
                + " " + ko.getI(1, 5));                                                   // c4 closed at the end
        assertEquals("q1", ctx.getS("CODA_composizione"));
        // With no agent filter the agent set stays empty.
        assertEquals("", ctx.getS("CODA_agentSet"));

        // Both queues bring in c3 as well, giving c1 and c3.
        ctx = search("CODA_queuesIn", "q1|q2");
        run(ctx);
        assertEquals(2, ctx.getLt("CODA_ltOK").numRows());
        assertTrue(ctx.getLt("CODA_ltAgenti").numRows() > 0);
    }

    @Test
    void queueByIdAgentGroupsAndFilterString() throws Exception {
        // agent fields: the taken calls of the agents and the lost calls that rang them
        LContext ctx = search("CODA_input", "" + queueId, "CODA_F_idAgentGroup", "" + GROUP_B);
        run(ctx);
        // The queue id expands to its composition q1|q2, and group B to its one agent.
        assertEquals("q1|q2", ctx.getS("CODA_composizione"));
        assertEquals(AG_B, ctx.getS("CODA_agentSet"));
        assertEquals("c3", String.join(",", ctx.getLt("CODA_ltOK").getColumnS(0)));
        // c4 is lost yet listed, because it rang agent B of the chosen group.
        assertEquals("c4", String.join(",", ctx.getLt("CODA_ltKO").getColumnS(0)));

        // a group in the filter string is expanded into its agents
        ctx = search("CODA_input", "" + queueId, "SERVICE_query_tokenized", "(CODA_F_idAgentGroup " + GROUP_A + ")");
        run(ctx);
        assertEquals("c1", String.join(",", ctx.getLt("CODA_ltOK").getColumnS(0)));
        // Group 1 matches none of these calls, so nothing is taken.
        ctx = search("CODA_input", "" + queueId, "SERVICE_query_tokenized", "(CODA_F_idAgentGroup 1)");
        run(ctx);
        assertEquals(0, ctx.getLt("CODA_ltOK").numRows());
    }

    @Test
    void badSearchesAreRefusedAndLeaveNoResults() throws Exception {
        LContext ctx = search("CODA_queuesIn", "");
        // A table is placed in the context first, to check that a refused run removes it.
        ctx.putLt("CODA_ltOK", new LTable());
        assertThrows(UserException.class, () -> run(ctx));
        assertFalse(ctx.defined("CODA_ltOK"));
        // A queue id that does not exist.
        assertThrows(UserException.class, () -> run(search("CODA_input", "999999999")));
        // An empty end date, then an end before the start, a filter with an open parenthesis and
        // an unknown period name; each is refused.
        assertThrows(UserException.class, () -> run(search("CODA_queuesIn", "q1", "CODA_dtFine", "")));
        assertThrows(UserException.class, () -> run(search("CODA_queuesIn", "q1", "CODA_dtFine", "2024-03-05 09:00:00")));
        assertThrows(UserException.class, () -> run(search("CODA_queuesIn", "q1", "SERVICE_query_tokenized", "(and")));
        assertThrows(UserException.class, () -> run(search("CODA_queuesIn", "q1", "CODA_dtPeriod", "soon")));

        // a named period replaces the dates
        LContext y = search("CODA_queuesIn", "q1", "CODA_dtPeriod", "yesterday");
        run(y);
        // yesterday replaces both dates with the whole previous day.
        assertTrue(y.getS("CODA_dtInizio").endsWith(" 00:00:00") && y.getS("CODA_dtFine").endsWith(" 23:59:59"));
    }

    @Test
    void logParserResultsAndRewritersPassUntouchedLists() throws Exception {
        File f = File.createTempFile("qlog", ".log");
        f.deleteOnExit();
        // a1 is answered by Agent/101 and completed; a2 enters at 1100 and nothing more is logged
        // for it.
        Files.write(f.toPath(), Arrays.asList(
                "1000|a1|q1|NONE|ENTERQUEUE||5551234",
                "1010|a1|q1|Agent/101|CONNECT|10||",
                "1070|a1|q1|Agent/101|COMPLETECALLER|10|60|1",
                "1100|a2|q1|NONE|ENTERQUEUE||5559999"));
        AnalizzaLog al = new AnalizzaLog();
        al.init(f.getPath(), "", null, null);
        // The end is set far past every row, and the current time to 1150, while a2 is still
        // waiting.
        al.setDataFinale(100000);
        al.setTstCorrente(1150);
        AnalyzingRewriter ar = ReportEngine.runLogParser(al, 0);
        // The agent with taken calls is recorded in lower case.
        assertEquals(Set.of("agent/101"), ar.agentsWithTakenCalls);
        QlogResult r = ar.getResult();
        // The summary string of the result is compared as a whole.
        assertEquals("QlogResult{tc=1 lc=0 bc=1 ir=0 as=0 cb=1}", r.toString());

        QlogResult h = new NumberHidingRewriter().process(r);
        TakenCall hidden = h.tc.get(0);
        // The rewriter keeps the first three digits and masks the other four.
        assertEquals("555****", hidden.getCaller());
        // The original result keeps the full number, so the rewriter gives a taken call of its own
        // rather than changing this one.
        assertEquals("5551234", r.tc.get(0).getCaller());
        // This list is passed through as the same instance.
        assertSame(r.cb, h.cb);
    }

    // -- helpers

    static Connection conn() throws Exception {
        return DriverManager.getConnection(TestApp.DB_URL, TestApp.DB_USER, TestApp.DB_PASSWORD);
    }

    /** A search of the test partition over 2024-03-05 10:00-11:00, then the given keys. */
    static LContext search(String... kv) {
        LContext ctx = new LContext();
        // sql: with the partition makes the loader read this class's queue_log rows.
        ctx.putS("CODA_file", "sql:" + PART);
        ctx.putS("CODA_dtInizio", "2024-03-05 10:00:00");
        ctx.putS("CODA_dtFine", "2024-03-05 11:00:00");
        // The given pairs are put after the defaults, so a key such as CODA_dtFine overrides them.
        for (int i = 0; i < kv.length; i += 2) {
            ctx.putS(kv[i], kv[i + 1]);
        }
        return ctx;
    }

    static void run(LContext ctx) throws Exception {
        try (Connection c = conn()) {
            // A fresh connection per run, closed after it.
            AnalisiCoda.runDataAnalysis(ctx, c, null, null, null, null, new LProperties());
        }
    }

    static void row(Connection c, int tst, String callId, String queue, String agent, String verb, String... data)
            throws Exception {
        // partition is quoted with backticks, as it is a reserved word in MySQL.
        try (PreparedStatement ps = c.prepareStatement("INSERT INTO queue_log (`partition`, time_id, call_id, queue,"
                + " agent, verb, data1, data2, data3) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
            ps.setString(1, PART);
            ps.setInt(2, tst);
            ps.setString(3, callId);
            ps.setString(4, queue);
            ps.setString(5, agent);
            ps.setString(6, verb);
            // Missing data fields are written as empty strings; values past the third are ignored.
            for (int i = 0; i < 3; i++) {
                ps.setString(7 + i, i < data.length ? data[i] : "");
            }
            ps.execute();
        }
    }
}
