package it.garlevan.app.queuemetrics.caricamento.DataObjects.calc;

import it.garlevan.tpf.common.containers.LTable;

import java.util.HashMap;
import java.util.Map;

/**
 * The known agents as the report calculators read them.
 */
public class AgentSessionInfoCalcHelper {

    /**
     * The description of each agent of DATI_agenti (0 agent code, 1 description), by code in
     * lower case; the code itself when the agent has no description.
     */
    public static Map<String, String> loadHashMapAgentInfo(LTable table) {
        Map<String, String> m = new HashMap<>();
        for (int r = 0; table != null && r < table.numRows(); r++) {
            String d = table.getS(r, 1).trim();
            m.put(table.getS(r, 0).toLowerCase(), d.isEmpty() ? table.getS(r, 0) : d);
        }
        return m;
    }
}
