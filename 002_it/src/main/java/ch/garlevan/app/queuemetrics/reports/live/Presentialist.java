package ch.garlevan.app.queuemetrics.reports.live;

import ch.garlevan.app.queuemetrics.reports.ReportEngine;
import ch.garlevan.app.queuemetrics.reports.rewriters.AnalyzingRewriter;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.AnalizzaLog;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Singleton cache of realtime log analysis results, one per data partition.
 *
 */
public class Presentialist {

    static final Logger logger = LoggerFactory.getLogger( Presentialist.class );

    /**
     * Both how often cleanup runs and the age past which it drops an entry: 20 000 ms.
     */
    static final long CLEANUP_LIMIT = 1000 * 20; //i.e. 20 s

    protected Stats stats = new Stats();
    /**
     * Read and written only under this instance's lock in the methods shown.
     */
    protected Map<ALIndex,Result> results = new HashMap<>();

    /**
     * Not public, to force the use of the singleton !
     */
    protected Presentialist() { }

    /**
     * Created eagerly when the class loads.
     */
    private static Presentialist INSTANCE = new Presentialist();

    /**
     * Get the singleton instance for Presentialist
     * @return
     */
    public static Presentialist getInstance() {
        return INSTANCE;
    }

    /**
     * Execute a RA for the realtime data and return the results
     * @param f
     * @param maxAge
     * @return
     * @throws TechException
     */
    public AnalyzingRewriter read(AnalizzaLog f, int qlogVer, long maxAge) throws TechException {
        // Taken before entering the lock, so time spent queued behind another caller is counted in
        // the wait or analysis totals.
        final long tmr = System.currentTimeMillis();
        return readSynchronized(f,qlogVer,maxAge,tmr);
    }

    /**
     * This call is synchronized, so concurrent callers queue up behind
     * each other while a result is being computed.
     * @param f
     * @param qlogVer
     * @param maxAge
     * @return
     * @throws TechException
     */
    public synchronized AnalyzingRewriter readSynchronized(
        AnalizzaLog f, int qlogVer, long maxAge, long tmr
    ) throws TechException {
        // Entries are keyed by the index from f alone, so callers on the same partition share a
        // result whatever qlogVer they pass.
        final ALIndex index = f.deriveIndex();
        Result res = results.get(index);
        // Reused while its age is at most maxAge; e.g. created at 1 000 with maxAge 5 000, it is
        // still served at 6 000 and rerun at 6 001.
        if ( res != null && !res.needsRunning(maxAge) ) {
            logger.debug("Cached version");
            stats.updateCached(tmr);
        }
        else {
            // Cache miss: we need to do it
            logger.warn("Recomputing - {}",stats);
            try {
                // A failure is stored as a Result too, so the same error is rethrown to every
                // caller until the entry ages out.
                res = Result.ok(ReportEngine.runLogParser(f, qlogVer));
            } catch (Exception e) {
                res = Result.ko(e);
            }
            results.put(index, res);
            // Counted in cachedKo whether the run succeeded or failed.
            stats.updateAnalysis(tmr);
        }

        // okay: at this point we need to check if we need to clean up.
        final long t30 = System.currentTimeMillis();
        // lastCleanupRunAt starts at 0, so the first call always cleans; afterwards at most once
        // per 20 s.
        if ( t30 - stats.lastCleanupRunAt > CLEANUP_LIMIT ) {
            // Runs under the lock and drops entries older than CLEANUP_LIMIT even when a caller
            // allows a larger maxAge, so such entries get rebuilt.
            doCleanup();
            // Measured from t30, so totalCleanupTimeMs holds only cleanup time, and
            // lastCleanupRunAt becomes the cleanup's end.
            stats.updateCleanup(t30);
        }

        // A cached failure is rethrown as a TechException carrying its text.
        return res.getOrRaise();
    }

    /**
     * Scan the map of results and clean up anything
     * that was created too long ago
     */
    protected void doCleanup() {

        // Keys are collected first and removed afterwards, so the map is not changed while it is
        // being iterated.
        final List<ALIndex> toBeRemoved = new ArrayList<>();
        for ( Map.Entry<ALIndex,Result> e : results.entrySet()) {
            if ( e.getValue().needsRunning(CLEANUP_LIMIT) ) {
                toBeRemoved.add( e.getKey() );
            }
        }

        if ( !toBeRemoved.isEmpty() ) {
            logger.error("Removing {} stale entries from Presentialist", toBeRemoved.size());
            for ( ALIndex a : toBeRemoved ) {
                logger.info("Now removing: {}", a);
                results.remove(a);
            }
        }
    }


    /** Reset stats and cached results */
    public synchronized void reset() {
        // lastCleanupRunAt goes back to 0 as well, so the next read triggers a cleanup.
        stats = new Stats();
        results = new HashMap<>();
    }

