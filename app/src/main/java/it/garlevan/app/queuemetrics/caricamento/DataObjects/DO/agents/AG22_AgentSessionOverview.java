/*
 * Splits each agent session into time segments. For every row of ltAgents it collects the agent's
 * taken calls, the rings the agent let go and the pauses, each clipped to the session. It sorts
 * them by start and fills the gaps with IDLE segments. Calls are read only from tables that are
 * LtObjectList, so any other kind of table adds no calls. Overlapping busy segments are all kept,
 * and no IDLE segment is written inside them.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.agents;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.AttemptEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtObjectList;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentPause;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.Pauses;
import it.garlevan.tpf.common.containers.LTable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The agent sessions cut into segments: within each session (ltAgents, see LtAgents) of an agent,
 * the calls the agent took (ltOK), the rings the agent let go (the lost attempts of the taken and
 * lost calls), the pauses, and the idle time left between them; in time order, session by
 * session. A segment is cut to its session.
 */
public class AG22_AgentSessionOverview {

    /**
     * Reads ltAgents column 0 as the agent, 1 as the session start, 2 as the session end and 9 as
     * a Pauses object. A null ltAgents gives an empty list.
     */
    public static List<SessionSegment> computeList(LTable ltAgents, LTable ltOk, LTable ltKo) {
        List<BasicCall> calls = new ArrayList<>();
        addCalls(calls, ltOk);
        addCalls(calls, ltKo);
        List<SessionSegment> out = new ArrayList<>();
        for (int r = 0; ltAgents != null && r < ltAgents.numRows(); r++) {
            String agent = ltAgents.getS(r, 0);
            int from = ltAgents.getI(r, 1);
            int to = ltAgents.getI(r, 2);
            List<SessionSegment> busy = new ArrayList<>();
            for (BasicCall c : calls) {
                // Only taken calls give CALL segments. Both taken and lost calls may give RING
                // segments. Example: enter 1000, wait 30 and call length 120 give CALL [1030,
                // 1150].
                if (c instanceof TakenCall && agent.equals(c.getAgent())) {
                    int connect = c.getTstEnter() + c.getWaitLen();
                    add(busy, call(agent, SessionSegment.CALL, connect, connect + c.getCallLen(), c), from, to);
                }
                for (AttemptEvent ae : c.getListOfLostAttempts()) {
                    if (agent.equals(ae.getAgent())) {
                        add(busy, call(agent, SessionSegment.RING, ae.getTimestamp(), ae.getEndingTimestamp(), c), from, to);
                    }
                }
            }
            Object p = ltAgents.getObject(r, 9);
            if (p instanceof Pauses) {
                for (AgentPause ap : ((Pauses) p).getPauseList()) {
                    SessionSegment s = SessionSegment.build(agent, SessionSegment.PAUSE, ap.getTstStart(),
                            ap.getTstEnd() > 0 ? ap.getTstEnd() : to);
                    s.pauseCode = ap.getPauseCode() == null ? "" : ap.getPauseCode();
                    add(busy, s, from, to);
                }
            }
            busy.sort(Comparator.comparingInt(s -> s.start));
            int t = from;
            for (SessionSegment s : busy) {
                // Example: session [100, 500] with CALL [150, 200] and PAUSE [180, 300] gives IDLE
                // [100, 150], CALL, PAUSE (no idle, since t is 200), then IDLE [300, 500].
                if (s.start > t) {
                    out.add(SessionSegment.build(agent, SessionSegment.IDLE, t, s.start));
                }
                out.add(s);
                // max keeps t from moving back when a segment lies inside an earlier one.
                t = Math.max(t, s.end);
            }
            if (to > t) {
                out.add(SessionSegment.build(agent, SessionSegment.IDLE, t, to));
            }
        }
        return out;
    }

    /**
     * Used for both CALL and RING segments; copies the queue, caller and call id from the call.
     */
    private static SessionSegment call(String agent, String type, int start, int end, BasicCall c) {
        SessionSegment s = SessionSegment.build(agent, type, start, end);
        s.queue = c.getQueue();
        s.caller = c.getCaller();
        s.uid = c.getAstCallId();
        return s;
    }

    /** Adds the segment cut to [from, to]; nothing when it falls outside. */
    private static void add(List<SessionSegment> l, SessionSegment s, int from, int to) {
        // A segment that only touches a session edge is dropped. Otherwise it is clipped in place
        // and its duration recomputed: [50, 150] in [100, 500] becomes [100, 150] with duration
        // 50.
        if (s.end <= from || s.start >= to) {
            return;
        }
        s.start = Math.max(s.start, from);
        s.end = Math.min(s.end, to);
        s.duration = s.end - s.start;
        l.add(s);
    }

    private static void addCalls(List<BasicCall> l, LTable lt) {
        if (lt instanceof LtObjectList) {
            for (Object o : ((LtObjectList<?>) lt).getArrayList()) {
                // Elements that are not BasicCall are skipped.
                if (o instanceof BasicCall) l.add((BasicCall) o);
            }
        }
    }
}
