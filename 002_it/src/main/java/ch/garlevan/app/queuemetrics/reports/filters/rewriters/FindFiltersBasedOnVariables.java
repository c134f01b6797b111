/*
 * Walks a filter tree and records the parameter strings of every node whose id is "CODA_F_client"
 * or "CODA_F_case". Every node, including those, is returned as a duplicate, so the rewritten tree
 * matches the input. The collected values build up in a single VarsInFilter, which readValues
 * exposes. That object should be read after the rewrite has visited the nodes.
 */
package ch.garlevan.app.queuemetrics.reports.filters.rewriters;

import ch.garlevan.app.queuemetrics.reports.ComposableFilter;
import ch.garlevan.app.queuemetrics.reports.filters.FilterRewriter;
import ch.garlevan.app.queuemetrics.reports.filters.PhysicalFilter;

import it.garlevan.tpf.common.exceptions.TpfException;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects the parameters of client and case filters,
 * leaving the filter tree unchanged.
 *
*/
public class FindFiltersBasedOnVariables extends FilterRewriter {

    /**
     * Shared across all visited nodes and never reset, so reusing one rewriter over several trees
     * merges their parameters.
     */
    VarsInFilter vf = new VarsInFilter();

    public static FindFiltersBasedOnVariables build() {
        return new FindFiltersBasedOnVariables();
    }


    public VarsInFilter readValues() {
        return vf;
    }

    @Override
    public ComposableFilter rewriteNodeImpl( ComposableFilter input ) throws TpfException {

        switch ( input.getId() ) {
            case "CODA_F_client" : {
                PhysicalFilter pf = (PhysicalFilter) assertPhysicalFilter(input);
                // The map works as a set: a repeated parameter overwrites the same key, and every
                // key gets the same constant value.
                vf.clients.put( pf.getParameters(), VarsInFilter.DUMMY_VALUE );
                return dup( input );
            }
            case "CODA_F_case" : {
                PhysicalFilter pf = (PhysicalFilter) assertPhysicalFilter(input);
                vf.cases.put( pf.getParameters(), VarsInFilter.DUMMY_VALUE );
                return dup(input);
            }
            default: {
                return dup(input);
            }
        }
    }

    /**
     * Result containing the variables to search for.
     */
    public static class VarsInFilter {
        public static final String DUMMY_VALUE = "_PLEASE_DECODE_ME_";

        public Map<String,String> clients = new HashMap<>();
        public Map<String, String> cases = new HashMap<>();
        public static VarsInFilter build() {
            return new VarsInFilter();
        }

        /**
         * True only when no client and no case parameters were found.
         */
        public boolean isEmpty() {
            return clients.isEmpty() && cases.isEmpty();
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder( "VarsInFilter{" );
            sb.append( "clients=" ).append( clients );
            sb.append( ", cases=" ).append( cases );
            sb.append( '}' );
            return sb.toString();
        }
    }
}
