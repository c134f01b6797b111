/*
 * Works like a static agent-group rewrite, but the agents for a matching node come from
 * findAgentsForKey, which subclasses implement using the node's parameter string. The returned
 * collection picks one of three outcomes. Null gives a pass-none filter, an empty collection gives
 * pass-all, and anything else becomes an OR of agent filters.
 */
package ch.garlevan.app.queuemetrics.reports.filters.rewriters;

import ch.garlevan.app.queuemetrics.reports.ComposableFilter;
import ch.garlevan.app.queuemetrics.reports.filters.FilterRewriter;
import ch.garlevan.app.queuemetrics.reports.filters.LF_Or;
import ch.garlevan.app.queuemetrics.reports.filters.PF_CallSessionFilter;
import ch.garlevan.app.queuemetrics.reports.filters.PhysicalFilter;

import it.garlevan.tpf.common.exceptions.TpfException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Given a filter ID, replace the filter content with an LF_Or
 * of matching agents.
 * This one allows for dynamic calculation using the abstract
 * findAgentsForKey method
 */
public abstract class RewriteToDynamicAgentGroup extends FilterRewriter {

    public String filterId = "";

    public RewriteToDynamicAgentGroup setFilterId(String fi ) {
        filterId = fi;
        return this;
    }

    public abstract Collection<String> findAgentsForKey( String k ) throws TpfException;

    /**
     * Helper for findAgentsForKey implementations: turning an empty list into null makes an empty
     * lookup block everything instead of letting everything through.
     */
    public List<String> passNoneIfEmpty( List<String> lst ) {
        return lst.isEmpty() ? null : lst;
    }

    @Override
    public ComposableFilter rewriteNodeImpl( ComposableFilter node ) throws TpfException {
        // filterId starts empty, so until setFilterId is called only a node with an empty id can
        // match.
        if ( node.getId().equals( filterId) ) {
            PhysicalFilter pf = assertPhysicalFilter( node );
            {
                Collection<String> agentsInGroup = findAgentsForKey( pf.getParameters()  );

                if ( agentsInGroup == null ) {
                    // Passnone
                    return ComposableFilter.Fixed.passNone("");
                }
                else if ( agentsInGroup.isEmpty() ) {
                    return ComposableFilter.Fixed.passAll("");
                }
                else {
                    LF_Or or = new LF_Or();
                    List<ComposableFilter> sons = new ArrayList<>();
                    // For example, agents ["a","b"] become an OR of two agent filters, each
                    // renamed to the agent filter id.
                    for ( String f : agentsInGroup ) {
                        PhysicalFilter q = (PhysicalFilter) PF_CallSessionFilter.agent( f );
                        q.name = "CODA_F_agenteFiltro";
                        sons.add( q );
                    }
                    or.filters = sons;
                    return or;
                }
            }
        }
        else {
            return dup( node );
        }
    }
}
