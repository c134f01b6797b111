package ch.garlevan.app.queuemetrics.reports.rewriters;

import ch.garlevan.app.queuemetrics.reports.QlogRewriter;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.intern.Interner;
import it.garlevan.tpf.StreamU;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.MiniTimer;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;

/**
 * Runs in three steps: it collects the values not yet cached from all records, resolves them on
 * the database in chunks, and then rewrites each record. Subclasses supply extractValue,
 * solveValues and modifyRecord.
 */
public abstract class  CachedDbRewriter extends QlogRewriter implements Serializable {

    /**
     * Upper limit of values per solveValues call. For example, 120,000 distinct normalized values
     * give three calls, of 50,000, 50,000 and 20,000.
     */
    public static final int MAX_CHUNK_SIZE = 50_000;

    /**
     * The cache contains a mapping between the displayed information (like the unsubstituted number) and the interned
     * "final" displayable value.
     * <p>
     * The interned value is null if no solution has been found; otherwise
     * it's the found value (e.g. the name of the caller)
     */
    public static class Cache implements Serializable {
        /**
         * Value to name map
         */
        Map<String,String> valuesToKeep = new HashMap<>();

        /**
         * Creation time that getAgeMs measures from.
         */
        final long tstCreated = System.currentTimeMillis();

        private Cache(){

        }

        /**
         * Each default maps to itself, so scan never queries it and rewriteRecord leaves its
         * records unchanged.
         */
        public static Cache build(String... defaultValuesToKeepAsIs){
            Cache c = new Cache();
            for (String v : defaultValuesToKeepAsIs)c.valuesToKeep.put(v, v);
            return c;
        }

        public static Cache defaultNumbersNotToChange() {
            return build("", "none", "unknown");
        }

        public Cache putIntern(String unsubstitutedValue, String solvedValue){
            valuesToKeep.put(unsubstitutedValue, Interner.intern(solvedValue));
            return this;
        }

        /**
         * A null entry still makes containsKey true, so the value is not searched again and its
         * records stay as they are.
         */
        public Cache putKnownMissing(String unsubstitutedValue){
            valuesToKeep.put(unsubstitutedValue, null);
            return this;
        }

        public long getAgeMs(){
            return System.currentTimeMillis() - tstCreated;
        }
    }

    private Cache cache = null;

    public int statsNumeroValoriCercati = 0;
    public int statsNumeroValoriTrovati = 0;
    public int statsNumeroBatchesCaricati = 0;

    private Connection conn = null;
    private Map<String, String> normalizedValues = new HashMap<>();
    private Map<String, String> decodeValues = new HashMap<>();

    /**
     * Must be called before rewrite(), which reads both fields. A null cache is replaced by an
     * empty one, but a null connection is rejected.
     */
    public void setup(Connection conn, Cache cache) {
        if (conn == null) throw new IllegalArgumentException("Connection is null.");
        if (cache == null) cache = new Cache();
        this.conn = conn;
        this.cache = cache;
    }

    /**
     * An instance runs rewrite() once. At the end the connection and working maps are dropped, but
     * the cache survives and can be passed to a new instance.
     */
    @Override
    public void rewrite() {
        // prepare all output collections
        List<TakenCall> outTc = new ArrayList<>(input.tc.size()) ;
        List<LostCall> outLc  = new ArrayList<>(input.lc.size());
        List<BasicCall> outBc = new ArrayList<>(input.bc.size());
        List<InfoRecord> outIr = new ArrayList<>(input.ir.size());

        // The output lists are attached empty and filled after the database lookup.
        output.tc = outTc;
        output.lc = outLc;
        output.bc = outBc;
        output.ir = outIr;

        // populate the normalizedValues object with unique normalized values

        for (BasicCall bc : input.tc) scan(bc);
        for (BasicCall bc : input.lc) scan(bc);
        for (BasicCall bc : input.bc) scan(bc);
        for (InfoRecord ir : input.ir) scan(ir);

        // Decode all the collected values
        solveOnDb();

        // Ok, now the connections are not necessary anymore
        for (TakenCall bc : input.tc) outTc.add((TakenCall) rewriteRecord(bc));
        for (LostCall bc : input.lc) outLc.add((LostCall) rewriteRecord(bc));
        for (BasicCall bc : input.bc) outBc.add((BasicCall) rewriteRecord(bc));
        for (InfoRecord ir : input.ir) outIr.add(rewriteRecord(ir));

        // Free up resources
        conn = null;
        normalizedValues = null;
        decodeValues = null;
    }

