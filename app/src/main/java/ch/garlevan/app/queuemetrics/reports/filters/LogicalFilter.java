package ch.garlevan.app.queuemetrics.reports.filters;

import ch.garlevan.app.queuemetrics.reports.ComposableFilter;
import ch.garlevan.app.queuemetrics.reports.filters.parser.TokenizedFilter;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentSession;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * A filter combining its child filters (and, or, nor). The children come from the sub-filters
 * of the token it is built from.
 */
public abstract class LogicalFilter extends SimpleFilter {

    public List<ComposableFilter> filters = new ArrayList<>();

    /**
     * A new, empty filter of the same kind.
     */
    public abstract LogicalFilter newOf();

    /**
     * Every argument of the token must be a sub-filter; each is built with the same calendar.
     */
    @Override
    public void build(TokenizedFilter tf, Calendar timezone) {
        super.build(tf, timezone);
        for (Object arg : tf.getArgs()) {
            if (!(arg instanceof TokenizedFilter)) {
                throw new IllegalArgumentException("Filter '" + tf.getName() + "' takes filters, not '" + arg + "'");
            }
            filters.add(Flt.build((TokenizedFilter) arg, timezone));
        }
    }

    /**
     * A copy of this filter (same id, description and mode) holding the given children.
     */
    private LogicalFilter copyWith(List<ComposableFilter> children) {
        LogicalFilter lf = newOf();
        lf.copyStateFrom(this);
        lf.filters = children;
        return lf;
    }

    /**
     * A copy whose children are optimized in turn.
     */
    public LogicalFilter optimizeSubFilters() {
        List<ComposableFilter> l = new ArrayList<>();
        for (ComposableFilter f : filters) {
            l.add(f.optimize());
        }
        return copyWith(l);
    }

    /**
     * The modes of the children.
     */
    public Set<MODE> getModes() {
        Set<MODE> s = EnumSet.noneOf(MODE.class);
        for (ComposableFilter f : filters) {
            s.add(f.currentMode());
        }
        return s;
    }

    /**
     * A copy without the children in mode m.
     */
    public LogicalFilter removeFiltersInMode(MODE m) {
        List<ComposableFilter> l = new ArrayList<>();
        for (ComposableFilter f : filters) {
            if (f.currentMode() != m) {
                l.add(f);
            }
        }
        return copyWith(l);
    }

    /**
     * A copy with the same children, for rewriters.
     */
    LogicalFilter dupShallow() {
        return copyWith(new ArrayList<>(filters));
    }

    /**
     * Combines the children's verdicts as the filter combines calls, a child with no rule on
     * sessions counting as "depends on the call": an and says no if a child says no, an or says
     * yes if a child says yes, and either has no rule if it then still depends on a child with
     * none; a nor negates the or. So "no" comes only when every call of the session would be
     * rejected.
     */
    @Override
    public Boolean sessionVerdict(AgentSession as) {
        if (currentMode() != MODE.COMPUTE) {
            return currentMode() == MODE.PASS_ALL;
        }
        boolean isAnd = Flt.AND.equals(getId());
        boolean unknown = false;
        for (ComposableFilter f : filters) {
            Boolean v = f.sessionVerdict(as);
            if (v == null) {
                unknown = true;
            } else if (v != isAnd) {
                // a "no" in an and, a "yes" in an or, decides
                return negated(v);
            }
        }
        return unknown ? null : negated(isAnd);
    }

    private Boolean negated(boolean v) {
        return Flt.NOR.equals(getId()) ? !v : v;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("(").append(getId());
        for (ComposableFilter f : filters) {
            sb.append(' ').append(f);
        }
        return sb.append(')').toString();
    }
}
