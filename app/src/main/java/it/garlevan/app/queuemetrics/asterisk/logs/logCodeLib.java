package it.garlevan.app.queuemetrics.asterisk.logs;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtCallsRealtime;
import it.garlevan.tpf.common.containers.LTable;

import java.util.HashMap;
import java.util.Map;

/**
 * Lookups on the queue table DATI_code (0 nome_coda, 1 composizione_coda, 2 id_coda,
 * 3 visibility_key, 4 q_direction, ...) and on the result tables of an analysis.
 */
public class logCodeLib {

    static final int CODE_NAME = 0;
    static final int CODE_COMPOSITION = 1;
    static final int CODE_DIRECTION = 4;

    /**
     * The names of the simple queues, by their composition: the atomic queue a call carries
     * (e.g. "300") gives its queue name. Queue sets (compositions with "|") are left out; when two
     * queues share a composition, the first one wins.
     */
    public static Map<String, String> ottieneNomiCodeSemplici(LTable ltCode) {
        Map<String, String> hm = new HashMap<>();
        if (ltCode == null) return hm;
        for (int r = 0; r < ltCode.numRows(); r++) {
            String comp = ltCode.getS(r, CODE_COMPOSITION).trim();
            if (comp.isEmpty() || comp.contains("|") || hm.containsKey(comp)) continue;
            hm.put(comp, ltCode.getS(r, CODE_NAME));
        }
        return hm;
    }

    /**
     * The first row whose column col equals the value, or -1.
     */
    public static int tableFindRow(LTable lt, int col, String value) {
        return lt.find(col, value);
    }

    /**
     * How many rows hold a value in the column (an empty cell is not counted).
     */
    public static int getNumLt(LTable lt, int col) {
        int n = 0;
        if (lt == null) return n;
        for (int r = 0; r < lt.numRows(); r++) {
            if (!lt.getS(r, col).isEmpty()) n++;
        }
        return n;
    }

    /**
     * The name of the queue with that composition; the composition itself when unknown.
     */
    public static String trovaNomeCoda(String composition, LTable ltCode) {
        int r = tableFindRow(ltCode, CODE_COMPOSITION, composition);
        return r < 0 ? composition : ltCode.getS(r, CODE_NAME);
    }

    /**
     * The direction of the queue with that composition (inbound/outbound); "" when unknown.
     */
    public static String trovaTipoCoda(String composition, LTable ltCode) {
        int r = tableFindRow(ltCode, CODE_COMPOSITION, composition);
        return r < 0 ? "" : ltCode.getS(r, CODE_DIRECTION);
    }

    /**
     * The live calls (REALTIME_calls, see LtCallsRealtime) that an agent has taken: those still
     * waiting in the queue are left out.
     */
    public static LTable filtraChiamateNonInCorso(LTable ltCalls) {
        LTable out = new LTable();
        if (ltCalls == null) return out;
        for (int r = 0; r < ltCalls.numRows(); r++) {
            if (LtCallsRealtime.STATUS_TALKING.equals(ltCalls.getS(r, 4))) {
                out.addLtRow(ltCalls, r);
            }
        }
        return out;
    }
}
