/*
 * Negates LF_Or: every f overload returns the inverse of the OR over the same sub-filters, so an
 * empty list passes every record. It reuses LF_Or's storage and evaluation but turns off its
 * optimization and reports no boundary.
 */
package ch.garlevan.app.queuemetrics.reports.filters;

import ch.garlevan.app.queuemetrics.reports.ComposableFilter;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;

import java.util.Set;

/**
 * Logical NOR of filters
 *
 */
public class LF_Nor extends LF_Or {

    @Override
    public String getId() {
        return Flt.NOR;
    }

    @Override
    public LogicalFilter newOf() {
        return new LF_Nor();
    }

    @Override
    public ComposableFilter optimize() {
        // Returned unchanged because LF_Or's rewrites would invert the result here: a pass-all
        // child would turn the node into pass-all, while the negated node passes nothing.
        return this;
    }

    @Override
    public boolean f(TakenCall tc) {
        return !super.f(tc);
    }

    @Override
    public boolean f(LostCall lc) {
        return !super.f(lc);
    }

    @Override
    public boolean f(BasicCall bc) {
        return !super.f(bc);
    }

    @Override
    public boolean f(InfoRecord ir) {
        return !super.f(ir);
    }

    @Override
    public Set<String> boundaryFor(String cmd) {
        // Always reports no boundary, whatever the children return, unlike LF_Or, which merges its
        // children's sets.
        return null;
    }
}
