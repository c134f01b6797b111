package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.EntryFilter;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentSession;

import java.util.List;

/**
 * Agent sessions, one row each:
 * 0 agent, 1 logon, 2 logoff, 3 duration, 4 extension, 5 logoff reason, 6 pause time,
 * 7 number of pauses, 8 queues (joined by ":"), 9 the Pauses object (or null), 10 server.
 */
public class LtAgents extends LtObjectList<AgentSession> {

    /**
     * Adds the sessions the filter accepts (all of them when it is pass-through), in list order.
     */
    public void setArrayListIf(List<AgentSession> sessions, EntryFilter ef) {
        setList(null);
        boolean all = ef == null || ef.isPassThrough();
        for (AgentSession as : sessions) {
            if (all || ef.accept(as)) {
                addObject(as);
            }
        }
    }

    @Override
    protected void fillRow(int r, AgentSession as) {
        putS(r, 0, as.getAgent());
        putI(r, 1, as.getTstStart());
        putI(r, 2, as.getTstEnd());
        putI(r, 3, as.getDuration());
        putS(r, 4, as.getExtension());
        putS(r, 5, as.getReasonOff());
        putI(r, 6, as.getTimePauses());
        putI(r, 7, as.getNPauses());
        putS(r, 8, as.getQueuesAsString());
        putObject(r, 9, as.getPauses());
        putS(r, 10, as.getServerId());
    }
}
