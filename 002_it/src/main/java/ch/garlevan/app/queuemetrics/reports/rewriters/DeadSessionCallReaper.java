package ch.garlevan.app.queuemetrics.reports.rewriters;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentSession;
import it.garlevan.tpf.Str;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

/**
 * Keeps track of agent sessions that were filtered out; calls handled by the agent
 * during one of these sessions are excluded from the processing.
 * <p>
 * This filter kills all calls which are inside these temporary
 * ranges.
 */
public class DeadSessionCallReaper {

    /**
     * Covers the half-open range [fromTst, toTst) for one agent.
     */
    public  static class IgnoredSession {
        private  String agentCode = "";
        private  int fromTst;
        private  int toTst;

        public String getAgentCode() {
            return agentCode;
        }

        public int getFromTst() {
            return fromTst;
        }

        public int getToTst() {
            return toTst;
        }

        public static IgnoredSession build(AgentSession agentSession) {
            IgnoredSession is = new IgnoredSession();
            is.agentCode = agentSession.getAgent();
            is.fromTst = agentSession.getTstStart();
            // An end of 0 is treated as a session still open, so it runs to Integer.MAX_VALUE.
            if (agentSession.getTstEnd() == 0)
                is.toTst = Integer.MAX_VALUE;
            else
                is.toTst = agentSession.getTstEnd();
            return is;
        }

        /**
         * With from 100 and to 200: 99 is BEFORE, 100 and 199 are INCLUDED, and 200 is AFTER.
         */
        public TstPosition includes(int tst) {
            if (tst >= fromTst) {
                if (tst < toTst)
                    return TstPosition.INCLUDED;
                else
                    return TstPosition.AFTER;
            } else
                return TstPosition.BEFORE;
        }

        @Override
        public String toString() {
            return new StringJoiner(", ", IgnoredSession.class.getSimpleName() + "[", "]")
                    .add("agentCode='" + agentCode + "'")
                    .add("fromTst=" + fromTst)
                    .add("toTst=" + toTst)
                    .toString();
        }
    }


    /**
     * Sessions to be ignored, grouped by agent where the agent is the key used to retrieve the list of sessions ignored
     */
    Map<String, IgnoredSessionsForAgent> mS = new HashMap<>();
    /**
     * Stays true until the first add, so allows() returns true without any lookup.
     */
    boolean notInUse = true;

    public DeadSessionCallReaper() {
    }

    public void add(AgentSession agentSession) {
        IgnoredSession ignoredSession = IgnoredSession.build(agentSession);
        IgnoredSessionsForAgent forAgent = mS.get(ignoredSession.agentCode);
        if (forAgent == null) {
            mS.put(ignoredSession.agentCode, IgnoredSessionsForAgent.build(ignoredSession));
        } else {
            forAgent.addSession(ignoredSession);
        }
        notInUse = false;
    }

    public boolean isNotInUse() {
        return notInUse;
    }

    public boolean allows(BasicCall basicCall) {
        if (notInUse) return true;
        return isCallAllowed(basicCall);
    }

    /**
     * Calls without an agent are always allowed. Outbound calls are checked at entry time; other
     * calls are checked at entry plus wait, e.g. entry 1000 with wait 30 is checked at 1030.
     */
    private boolean isCallAllowed(BasicCall basicCall) {
        // we retrieve calls by the name of the agent that took them.
        String agent = basicCall.getAgent();
        if (Str.isEmpty(agent)) return true;
        if (basicCall.isOutbound()) {
            return callAllowedAt(agent, basicCall.getTstEnter());
        } else {
            return callAllowedAt(agent, basicCall.getTstEnter() + basicCall.getWaitLen());
        }
    }

    private boolean callAllowedAt(String agent, int tst) {
        IgnoredSessionsForAgent forAgent = this.mS.get(agent);
        if (forAgent == null) return true;
        return forAgent.callAllowedAt(tst);
    }

    public static enum TstPosition {BEFORE, INCLUDED, AFTER}


    /**
     * A class to keep track of the sessions to ignore and determine the status of a call, or a point in time.
     */
    public static class IgnoredSessionsForAgent {
        /**
         * -1 means the list has not been sorted yet. Sorting happens once, on the first query, so
         * all sessions must be added before any call is checked.
         */
        int sessionInUse = -1;
        List<IgnoredSession> ignoredSessions;

        public static IgnoredSessionsForAgent build(IgnoredSession ignoredSession) {
            IgnoredSessionsForAgent obj = new IgnoredSessionsForAgent();
            obj.ignoredSessions = new ArrayList<>();
            obj.ignoredSessions.add(ignoredSession);
            return obj;
        }

        public void addSession(IgnoredSession as) {
            ignoredSessions.add(as);
        }

        /**
         * The cursor persists between queries, so timestamps in rising order move it only a few
         * steps. prev stops the walk when tst falls in a gap: with [100,200) and [300,400), tst
         * 250 is AFTER the first and BEFORE the second, so the call is allowed.
         */
        public boolean callAllowedAt(int tst) {
            if (sessionInUse == -1) {
                sessionInUse = 0;
                ignoredSessions.sort(Comparator.comparingInt(IgnoredSession::getFromTst));
            }
            TstPosition tstIsInsideTheCurrentSession = null;
            while (true) {
                TstPosition prev = tstIsInsideTheCurrentSession;
                tstIsInsideTheCurrentSession = ignoredSessions.get(sessionInUse).includes(tst);
                // We should move the session in use?
                switch (tstIsInsideTheCurrentSession) {
                    case BEFORE:
                        if (prev == TstPosition.AFTER) return true;
                        else if (sessionInUse > 0) --sessionInUse;
                            // This is the first session and the tst is before it - NOT ignored
                        else return true;
                        break;
                    case AFTER:
                        if (prev == TstPosition.BEFORE) return true;
                        if (sessionInUse < ignoredSessions.size() - 1) ++sessionInUse;
                            // This is the last session, and we're outside - NOT ignored
                        else return true;
                        break;
                    case INCLUDED:
                        // Call needs ignoring.
                        return false;
                }


            }
        }

        @Override
        public String toString() {
            return new StringJoiner(", ", IgnoredSessionsForAgent.class.getSimpleName() + "[", "]")
                    .add("sessionInUse=" + sessionInUse)
                    .add("ignoredSessions=" + ignoredSessions)
                    .toString();
        }
    }


}
