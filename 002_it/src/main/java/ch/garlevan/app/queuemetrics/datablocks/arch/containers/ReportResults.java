package ch.garlevan.app.queuemetrics.datablocks.arch.containers;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentSession;

import java.util.Collections;
import java.util.List;

/**
 * All lists start as shared immutable empty lists, so adding to them throws; assign a new list
 * before filling one.
 */
public class ReportResults {

    /**
     * Questa classe mi permette di aggregare i risultati
     * di un report già calcolato (per questo sono tutti con List<>)
     */
    
    public List<TakenCall> callsTaken = Collections.emptyList();
    public List<LostCall> callsLost = Collections.emptyList();
    public List<InfoRecord> callsIvr = Collections.emptyList();
    public List<AgentSession> agentSessions = Collections.emptyList();
    public List<BasicCall> liveCalls = Collections.emptyList();

}
