/*
 * Replaces client and case filter nodes with info-record filters built from their lowercased
 * parameters and the VariableDecoder given to build. Each result is renamed with an "__expanded__"
 * suffix, and every other node is duplicated unchanged.
 */
package ch.garlevan.app.queuemetrics.reports.filters.rewriters;

import ch.garlevan.app.queuemetrics.reports.ComposableFilter;
import ch.garlevan.app.queuemetrics.reports.filters.FilterRewriter;
import ch.garlevan.app.queuemetrics.reports.filters.PF_InfoRecord;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.vars.VariableDecoder;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.exceptions.TpfException;

/**
 * Replace client and case filters by expanded info record filters
 *
*/
public class RewriteClientAndCases extends FilterRewriter {
    /**
     * Stays null when the public constructor is used directly; build is the way to supply it.
     */
    VariableDecoder varDecoder = null;

    public static RewriteClientAndCases build(VariableDecoder vd) {
        RewriteClientAndCases x = new RewriteClientAndCases();
        x.varDecoder = vd;
        return x;
    }

    public RewriteClientAndCases() {
    }

    @Override
    public ComposableFilter rewriteNodeImpl( ComposableFilter input ) throws TpfException {
        switch (input.getId()) {
            case "CODA_F_client" : {
                // Parameters are lowercased before matching, so "ABC" and "abc" build the same
                // filter.
                PF_InfoRecord f = (PF_InfoRecord) PF_InfoRecord.matchClientPrivate(
                        Str.lc(assertPhysicalFilter(input).parameters), varDecoder);
                f.name = "CODA_F_client__expanded__";
                return f;
            }
            case "CODA_F_case" : {
                // Same treatment as the client branch, using the case matcher and its own suffix.
                PF_InfoRecord f = (PF_InfoRecord) PF_InfoRecord.matchCasePrivate(
                        Str.lc(assertPhysicalFilter(input).parameters), varDecoder);
                f.name= "CODA_F_case__expanded__";
                return f;
            }
            default:
                return dup(input);
        }
    }
}
