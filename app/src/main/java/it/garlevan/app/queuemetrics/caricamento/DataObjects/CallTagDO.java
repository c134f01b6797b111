/*
 * Builds the call-tag block. dispatch sends the one known block name to computeTagSessions and
 * throws TechException for any other name. computeTagSessions calls initBasicDO, then has
 * TagSessionsView count the taken, lost and IVR calls using the outcome, feature and agent tables.
 * It then writes a display label into each row and lays the columns out in a SmartTable.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.reportcalcs.TagSessionsView;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.SmartTable;
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.DataColumn;

/**
 * Blocks on the call tags.
 */
public class CallTagDO extends BasicDO {

    public static final String THIS_DO = "CallTagDO";

    /** the taken and lost calls by call tag (TagSessionsView) */
    public static final String TAG_SESSIONS = "TagSessions";

    @Override
    public SmartTable dispatch(String sMethod, String sParams) throws TechException {
        // The name is compared by calling equals on sMethod, so a null name raises
        // NullPointerException rather than TechException.
        if (sMethod.equals(TAG_SESSIONS)) return computeTagSessions();
        else throw new TechException("Class " + THIS_DO + ": unknown graph '" + sMethod + "'");
    }

    /**
     * One row for all the calls, then one per call tag ("-": the untagged calls), as
     * TagSessionsView counts them (columns 0-10, see FmrAG13); column 11 is the label shown: the
     * tag's description (DATI_call_tags), or the code when it has none.
     */
    private SmartTable computeTagSessions() {
        // Runs before any inherited table, container or decoder is read below.
        initBasicDO();
        TagSessionsView view = new TagSessionsView();
        view.init(FA.takenAsList(ltOK), FA.lostAsList(ltKO), FA.ivrAsList(ltIR));
        view.setOutcomes(oC.getLt("DATI_call_status"));
        view.setFeaturesInfo(oC.getLt("DATI_call_features"));
        view.setAgentsInfo(oC.getLt("DATI_agenti"));
        LTable lt = view.calcReport();
        // Rows are put in order by the tag code in column 0 first, so the labels written into
        // column 11 below follow that final order.
        lt.sort(0, true);
        LTable ltTags = oC.getLt("DATI_call_tags");
        for (int r = 0; r < lt.numRows(); r++) {
            String tag = lt.getS(r, 0);
            // Checks run in this order: "" gives the all-calls label, "-" gives the untagged
            // label, and any other code such as "VIP" is looked up in DATI_call_tags.
            lt.putS(r, 11, tag.isEmpty() ? oDec.k("ctag_all_calls")
                    : tag.equals("-") ? oDec.k("ctag_untagged") : FA.decLt(ltTags, tag));
        }

        // The table is kept in the inherited field T and also returned.
        T = new SmartTable("T_" + TAG_SESSIONS, lt);
        T.setDecoder(oDec);
        // The arguments are key, header, source column, width and content type. The label column
        // 11 is shown first, and total calls (3) comes before taken (1) and lost (2).
        T.withCol("ctag_tag", oDec.k("ctag_tag"), 11, "150", DataColumn.as(Cell.Contents.TEXT), null);
        T.withCol("ctag_n_calls", oDec.k("ctag_n_calls"), 3, "60", DataColumn.as(Cell.Contents.NUMBER), null);
        T.withCol("ctag_n_taken", oDec.k("ctag_n_taken"), 1, "60", DataColumn.as(Cell.Contents.NUMBER), null);
        T.withCol("ctag_n_lost", oDec.k("ctag_n_lost"), 2, "60", DataColumn.as(Cell.Contents.NUMBER), null);
        T.withCol("ctag_avg_wait", oDec.k("ctag_avg_wait"), 4, "60", DataColumn.as(Cell.Contents.HMS_DURATION), null);
        T.withCol("ctag_avg_talk", oDec.k("ctag_avg_talk"), 5, "60", DataColumn.as(Cell.Contents.HMS_DURATION), null);
        T.withCol("ctag_n_contacts", oDec.k("ctag_n_contacts"), 6, "60", DataColumn.as(Cell.Contents.NUMBER), null);
        T.withCol("ctag_n_sales", oDec.k("ctag_n_sales"), 7, "60", DataColumn.as(Cell.Contents.NUMBER), null);
        T.withCol("ctag_n_goals", oDec.k("ctag_n_goals"), 8, "60", DataColumn.as(Cell.Contents.NUMBER), null);
        T.withCol("ctag_n_agents", oDec.k("ctag_n_agents"), 9, "60", DataColumn.as(Cell.Contents.NUMBER), null);
        T.withCol("ctag_agents", oDec.k("ctag_agents"), 10, "250", DataColumn.as(Cell.Contents.TEXT), null);
        return T;
    }
}
