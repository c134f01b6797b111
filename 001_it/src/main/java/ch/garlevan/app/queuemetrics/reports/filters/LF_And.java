/*
 * Logical AND over the sub-filters held in LogicalFilter.filters. Each f overload returns false at
 * the first sub-filter that rejects the record and true otherwise, so an empty list passes
 * everything. optimize simplifies the tree, and boundaryFor gathers the children's boundary sets.
 */
package ch.garlevan.app.queuemetrics.reports.filters;

import ch.garlevan.app.queuemetrics.reports.ComposableFilter;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;

import java.util.HashSet;
import java.util.Set;

/**
 * Logical AND of filters
 *
 */
public class LF_And extends LogicalFilter {

    @Override
    public String getId() {
        return Flt.AND;
    }

    @Override
    public LogicalFilter newOf() {
        return new LF_And();
    }

    @Override
    public ComposableFilter optimize() {
        // Example: children [passAll, X] reduce to X alone, [passAll] to a pass-all filter, and
        // [X, passNone, Y] to a pass-none filter, since one rejecting child decides the AND.
        LogicalFilter opt = optimizeSubFilters();
        Set<MODE> modes = opt.getModes();
        if (modes.contains(MODE.PASS_NONE)) {
            // Strongest, can replace all
            return Fixed.passNone("");
        }

        if (modes.contains(MODE.PASS_ALL)) {
            // Remove all of these filters
            opt = opt.removeFiltersInMode(MODE.PASS_ALL);
        }

        switch (opt.filters.size()) {
            case 0:
                return Fixed.passAll("");
            case 1:
                return opt.filters.get(0);
            default:
                return opt;
        }
    }

    @Override
    public boolean f(TakenCall tc) {
        // Short-circuits: the sub-filters after the first one that rejects the record are never
        // evaluated for it.
        for (ComposableFilter f : filters) {
            if (!f.filter(tc)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean f(LostCall lc) {
        for (ComposableFilter f : filters) {
            if (!f.filter(lc)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean f(BasicCall bc) {
        for (ComposableFilter f : filters) {
            if (!f.filter(bc)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean f(InfoRecord ir) {
        for (ComposableFilter f : filters) {
            if (!f.filter(ir)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Set<String> boundaryFor(String cmd) {
        // Children returning null are skipped, so one bounded child is enough to bound the AND;
        // e.g. {a} and null give {a}, and null is returned only when no child supplies a value.
        Set<String> ret = new HashSet<>();
        for (ComposableFilter f : filters) {
            Set<String> bound = f.boundaryFor(cmd);
            if (bound != null) {
                ret.addAll(bound);
            }
        }
        return (ret.isEmpty() ? null : ret);
    }
}
