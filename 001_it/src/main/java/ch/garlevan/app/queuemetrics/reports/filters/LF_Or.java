/*
 * Logical OR over the sub-filters in LogicalFilter.filters. Each f overload returns true at the
 * first sub-filter that accepts the record and false otherwise, so an empty list passes nothing.
 * optimize simplifies the tree, and boundaryFor merges the children's boundaries only when all of
 * them have one. LF_Nor extends this class and negates its results.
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
 * Logical OR of filters
 *
 */
public class LF_Or extends LogicalFilter {

    @Override
    public ComposableFilter optimize() {
        // Example: children [passNone, X] reduce to X alone, [passNone] to a pass-none filter, and
        // [X, passAll] to a pass-all filter, since one accepting child decides the OR.
        LogicalFilter opt = optimizeSubFilters();
        Set<MODE> modes = opt.getModes();
        if (modes.contains(MODE.PASS_ALL)) {
            // Strongest, can replace all
            return Fixed.passAll("");
        }

        if (modes.contains(MODE.PASS_NONE)) {
            // Remove all of these filters
            opt = opt.removeFiltersInMode(MODE.PASS_NONE);
        }

        switch (opt.filters.size()) {
            case 0:
                // An OR with no remaining terms matches nothing
                return Fixed.passNone("");
            case 1:
                return opt.filters.get(0);
            default:
                return opt;
        }
    }

    @Override
    public String getId() {
        return Flt.OR;
    }

    @Override
    public LogicalFilter newOf() {
        return new LF_Or();
    }

    @Override
    public boolean f(TakenCall tc) {
        // Short-circuits: the sub-filters after the first match are not evaluated for that record.
        for (ComposableFilter f : filters) {
            if (f.filter(tc)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean f(LostCall lc) {
        for (ComposableFilter f : filters) {
            if (f.filter(lc)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean f(BasicCall bc) {
        for (ComposableFilter f : filters) {
            if (f.filter(bc)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean f(InfoRecord ir) {
        for (ComposableFilter f : filters) {
            boolean m = f.filter(ir);
            if (m) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Set<String> boundaryFor(String cmd) {
        Set<String> ret = new HashSet<>();
        // A single child returning null makes the whole OR return null, because a record can pass
        // through that unbounded child; e.g. {a} and {b} give {a, b}, while {a} and null give
        // null.
        for (ComposableFilter f : filters) {
            Set<String> bound = f.boundaryFor(cmd);
            if (bound != null) {
                ret.addAll(bound);
            } else {
                return null;
            }
        }
        return (ret.isEmpty() ? null : ret);
    }


}
