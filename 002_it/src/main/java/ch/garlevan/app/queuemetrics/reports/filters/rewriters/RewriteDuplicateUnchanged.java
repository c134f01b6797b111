package ch.garlevan.app.queuemetrics.reports.filters.rewriters;

import ch.garlevan.app.queuemetrics.reports.ComposableFilter;
import ch.garlevan.app.queuemetrics.reports.filters.FilterRewriter;

/**
 * Duplicates every node except those whose id is exactly "x", which are counted in nodesChanged
 * and replaced by null.
 */
public class RewriteDuplicateUnchanged extends FilterRewriter {
    @Override
    public ComposableFilter rewriteNodeImpl(ComposableFilter input) {
        if (input.getId().equals("x")) {
            nodesChanged++;
            return null;
        }
        return dup(input);
    }
}
