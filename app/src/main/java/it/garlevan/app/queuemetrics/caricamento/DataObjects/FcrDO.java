package it.garlevan.app.queuemetrics.caricamento.DataObjects;

import ch.garlevan.app.queuemetrics.Props;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.reportcalcs.RetryRateCalc;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.SmartTable;
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.DataColumn;

/**
 * Blocks on first-call resolution: how often callers call again.
 */
public class FcrDO extends BasicDO {

    public static final String THIS_DO = "FcrDO";

    /** the calls (taken and lost) by the caller's attempt number (RetryRateCalc) */
    public static final String RETRY_RATE = "RetryRate";

    @Override
    public SmartTable dispatch(String sMethod, String sParams) throws TechException {
        if (sMethod.equals(RETRY_RATE)) return computeRetryRate();
        else throw new TechException("Class " + THIS_DO + ": unknown graph '" + sMethod + "'");
    }

    /**
     * One row per attempt number (a caller's first call, second call...) over the taken and lost
     * calls; a call is short when it was not taken or its talk time is not above the short-call
     * limit (default.shortcalls_talk).
     */
    private SmartTable computeRetryRate() {
        initBasicDO();
        RetryRateCalc calc = new RetryRateCalc();
        calc.setup(unifiedCallList(true, true), Props.defaultShortCallsLimit(lProps));
        LTable lt = calc.calcReport();

        T = new SmartTable("T_" + RETRY_RATE, lt);
        T.setDecoder(oDec);
        T.withCol("fcr_attempt", oDec.k("fcr_attempt"), RetryRateCalc.CUSTOMER_ATTEMPTS, "80", DataColumn.as(Cell.Contents.TEXT), null);
        T.withCol("fcr_n_calls", oDec.k("fcr_n_calls"), RetryRateCalc.TOTAL_ATTEMPTS, "60", DataColumn.as(Cell.Contents.NUMBER), null);
        T.withCol("fcr_n_long", oDec.k("fcr_n_long"), RetryRateCalc.N_OF_LONG_CALLS, "60", DataColumn.as(Cell.Contents.NUMBER), null);
        T.withCol("fcr_n_short", oDec.k("fcr_n_short"), RetryRateCalc.N_OF_SHORT_CALLS, "60", DataColumn.as(Cell.Contents.NUMBER), null);
        T.withCol("fcr_n_taken", oDec.k("fcr_n_taken"), RetryRateCalc.N_OF_TAKEN_CALLS, "60", DataColumn.as(Cell.Contents.NUMBER), null);
        T.withCol("fcr_n_lost", oDec.k("fcr_n_lost"), RetryRateCalc.N_OF_LOST_CALLS, "60", DataColumn.as(Cell.Contents.NUMBER), null);
        return T;
    }
}
