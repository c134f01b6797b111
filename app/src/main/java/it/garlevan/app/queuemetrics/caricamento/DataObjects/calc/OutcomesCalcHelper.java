package it.garlevan.app.queuemetrics.caricamento.DataObjects.calc;

import it.garlevan.tpf.common.containers.LTable;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The call outcomes and features as the report calculators read them, their codes in any case (the
 * agent pages write them lower-cased in the queue_log, as the realtime reads them).
 */
public class OutcomesCalcHelper {

    /** What an outcome counts as. */
    public static class OutcomeInfo {
        public boolean isContact;
        public boolean isSale;
    }

    /**
     * The outcomes of DATI_call_status (0 code, 3 isContact, 4 isSale), by code.
     */
    public static Map<String, OutcomeInfo> loadHashMapSalesContacts(LTable table) {
        Map<String, OutcomeInfo> m = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (int r = 0; table != null && r < table.numRows(); r++) {
            OutcomeInfo oi = new OutcomeInfo();
            oi.isContact = table.getI(r, 3) != 0;
            oi.isSale = table.getI(r, 4) != 0;
            m.put(table.getS(r, 0), oi);
        }
        return m;
    }

    /**
     * The codes of the features of DATI_call_features (0 code, 4 isGoal) that are goals.
     */
    public static Set<String> getGoalFeatures(LTable table) {
        Set<String> s = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (int r = 0; table != null && r < table.numRows(); r++) {
            if (table.getI(r, 4) != 0) s.add(table.getS(r, 0));
        }
        return s;
    }
}
