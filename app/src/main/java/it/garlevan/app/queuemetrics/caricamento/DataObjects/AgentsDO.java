package it.garlevan.app.queuemetrics.caricamento.DataObjects;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentPause;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.Pauses;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.SmartTable;

import java.util.Map;

/**
 * Blocks on the agents; no block is named by the pages yet. Its pause-time rule is used by the
 * agent tables' decorators.
 */
public class AgentsDO extends BasicDO {

    public static final String THIS_DO = "AgentsDO";

    @Override
    public SmartTable dispatch(String sMethod, String sParams) throws TechException {
        throw new TechException("Class " + THIS_DO + ": unknown graph '" + sMethod + "'");
    }

    /**
     * The time (seconds) of the pauses of a session that are billable, or of those that are not.
     * hmBillable maps a pause code to its isBillable flag (DATI_pause_codes column 2, "1" billable);
     * pauses without a code, or with a code not in the map, are not billable.
     *
     * @param pa the pauses of the session (null: none)
     */
    public static int computePauseTime(Pauses pa, boolean boIsBillable, Map hmBillable) {
        int tot = 0;
        if (pa == null) return tot;
        for (AgentPause p : pa.getPauseList()) {
            Object flag = p.getPauseCode() == null || hmBillable == null ? null : hmBillable.get(p.getPauseCode());
            boolean billable = flag != null && "1".equals(flag.toString().trim());
            if (billable == boIsBillable) {
                tot += p.getDuration();
            }
        }
        return tot;
    }
}
