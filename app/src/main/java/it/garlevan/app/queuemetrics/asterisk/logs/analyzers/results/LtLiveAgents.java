package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.EntryFilter;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentPause;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentSession;

import java.util.Map;

/**
 * Agents logged on now, one row each:
 * 0 queues they are on (joined by ":"), 1 agent, 2 logon, 3 extension, 4 on pause (1/0),
 * 5 code of the pause in progress, 6 and 7 start of the pause in progress (0 if none), 8 pause
 * time, 9 number of pauses, 10 the Pauses object (or null), 11 server, 12 how the session
 * started, 13 to 19 the last call: queue, caller, entered ("" if none), wait, talk, IVR time, end.
 */
public class LtLiveAgents extends LtObjectList<AgentSession> {

    /**
     * Adds the open sessions the filter accepts (all of them when it is pass-through).
     */
    public void setHashMapIf(Map<String, AgentSession> sessions, EntryFilter ef) {
        setList(null);
        boolean all = ef == null || ef.isPassThrough();
        for (AgentSession as : sessions.values()) {
            if (all || ef.accept(as)) {
                addObject(as);
            }
        }
    }

    @Override
    protected void fillRow(int r, AgentSession as) {
        putS(r, 0, String.join(":", as.getAllQueues()));
        putS(r, 1, as.getAgent());
        putI(r, 2, as.getTstStart());
        putS(r, 3, as.getExtension());
        AgentPause ap = as.getCurrentPause();
        putI(r, 4, flag(ap != null));
        putS(r, 5, ap == null || ap.getPauseCode() == null ? "" : ap.getPauseCode());
        putI(r, 6, ap == null ? 0 : ap.getTstStart());
        putI(r, 7, ap == null ? 0 : ap.getTstStart());
        putI(r, 8, as.getTimePauses());
        putI(r, 9, as.getNPauses());
        putObject(r, 10, as.getPauses());
        putS(r, 11, as.getServerId());
        putS(r, 12, as.getCauseStart() == null ? "" : as.getCauseStart().name());
        putS(r, 13, as.getLastCallQueue());
        putS(r, 14, as.getLastCallCaller());
        // no last call leaves the cell empty, not 0
        if (as.getLastCallTst() > 0) {
            putI(r, 15, as.getLastCallTst());
        } else {
            putS(r, 15, "");
        }
        putI(r, 16, as.getLastCallWaitLen());
        putI(r, 17, as.getLastCallLen());
        putI(r, 18, as.getLastCallIvr());
        putI(r, 19, as.getLastCallTstEnd());
    }
}
