/*
 * Replaces caller numbers with names from the known_numbers table, relying on CachedDbRewriter to
 * gather, deduplicate, chunk and cache the lookups. Callers are normalized with NumberNormalizer,
 * and each chunk is queried in one SELECT with an IN clause. Each hit becomes "name <number>" plus
 * a sigil for the VIP or BLACKLIST action. A record is rewritten through a clone only when its
 * text changes.
 */
package ch.garlevan.app.queuemetrics.reports.rewriters;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.xmlrpc.json.lookup.NumberNormalizer;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.Serializable;
import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KnownNumberRewriter extends CachedDbRewriter implements Serializable {

    private static final Logger logger = LoggerFactory.getLogger(KnownNumberRewriter.class);

    /**
     * Both sigils are built from code points, each with a leading space.
     */
    public static final String VIP_SIGIL = " " + new String(Character.toChars(128081));
    public static final String BLK_SIGIL = " " + '\uFE0E' + new String(Character.toChars(128683));

    /**
     * With no warm cache it starts from the default cache, which keeps "", "none" and "unknown"
     * unchanged. A warm cache is used as passed, so earlier hits and known misses skip the
     * database. setup throws on a null connection.
     */
    public static KnownNumberRewriter build(Connection conn, Cache warmStartupCache){
        KnownNumberRewriter knownNumberRewriter = new KnownNumberRewriter();
        if (warmStartupCache == null){
            warmStartupCache = CachedDbRewriter.Cache.defaultNumbersNotToChange();
            logger.info("Cold start: cache has no elements");
        } else {
            logger.info("Warm start: cache has {} elements", warmStartupCache.valuesToKeep.size() );
        }
        knownNumberRewriter.setup(conn, warmStartupCache);
        return knownNumberRewriter;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public String extractValue(InfoRecord ir) {
        return Str.s(ir.getCaller());
    }

    @Override
    public String normalizeValue(String unnormalizedValue) {
        return NumberNormalizer.normalize(unnormalizedValue);
    }

    @Override
    public Map<String, String> solveValues(Connection conn, List<String> normalizedNumbersToSolve) throws TechException {
        Map<String, String> solvedChunk = new HashMap<>();

        // The chunk holds at most MAX_CHUNK_SIZE (50,000) values, already deduplicated by
        // solveOnDb.
        LTitledTable ltt = SQL.selectLtt(conn,
                "SELECT `normalized_number`, `number`,  `name`, `action`   FROM `known_numbers` " +
                        " WHERE  " + SQL.clauseIn("normalized_number", normalizedNumbersToSolve));

        // Log how many of the queried numbers were found
        logger.warn("Out of {} numbers queried I got {} responses", normalizedNumbersToSolve.size(), ltt.numRows());
        for (int r = 0; r < ltt.numRows(); r++) {
            String normalizedValue = knownName( ltt.getS(r, "name"), ltt.getS(r, "number"), ltt.getS(r, "action"));
            // Results are keyed by normalized number, the key that rewriteRecord looks up; if
            // several rows share one, the last row read wins.
            solvedChunk.put(ltt.getS(r, "normalized_number"), normalizedValue);
        }
        return solvedChunk;
    }

    /**
     * The assembly of the final, rewritten, value of the caller number
     *
     * @param name
     * @param diplayedNumber
     * @param action
     * @return the displayable value
     */
    public static String knownName(String name, String diplayedNumber, String action) {
        String sigil = "";
        // The action is compared ignoring case, so "vip" also gets the VIP sigil; any other action
        // gets no sigil.
        if (action.equalsIgnoreCase("VIP"))
            sigil = VIP_SIGIL;
        else if (action.equalsIgnoreCase("BLACKLIST"))
            sigil = BLK_SIGIL;

        return Str.str(name, " <", diplayedNumber, ">", sigil);
    }

    @Override
    public InfoRecord modifyRecord(InfoRecord inRecord, String substitutedValue) {
        // The caller is set on the record returned by NumberHidingRewriter.cloneCall, not on
        // inRecord.
        InfoRecord bc = NumberHidingRewriter.cloneCall(inRecord);
        bc.setCaller(substitutedValue);
        return bc;
    }
}
