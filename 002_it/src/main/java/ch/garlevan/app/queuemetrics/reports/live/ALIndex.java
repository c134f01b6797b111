/*
 * Cache key for realtime analysis results, identifying an entry only by its partition string.
 * Presentialist derives one per analysis and uses it to look up results in a HashMap.
 */
package ch.garlevan.app.queuemetrics.reports.live;

import it.garlevan.tpf.Str;

/**
 *
 * This is used to identify a cached realtime analysis by its data partition.
 *
 */
public class ALIndex {

    public final String partition  ;

    public ALIndex(String p) {
        partition = p;
    }

    /**
     * Builds a short label from the prefix "P:" and the partition, used in the readable cache
     * stats.
     */
    public String toCacheDescription() {
        return Str.str( "P:", partition );
    }

    @Override
    public boolean equals( Object o ) {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;

        ALIndex alIndex = (ALIndex) o;

        // Two null partitions count as equal, consistent with hashCode returning 0 for null.
        return partition != null ? partition.equals( alIndex.partition ) : alIndex.partition == null;
    }

    @Override
    public int hashCode() {
        return partition != null ? partition.hashCode() : 0;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder( "ALIndex{" );
        sb.append( "partition='" ).append( partition ).append( '\'' );
        sb.append( '}' );
        return sb.toString();
    }
}
