/*
 * Replaces each physical filter whose id equals filterId with an OR of agent filters, one per
 * agent listed under the filter's parameters in a preloaded map; other nodes are duplicated.
 * Groups are registered through chained addGroup calls after build sets the id. Each replacement
 * is counted in nodesChanged.
 */
package ch.garlevan.app.queuemetrics.reports.filters.rewriters;

import ch.garlevan.app.queuemetrics.reports.ComposableFilter;
import ch.garlevan.app.queuemetrics.reports.filters.FilterRewriter;
import ch.garlevan.app.queuemetrics.reports.filters.LF_Or;
import ch.garlevan.app.queuemetrics.reports.filters.PF_CallSessionFilter;
import ch.garlevan.app.queuemetrics.reports.filters.PhysicalFilter;

import com.google.gwt.dev.util.collect.HashMap;

import it.garlevan.tpf.common.exceptions.TpfException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Given a filter ID, scan the map and replace the filter content
 * with the content of the agentGroups (i.e. an LF_Or of matching agents)
 */
public class RewriteToAgentGroup extends FilterRewriter {
    /**
     * Keyed by a filter's parameter string; calling addGroup again with an existing key replaces
     * its agents.
     */
    Map<String,Collection<String>> agentGroup = new HashMap<String,Collection<String>>();
    public String filterId = "";

    public static RewriteToAgentGroup build( String fid ) {
        RewriteToAgentGroup x = new RewriteToAgentGroup();
        x.filterId = fid;
        return x;
    }

    public RewriteToAgentGroup addGroup( String k, Collection<String> v ) {
        agentGroup.put( k,v );
        return this;
    }

    @Override
    public ComposableFilter rewriteNodeImpl( ComposableFilter node ) throws TpfException {
        if ( node.getId().equals( filterId) ) {
            if ( node instanceof PhysicalFilter ) {
                PhysicalFilter pf = (PhysicalFilter)node;
                nodesChanged ++;
                // A parameter with no registered group yields an empty list, so the result is an
                // OR with no children rather than an error.
                Collection<String> agentsInGroup = agentGroup.getOrDefault( pf.getParameters() ,
                                                                    Collections.<String> emptyList() );
                LF_Or or = new LF_Or();
                List<ComposableFilter> sons = new ArrayList<>();
                for ( String f : agentsInGroup ) {
                    PhysicalFilter q = (PhysicalFilter) PF_CallSessionFilter.agent( f );
                    // Each child is renamed to the agent filter id; an agent that appears twice in
                    // the collection gives two identical children.
                    q.name = "CODA_F_agenteFiltro";
                    sons.add( q );
                }
                or.filters = sons;
                return or;
            }
            else {
                // A matching id on a non-physical node is rejected, since its parameters are
                // needed as the map key.
                throw new IllegalArgumentException( "Node of type: " + node.getId() + " must be a PhysicalFilter for rewriting" );
            }
        }
        else {
            return dup( node );
        }
    }
}
