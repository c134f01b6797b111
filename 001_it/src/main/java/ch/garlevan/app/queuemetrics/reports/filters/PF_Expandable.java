/*
 * Placeholder filters for group, location, supervision, client and case criteria that cannot be
 * evaluated on a record and must be replaced by an expanded form before filtering. Each factory
 * passes its argument only to a validity helper, and every f overload throws.
 */
package ch.garlevan.app.queuemetrics.reports.filters;

import ch.garlevan.app.queuemetrics.reports.ComposableFilter;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.tpf.U;

public class PF_Expandable extends PhysicalFilter {

    public static ComposableFilter groupId(String id) {
        return new PF_Expandable().validIfPositive(U.cint(id));
    }
    public static ComposableFilter locationId(String id) {
        return new PF_Expandable().validIfPositive(U.cint(id));
    }
    public static ComposableFilter supervisionId(String id) {
        return new PF_Expandable().validIfPositive(U.cint(id));
    }
    public static ComposableFilter clientXref(String xref) {
        return new PF_Expandable().validIfExists(xref);
    }
    public static ComposableFilter caseXref(String xref) {
        return new PF_Expandable().validIfExists(xref);
    }

    /**
     * Throws IllegalArgumentException naming the filter via toString. The boolean return type only
     * lets each f overload return its call.
     */
    public boolean boom() {
        throw new IllegalArgumentException("An Expandable filter cannot be run, must be expanded first: " + toString());
    }

    @Override public boolean f(TakenCall tc) { return boom(); }
    @Override public boolean f(LostCall lc) { return boom(); }
    @Override public boolean f(BasicCall bc) { return boom(); }
    @Override public boolean f(InfoRecord ir) { return boom(); }
}
