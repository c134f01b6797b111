package ch.garlevan.app.queuemetrics.reports;

import ch.garlevan.app.queuemetrics.reports.filters.FilterRewriter;
import ch.garlevan.app.queuemetrics.reports.filters.Flt;
import ch.garlevan.app.queuemetrics.reports.filters.SimpleFilter;
import ch.garlevan.app.queuemetrics.reports.filters.parser.TokenizedFilter;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentSession;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.util.Calendar;
import java.util.Set;

/**
 * A filter over the records of a report: taken, lost and plain calls, info records and agent
 * sessions. Filters are built from a filter string by Flt and combine into trees of logical
 * (and / or / nor) and physical filters.
 */
public interface ComposableFilter {

    /**
     * COMPUTE runs the filter; PASS_ALL and PASS_NONE fix the answer for every record.
     */
    enum MODE { COMPUTE, PASS_ALL, PASS_NONE }

    boolean filter(TakenCall tc);
    boolean filter(LostCall lc);
    boolean filter(BasicCall bc);
    boolean filter(InfoRecord ir);

    /**
     * An agent session is dropped only when the filter says no to it (see sessionVerdict); a
     * filter that has no rule on sessions keeps them all, as rejecting a session drops the
     * calls the agent handled in it.
     */
    default boolean filter(AgentSession as) {
        return !Boolean.FALSE.equals(sessionVerdict(as));
    }

    /**
     * True or false when the filter decides on agent sessions, null when it has no rule on them.
     * A fixed mode decides; in COMPUTE mode only filters on agents (and the logical filters
     * holding them) have a rule.
     */
    default Boolean sessionVerdict(AgentSession as) {
        switch (currentMode()) {
            case PASS_ALL:  return Boolean.TRUE;
            case PASS_NONE: return Boolean.FALSE;
            default:        return null;
        }
    }

    MODE currentMode();

    /**
     * A filter giving the same answers, possibly simpler; it may be this same object.
     */
    ComposableFilter optimize();

    /**
     * The token name the filter was built from (e.g. "CODA_F_outcome", "and").
     */
    String getId();

    ComposableFilter setDescription(String d);

    String getDescription();

    /**
     * Called by Flt after the filter is created, with the token it came from.
     */
    void build(TokenizedFilter tf, Calendar timeZone);

    /**
     * The values of the filter named cmd that bound every record this filter can pass, or null
     * when records are not bounded by that filter.
     */
    Set<String> boundaryFor(String cmd);

    /**
     * Runs the rewriter over the tree (children before their parent) and returns the new tree;
     * this one is left as it is. A tree the rewriter drops as a whole passes everything.
     */
    default ComposableFilter rewrite(FilterRewriter r) throws TpfException {
        ComposableFilter out = r.rewriteNode(this);
        return out == null ? Fixed.passAll("") : out;
    }

    /**
     * A filter with a fixed answer: every record passes, or none.
     */
    class Fixed extends SimpleFilter {

        public static Fixed passAll(String description) {
            return make(MODE.PASS_ALL, Flt.TRUE, description);
        }

        public static Fixed passNone(String description) {
            return make(MODE.PASS_NONE, Flt.FALSE, description);
        }

        private static Fixed make(MODE m, String id, String description) {
            Fixed f = new Fixed();
            f.setMode(m);
            f.setId(id);
            f.setDescription(description);
            return f;
        }

        // Reached only if the mode is set back to COMPUTE.
        @Override public boolean f(TakenCall tc) { return currentMode() == MODE.PASS_ALL; }
        @Override public boolean f(LostCall lc) { return currentMode() == MODE.PASS_ALL; }
        @Override public boolean f(BasicCall bc) { return currentMode() == MODE.PASS_ALL; }
        @Override public boolean f(InfoRecord ir) { return currentMode() == MODE.PASS_ALL; }

        @Override
        public Set<String> boundaryFor(String cmd) {
            return null;
        }

        @Override
        public String toString() {
            return "(" + getId() + " " + currentMode() + ")";
        }
    }
}
