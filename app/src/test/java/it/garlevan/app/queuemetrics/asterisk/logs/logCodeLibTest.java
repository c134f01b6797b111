/*
 * Checks the realtime summary that logCodeLib.tabRiassuntivaRealtime builds from call rows and
 * agent rows, using queue parameters (composition and direction) and a map from sub-queue to
 * parent. The helpers fill only the columns the summary reads. Each test compares rows shown as
 * queue name plus counts.
 */
package it.garlevan.app.queuemetrics.asterisk.logs;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The realtime summary by queue: agent states by queue and over all, calls waiting, sub-queues.
 */
class logCodeLibTest {

    /**
     * Arguments come in pairs: a composition, as queues joined by |, then its direction.
     */
    static LTitledTable params(String... compDir) {
        LTitledTable lt = new LTitledTable();
        lt.setColumnName("composizione_coda", 0);
        lt.setColumnName("q_direction", 1);
        for (int i = 0; i < compDir.length; i += 2) {
            lt.putS(i / 2, 0, compDir[i]);
            lt.putS(i / 2, 1, compDir[i + 1]);
        }
        return lt;
    }

    /**
     * Column 4 is wait when no agent is given and talk otherwise; column 28 marks a call placed by
     * the agent.
     */
    static void call(LTable lt, String queue, String agent, int outbound) {
        int r = lt.numRows();
        lt.putS(r, 0, queue);
        lt.putS(r, 4, agent.isEmpty() ? "wait" : "talk");
        lt.putS(r, 5, agent);
        lt.putI(r, 28, outbound);
    }

    /**
     * Queues are joined by colons; column 4 flags a pause and column 12 holds how the session
     * started.
     */
    static void agent(LTable lt, String queues, String agent, int paused, String start) {
        int r = lt.numRows();
        lt.putS(r, 0, queues);
        lt.putS(r, 1, agent);
        lt.putI(r, 4, paused);
        lt.putS(r, 12, start);
    }

    /** The columns 0-6, 9, 10 of a row. */
    static String row(LTable lt, int r) {
        StringBuilder sb = new StringBuilder(lt.getS(r, 0));
        for (int c : new int[] {1, 2, 3, 4, 5, 6, 9, 10}) sb.append(' ').append(lt.getI(r, c));
        return sb.toString();
    }

    @Test
    void agentStatesByQueueAndOverAll() {
        LTable calls = new LTable();
        call(calls, "300", "", 0);
        call(calls, "300", "", 0);
        call(calls, "301", "", 0);
        call(calls, "301", "a3", 0);   // 301 is outbound
        call(calls, "300", "a4", 0);
        call(calls, "300", "a7", 1);   // placed by the agent
        LTable agents = new LTable();
        agent(agents, "300", "a1", 0, "NORMAL");
        agent(agents, "300:301", "a2", 1, "NORMAL");
        agent(agents, "300:301", "a3", 0, "NORMAL");
        agent(agents, "300", "a4", 0, "");
        agent(agents, "*ALL*", "a5", 0, "IMPLICIT");
        agent(agents, "400", "a6", 0, "NORMAL");
        agent(agents, "300", "a7", 0, "NORMAL");

        LTable lt = logCodeLib.tabRiassuntivaRealtime(calls, agents,
                params("300|301", "inbound", "300", "inbound", "301", "outbound"),
                true, "All", new ArrayList<>(), new HashMap<>());

        assertEquals(3, lt.numRows());
        // queue agents ready pause waiting in out busy unknown
        assertEquals("300 6 1 1 2 1 1 1 1", row(lt, 0));
        assertEquals("301 3 0 1 1 0 1 0 1", row(lt, 1));
        // The total row is named by the "All" argument. It has 3 waiting, the three calls with no
        // agent, and 2 outbound: a3 on the outbound queue 301 and a7 with its own call.
        assertEquals("All 6 1 1 3 1 2 0 1", row(lt, 2));
    }

    @Test
    void subQueuesRollIntoTheirParentUnlessShown() {
        LTable calls = new LTable();
        call(calls, "sales.n", "", 0);
        call(calls, "sales.s", "", 0);
        LTable agents = new LTable();
        agent(agents, "sales", "a1", 0, "NORMAL");
        HashMap<String, String> parents = new HashMap<>();
        parents.put("sales.n", "sales");
        parents.put("sales.s", "sales");
        LTitledTable p = params("sales.n|sales.s", "inbound", "sales.n", "inbound", "sales.s", "inbound");

        // With no sub-queue listed as shown, both calls roll into sales: one row with 2 waiting.
        LTable rolled = logCodeLib.tabRiassuntivaRealtime(calls, agents, p, false, "All", new ArrayList<>(), parents);
        assertEquals(1, rolled.numRows());
        assertEquals("sales 1 1 0 2 0 0 0 0", row(rolled, 0));

        LTable shown = logCodeLib.tabRiassuntivaRealtime(calls, agents, p, false, "All",
                new ArrayList<>(Arrays.asList("sales.n", "sales.s")), parents);
        // Listed sub-queues get their own rows, each with one waiting call, and a1 from the parent
        // sales is counted in both.
        assertEquals(2, shown.numRows());
        assertEquals("sales.n 1 1 0 1 0 0 0 0", row(shown, 0));
        assertEquals("sales.s 1 1 0 1 0 0 0 0", row(shown, 1));
    }
}
