/*
 * Checks agent sessions. Queue joins and leaves are counted once per queue, with null standing for
 * *ALL*. Pause time is summed only from closed pauses. The PauseTracker reports the pause an agent
 * is in at logon and at logoff. The session tables filter rows, sort them and keep the session
 * objects behind their rows.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtAgents;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtLiveAgents;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentPause;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentSession;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.PauseTracker;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Rules of agent sessions: queues, pause accounting, the pause tracker and the session tables.
 */
class SessionModelTest {

    private static AgentSession session(String agent, int start) {
        AgentSession as = new AgentSession();
        as.setAgent(agent);
        as.setTstStart(start);
        return as;
    }

    @Test
    void queuesOpenAndCloseOnce() {
        AgentSession as = session("agent/1", 100);
        // A null queue joins *ALL*; the second join of q1 at 120 adds nothing.
        as.joinQueue(null, 100);
        as.joinQueue("q1", 110);
        as.joinQueue("q1", 120);
        assertEquals(Arrays.asList("*ALL*", "q1"), as.getAllQueues());

        // Leaving q2, which was never joined, changes nothing; leaving null closes *ALL*, so only
        // q1 stays open.
        as.leaveQueue("q2", 130);
        as.leaveQueue(null, 140);
        assertEquals(1, as.nCodeAperte());
        as.leaveQueue("q1", 150);
        assertEquals(0, as.nCodeAperte());
        // Closed queues remain in the list of all queues.
        assertEquals("*ALL*:q1", as.getQueuesAsString());
    }

    @Test
    void pausesCountOnlyWhenClosed() {
        AgentSession as = session("agent/1", 100);
        assertFalse(as.isOnPause());
        as.setPauseCode("lunch");
        // The second setPauseCode while already on pause does not start a new pause.
        as.addPause(200);
        as.setPauseCode("lunch");
        assertTrue(as.isOnPause());
        assertEquals(0, as.getTimePauses());
        as.endPause(260);
        as.addPause(300);
        as.endPause(310);
        as.addPause(400);
        // 70 = (260 - 200) + (310 - 300); the pause open since 400 is counted in NPauses but adds
        // no time.
        assertEquals(70, as.getTimePauses());
        assertEquals(3, as.getNPauses());
        assertEquals(400, as.getCurrentPause().getTstStart());
    }

    @Test
    void pauseTrackerGivesPausesAcrossLogons() {
        PauseTracker pt = new PauseTracker();
        // null while the agent has never paused.
        assertNull(pt.startingPause("agent/1", 100));
        pt.pauseOn("agent/1", 100);
        pt.pauseOn("agent/1", 150);

        // Asked at logon time 200, the tracker opens a pause from 200, not from the earlier
        // pauseOn at 100.
        AgentPause open = pt.startingPause("agent/1", 200);
        assertEquals(200, open.getTstStart());
        assertFalse(open.complete());

        AgentPause closed = pt.closingPause("agent/1", 300);
        // 200 = 300 - 100: the duration runs from the first pauseOn, and the second pauseOn at 150
        // does not restart it.
        assertEquals(200, closed.getDuration());

        pt.pauseOff("agent/1", 310);
        // After pauseOff there is no pause to close.
        assertNull(pt.closingPause("agent/1", 400));
    }

    @Test
    void sessionTablesFilterAndKeepObjectsWithRows() {
        AgentSession b = session("agent/b", 100);
        b.setTstEnd(400);
        b.addPause(150);
        b.endPause(180);
        AgentSession a = session("agent/a", 200);
        AgentSession c = session("agent/c", 300);

        LtAgents lt = new LtAgents();
        // The filter drops agent/c; the remaining rows keep their input order, so b comes first.
        lt.setArrayListIf(Arrays.asList(b, a, c), new EntryFilter() {
            @Override public boolean accept(Object o) { return !((AgentSession) o).getAgent().equals("agent/c"); }
        });
        assertEquals(2, lt.numRows());
        // Column 3 is 300 = end 400 - start 100, and column 6 is the closed pause 180 - 150 = 30.
        assertEquals(300, lt.getI(0, 3));
        assertEquals(30, lt.getI(0, 6));
        assertSame(b.getPauses(), lt.getObject(0, 9));

        Map<String, AgentSession> open = new LinkedHashMap<>();
        open.put("b", b);
        open.put("a", a);
        open.put("c", c);
        LtLiveAgents live = new LtLiveAgents();
        // A pass-through filter takes every entry without calling accept.
        live.setHashMapIf(open, new EntryFilter() {
            @Override public boolean isPassThrough() { return true; }
        });
        live.sort(1, true);
        List<AgentSession> rows = live.getArrayList();
        // After sorting on column 1 the object list follows the rows, giving a, b, c, and fetchRow
        // returns the session behind a row.
        assertEquals(Arrays.asList(a, b, c), rows);
        assertSame(c, live.fetchRow(2));
        // Column 15 of a session with nothing set there reads as "".
        assertEquals("", live.getS(0, 15));
    }
}