    private void scan(InfoRecord bc) {

        // Values already in the cache are neither normalized nor looked up. A value seen again
        // simply overwrites its own key.
        String unNormalizedNumber = extractValue(bc);
        // check if we already have a known answer
        if (!cache.valuesToKeep.containsKey(unNormalizedNumber)) normalizedValues.put(unNormalizedNumber, normalizeValue(unNormalizedNumber));

    }

    public Cache getCache() {
        return cache;
    }

    // ABSTRACT INTERFACE

    public abstract Logger getLogger();

    public abstract String extractValue(InfoRecord ir);

    /**
     * Converts the displayed value to the normalized version that is looked up on the database.
     * By default the value is returned unchanged; subclasses can override this.
     *
     * @param unnormalizedValue
     * @return the normalized value
     */
    public String normalizeValue(String unnormalizedValue){
        return unnormalizedValue;
    }

    /**
     * Solve one chunk of values. Each chunk holds at most MAX_CHUNK_SIZE values.
     */
    public abstract Map<String, String> solveValues(Connection conn, List<String> numbersToSolve) throws TechException;


    /**
     * Modify the record replacing the solved value with its known displayable counterpart
     * @param inRecord
     * @return the modified record
     */
    public abstract InfoRecord modifyRecord(InfoRecord inRecord, String solvedValue);

    // UTILITY METHODS

    public void solveOnDb(){
        // Duplicates are removed after normalization, because several displayed values can
        // normalize to the same one. A TechException becomes an IllegalArgumentException, and
        // chunks solved before the failure stay in decodeValues.
        try {
            // Load all up
            List<List<String>> chunkiedUnsolvedValues = normalizedValues.entrySet().stream()
                    .map(v -> v.getValue())
                    // Remove duplicated values
                    .distinct()
                    .collect(StreamU.chunked(MAX_CHUNK_SIZE)).collect(Collectors.toList());

            int chunkNo = 0;
            // Go through all unsolved values, and decode them one chunk at a time
            for (List<String> chunk : chunkiedUnsolvedValues) {
                MiniTimer tmr = new MiniTimer();
                Map<String, String> solvedChunk = solveValues(this.conn, chunk);
                this.decodeValues.putAll(solvedChunk);
                // chunkNo is post-incremented, so the first chunk is logged as #0.
                tmr.logSlow(this.getLogger(), "When solving chunk #{} (chunk size {} - decoded {})", chunkNo++, chunk.size(), solvedChunk.size());

                statsNumeroBatchesCaricati++;
                statsNumeroValoriCercati += chunk.size();
                statsNumeroValoriTrovati += solvedChunk.size();

            }

        } catch (TechException e) {
            this.getLogger().error("Error on db", e);
            throw new IllegalArgumentException(U.stringifyException(e));
        }
    }


    // REWRITERS

    public InfoRecord rewriteRecord(InfoRecord bc) {

        // The record is returned unchanged when its value is kept, known missing or already equal
        // to the result; otherwise modifyRecord supplies a replacement. Each new answer also goes
        // into the cache.
        String displayedValue = extractValue(bc);

        // See if we have the name in the cache; if yes, take it
        if (this.cache.valuesToKeep.containsKey(displayedValue)) {
            // check the contents. If it's null, or if it's equal, don't make a modified copy
            String mCaller = this.cache.valuesToKeep.get(displayedValue);
            if (mCaller == null){
                // keep the value
            } else if (mCaller.equals(displayedValue)) {
                // keep the value
            } else {
                bc = modifyRecord(bc, mCaller);
            }
        } else {
            // Otherwise, see if we can find it amongst the ones to solve
            String normalizedValue = normalizedValues.get(displayedValue);
            // Lookup goes from displayed value to normalized value to result. The cache entry is
            // keyed by the displayed value, so the next run matches directly.
            String solved = decodeValues.get(normalizedValue);
            if (solved == null) {
                // Number not found - avoid searching for it again.
                this.cache.putKnownMissing(displayedValue);
            } else {
                // Now perform detection and create/add an InternedValue
                this.cache.putIntern(displayedValue, solved);
                // Now, if we have a different value, copy the bc and replace it.
                if (!solved.equals(displayedValue)) {
                    bc = modifyRecord(bc, solved);

                }
            }
        }
        return bc;
    }
}
