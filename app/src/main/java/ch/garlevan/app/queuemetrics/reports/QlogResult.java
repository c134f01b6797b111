package ch.garlevan.app.queuemetrics.reports;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtCallsKO;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtCallsOK;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtInfoRecords;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentSession;

import java.util.ArrayList;
import java.util.List;

/**
 * What an analysis of the queue_log gives, as lists of records, so that rewriters can work on
 * them: taken calls (tc), lost calls (lc), calls still in progress (bc), calls that never reached
 * a queue (ir), closed agent sessions (as) and sessions still open (cb).
 */
public class QlogResult {

    public List<TakenCall> tc;
    public List<LostCall> lc;
    public List<BasicCall> bc;
    public List<InfoRecord> ir;
    public List<AgentSession> as;
    public List<AgentSession> cb;

    /** How many calls MultiStintRewriter made by joining the stints of a call. */
    public int joinedMultiStintCalls = 0;

    /**
     * All lists null: the output of a rewriter, whose lists not set by the rewriter are taken
     * from its input (see QlogRewriter.getResult).
     */
    QlogResult() {
    }

    /** A result with all its lists empty. */
    public static QlogResult buildEmpty() {
        QlogResult r = new QlogResult();
        r.tc = new ArrayList<>();
        r.lc = new ArrayList<>();
        r.bc = new ArrayList<>();
        r.ir = new ArrayList<>();
        r.as = new ArrayList<>();
        r.cb = new ArrayList<>();
        return r;
    }

    /** The taken calls as a table of answered calls. */
    public LtCallsOK getTakenCalls() {
        LtCallsOK lt = new LtCallsOK();
        lt.setList(tc);
        return lt;
    }

    /** The lost calls as a table of unanswered calls. */
    public LtCallsKO getLostCalls() {
        LtCallsKO lt = new LtCallsKO();
        lt.setList(lc);
        return lt;
    }

    /** The records that never reached a queue, as a table. */
    public LtInfoRecords getInfoRecords() {
        LtInfoRecords lt = new LtInfoRecords();
        lt.setList(ir);
        return lt;
    }

    @Override
    public String toString() {
        return "QlogResult{tc=" + size(tc) + " lc=" + size(lc) + " bc=" + size(bc) + " ir=" + size(ir)
                + " as=" + size(as) + " cb=" + size(cb) + "}";
    }

    private static int size(List<?> l) {
        return l == null ? 0 : l.size();
    }
}
