package it.garlevan.app.queuemetrics.caricamento.DataObjects;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.caricamento.ContactTracker;
import it.garlevan.app.queuemetrics.smartTableDecorators.GroupingDecor;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.SmartTable;
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.DataColumn;

import java.util.List;
import java.util.Map;

/**
 * Blocks on the outcomes (call status codes) the agents gave the calls they took.
 */
public class OutcomesDO extends BasicDO {

    public static final String THIS_DO = "OutcomesDO";

    /** taken calls by outcome */
    public static final String CALL_RES_BY_OUTCOME = "CallResByOutcome";

    /** The contact kinds of the outcome codes of a DATI_call_status table. */
    public static ContactTracker initContactTracker(LTable callStatus) {
        return new ContactTracker(callStatus);
    }

    @Override
    public SmartTable dispatch(String sMethod, String sParams) throws TechException {
        if (sMethod.equals(CALL_RES_BY_OUTCOME)) return computeCallResByOutcome();
        else throw new TechException("Class " + THIS_DO + ": unknown graph '" + sMethod + "'");
    }

    /**
     * One row per outcome of the taken calls (ltOK column 12), most calls first: 0 outcome code,
     * 1 its description (DATI_call_status; "no outcome" for calls without one), 2 calls, 3 share
     * of the taken calls, 4 total talk time, 5 average talk time.
     */
    private SmartTable computeCallResByOutcome() {
        initBasicDO();
        LTable ltStatus = oC.getLt("DATI_call_status");
        LTable lt = new LTable();
        for (Map.Entry<String, List<Integer>> e : groupRows(ltOK, 12).entrySet()) {
            List<Integer> rows = e.getValue();
            String code = e.getKey();
            int talk = sumOf(ltOK, rows, 4);
            int r = lt.numRows();
            lt.putS(r, 0, code);
            lt.putS(r, 1, code.isEmpty() ? oDec.k("clout_no_outcome") : FA.decLt(ltStatus, code));
            lt.putI(r, 2, rows.size());
            lt.putD(r, 3, (double) rows.size() / ltOK.numRows());
            lt.putI(r, 4, talk);
            lt.putI(r, 5, talk / rows.size());
        }
        lt.sortI(2, false);

        T = new SmartTable("T_" + CALL_RES_BY_OUTCOME, lt);
        T.setDecoder(oDec);
        T.addColumn(oDec.k("clout_nbsp"), 0, "15", new GroupingDecor(THIS_DO + "." + CALL_RES_BY_OUTCOME, 0));
        T.withCol("clout_outcome", oDec.k("clout_outcome"), 1, "200", DataColumn.as(Cell.Contents.TEXT), null);
        T.withCol("clout_n_calls", oDec.k("clout_n_calls"), 2, "60", DataColumn.as(Cell.Contents.NUMBER), null);
        T.withCol("clout_percent", oDec.k("clout_percent"), 3, "60", DataColumn.as(Cell.Contents.PERCENTAGE), null);
        T.withCol("clout_tot_talk", oDec.k("clout_tot_talk"), 4, "60", DataColumn.as(Cell.Contents.HMS_DURATION), null);
        T.withCol("clout_avg_talk", oDec.k("clout_avg_talk"), 5, "60", DataColumn.as(Cell.Contents.HMS_DURATION), null);
        return T;
    }
}
