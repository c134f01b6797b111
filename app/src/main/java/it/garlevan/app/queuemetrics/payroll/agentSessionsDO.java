package it.garlevan.app.queuemetrics.payroll;

import it.garlevan.app.queuemetrics.caricamento.DataObjects.BasicDO;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.SmartTable;

/**
 * Blocks on the agent sessions of the payroll report; no block of it is named by the pages yet,
 * so every name is unknown.
 */
public class agentSessionsDO extends BasicDO {

    public static final String THIS_DO = "PayRollAGSessDO";

    @Override
    public SmartTable dispatch(String sMethod, String sParams) throws TechException {
        throw new TechException("Class " + THIS_DO + ": unknown graph '" + sMethod + "'");
    }
}
