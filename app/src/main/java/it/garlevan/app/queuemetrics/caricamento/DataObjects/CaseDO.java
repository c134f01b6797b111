package it.garlevan.app.queuemetrics.caricamento.DataObjects;

import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.SmartTable;

/**
 * Blocks on the cases of the calls; no block of it is named by the pages yet, so every name is unknown.
 */
public class CaseDO extends BasicDO {

    public static final String THIS_DO = "CaseDO";

    @Override
    public SmartTable dispatch(String sMethod, String sParams) throws TechException {
        throw new TechException("Class " + THIS_DO + ": unknown graph '" + sMethod + "'");
    }
}
