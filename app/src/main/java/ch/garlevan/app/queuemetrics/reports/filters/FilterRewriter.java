package ch.garlevan.app.queuemetrics.reports.filters;

import ch.garlevan.app.queuemetrics.reports.ComposableFilter;

import it.garlevan.tpf.common.exceptions.TpfException;

import java.util.ArrayList;
import java.util.List;

/**
 * Rewrites a filter tree node by node into a new tree (see ComposableFilter.rewrite). The
 * children of a logical filter are rewritten before it; rewriteNodeImpl then gets a copy of the
 * logical filter holding the new children. A node the implementation turns into null is left
 * out of its parent.
 */
public abstract class FilterRewriter {

    /**
     * Kept by the implementations: how many nodes they replaced.
     */
    protected int nodesChanged = 0;

    /**
     * The replacement of one node: dup(input) to keep it, a new filter, or null to drop it.
     */
    public abstract ComposableFilter rewriteNodeImpl(ComposableFilter input) throws TpfException;

    /**
     * Rewrites the subtree under node; null when it is dropped.
     */
    public ComposableFilter rewriteNode(ComposableFilter node) throws TpfException {
        if (node instanceof LogicalFilter) {
            LogicalFilter lf = ((LogicalFilter) node).dupShallow();
            List<ComposableFilter> sons = new ArrayList<>();
            for (ComposableFilter f : lf.filters) {
                ComposableFilter r = rewriteNode(f);
                if (r != null) {
                    sons.add(r);
                }
            }
            lf.filters = sons;
            node = lf;
        }
        return rewriteNodeImpl(node);
    }

    /**
     * The node kept as it is: a logical filter is copied (same children), other filters are
     * shared, as they don't change once built.
     */
    protected ComposableFilter dup(ComposableFilter node) {
        if (node instanceof LogicalFilter) {
            return ((LogicalFilter) node).dupShallow();
        }
        return node;
    }

    /**
     * The node as a PhysicalFilter; any other node is an error.
     */
    protected PhysicalFilter assertPhysicalFilter(ComposableFilter node) {
        if (node instanceof PhysicalFilter) {
            return (PhysicalFilter) node;
        }
        throw new IllegalArgumentException("Node of type: " + node.getId() + " must be a PhysicalFilter for rewriting");
    }
}