    /**
     * Human readable stats, meant for users attempting to diagnose.
     * @return
     */
    public synchronized String readableStats() {
        final long hits = stats.cachedOk + stats.cachedKo;
        // Percentage of cached answers, e.g. 30 cached and 10 computed give 75.
        final int hitEfficiency = U.safeDiv( 100 * (int)stats.cachedOk, (int)hits );
        // cachedKo counts computations, so this is the mean time per computation; the next line is
        // the mean wait per cached answer.
        final int avgtm = U.safeDiv( (int)stats.totalAnalysisTimeMs, (int) stats.cachedKo );
        final int avgtf = U.safeDiv( (int)stats.totalWaitTimeMs, (int) stats.cachedOk );
        // Whole seconds, truncated.
        final long lastCleanupSecondsAgo = durationMs( stats.lastCleanupRunAt, System.currentTimeMillis() ) / 1000;

        String mainStatsLine = Str.str(
            "All hits: " + hits,
            " - Efficiency: " + hitEfficiency, "%\n",
            "Avg analysis time: " + avgtm
                + " ms (tot: " + stats.totalAnalysisTimeMs /1000
                + " s on " + stats.cachedKo + " hits)",
            " - Avg wait time: " + avgtf
                + " ms (tot: " + stats.totalWaitTimeMs /1000
                + " s on " + stats.cachedOk + " hits)",
            " - Total clean-up time: " + stats.totalCleanupTimeMs
                + " ms (" + stats.cleanupCycles + " cycles, last " + (lastCleanupSecondsAgo) + " s ago)\n",
            "Data partitions: " + results.size()
        );

        // One line for the summary plus one per partition.
        List<String> lines = new ArrayList<>(results.size()+1);
        lines.add(mainStatsLine);
        for ( Map.Entry<ALIndex,Result> e : results.entrySet() ) {
            lines.add(Str.str(" - ", e.getKey().toCacheDescription(), ": ", e.getValue().toCacheDescription()));
        }
        return Str.join(lines, "\n");
    }

    // ====================================================
    // S U P P O R T    C L A S S E S
    // ====================================================

    /**
     * Fail safe duration, never negative
     * @param s
     * @param e
     * @return
     */
    public static long durationMs( long s, long e ) {
        // Clamped at 0 so a clock stepping back never gives a negative duration, e.g. s=5 000, e=4
        // 000 gives 0.
        long d = e-s;
        if ( d < 0 ) { d = 0; }
        return d;
    }

    /**
     * Has no locking of its own; it is updated and replaced from synchronized Presentialist
     * methods.
     */
    public static final class Stats {
        long cachedOk, cachedKo;
        long totalAnalysisTimeMs, totalWaitTimeMs;
        long lastCleanupRunAt;
        long totalCleanupTimeMs, cleanupCycles;
        public Stats() {
            cachedOk = cachedKo = 0;
            totalAnalysisTimeMs = totalWaitTimeMs = 0;
            lastCleanupRunAt = totalCleanupTimeMs = cleanupCycles = 0;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder( "Stats{" );
            sb.append( "cachedOk=" ).append( cachedOk );
            sb.append( ", cachedKo=" ).append( cachedKo );
            sb.append( ", totalAnalysisTimeMs=" ).append( totalAnalysisTimeMs );
            sb.append( ", totalWaitTimeMs=" ).append( totalWaitTimeMs );
            sb.append( ", lastCleanupRunAt=" ).append( lastCleanupRunAt );
            sb.append( ", totalCleanupTimeMs=" ).append( totalCleanupTimeMs );
            sb.append( '}' );
            return sb.toString();
        }

        public void updateCached( long from, long to ) {
            cachedOk ++;
            totalWaitTimeMs += durationMs(from,to);
        }
        public void updateCached( long from ) { updateCached(from, System.currentTimeMillis()); }

        public void updateAnalysis( long from, long to ) {
            cachedKo ++;
            totalAnalysisTimeMs += durationMs(from,to);
        }
        public void updateAnalysis( long from ) { updateAnalysis(from, System.currentTimeMillis()); }

        public void updateCleanup( long from, long to ) {
            cleanupCycles ++;
            totalCleanupTimeMs += durationMs(from,to);
            lastCleanupRunAt = to;
        }
        public void updateCleanup( long from ) { updateCleanup(from,System.currentTimeMillis()); }
    }

    /**
     * A container for either a successful execution result or an exception,
     * so that exceptions raised during the analysis are cached too.
     */
    public static final class Result {
        final AnalyzingRewriter dataContainer;
        /**
         * The stringified exception text is kept, not the Throwable.
         */
        final String exception;
        /**
         * Set at construction, so a Result's age starts when the analysis ends, not when it began.
         */
        final long createdAt;

        private Result( AnalyzingRewriter dc, String exception ) {
            this.dataContainer = dc;
            this.exception = exception;
            this.createdAt = System.currentTimeMillis();
        }

        public static Result ok( AnalyzingRewriter r ) {
            return new Result( r, null );
        }

        public static Result ko( Throwable e ) {
            return new Result( null, U.stringifyException(e) );
        }

        /**
         * Holds neither data nor error; getOrRaise on it throws.
         */
        public static Result undefined() {
            return new Result( null, null );
        }

        public String toCacheDescription() {
            final long nseconds = durationMs( createdAt, System.currentTimeMillis() ) /1000;
            return Str.str( new String[]{ (dataContainer !=null ? dataContainer.getResult().toString() : exception==null ? "?" : "Exception" ), " - ",
                    "Created " + nseconds, " s ago."} );
        }

        public boolean needsRunning( long lim, long now ) {
            // Strictly greater: an entry exactly lim ms old is still fresh; created at 1 000 with
            // lim 20 000, it goes stale at 21 001.
            return durationMs(this.createdAt, now) > lim;
        }
        public boolean needsRunning( long lim ) { return needsRunning(lim, System.currentTimeMillis() ); }

        public boolean isSet() {
            return this.dataContainer != null;
        }

        /**
         * Return the internal dataContainer. Rethrow the exception if needed. Raise a TechException
         * if absolutely nothing is here :D
         * @return
         */
        public AnalyzingRewriter getOrRaise() throws TechException {
            if ( isSet() ) {
                return dataContainer;
            }
            if ( exception == null ) {
                throw new TechException("No result found. Likely not initialized.");
            }
            else {
                throw new TechException(exception);
            }
        }


        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder( "Result{" );
            sb.append( "dataContainer=" ).append( dataContainer );
            sb.append( ", exception='" ).append( exception ).append( '\'' );
            sb.append( ", createdAt=" ).append( createdAt );
            sb.append( '}' );
            return sb.toString();
        }
    }

}
