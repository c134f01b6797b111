/*
 * Builds a summary grouped by call tag, with an extra global group that holds all calls. ReportFMR
 * keys each taken and lost call under its tag, or under "-" when the tag is null or empty, and
 * also under the empty-string key. Every call is therefore counted twice, once in its tag row and
 * once in the total. The setters convert outcome, feature and agent tables with helper classes and
 * pass them to the same fmr, and calcReport clears it, feeds both call lists and returns its
 * table.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.reportcalcs;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.DOItem_Calls;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.AgentSessionInfoCalcHelper;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.OutcomesCalcHelper;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.accs.AccAG13;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.fmrs.FmrAG13;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.keys.StringKey;
import it.garlevan.tpf.common.containers.LTable;

import java.util.ArrayList;
import java.util.List;

/**
 * TAG sessions summary
 */
public class TagSessionsView implements DOItem_Calls {

    /**
     * Make a ag13-driven FMR
     */
    private static final class ReportFMR extends FmrAG13<AccAG13> {
        @Override
        protected AccAG13 newAccumulatorInstance() {
            return new AccAG13();
        }

        @Override
        protected List<StringKey> getKeys(InfoRecord instance) {
            List<StringKey> sKeys = new ArrayList<StringKey>();

            // start from the call tag and put it in the right place
            String tag = instance.getCallTag();
            // A call tagged "VIP" gets the keys "VIP" and "", while an untagged call gets "-" and
            // "".
            if( tag != null && !tag.isEmpty() ){
                sKeys.add( new StringKey( tag ));
            }
            else{ // untagged calls all go under "-"
                sKeys.add( new StringKey( "-" ));
            }

            // continue with the rest - we always want the 'global' key in all our data
            sKeys.add( new StringKey( "" ) );

            return sKeys;
        }
    }
    private final ReportFMR fmr = new ReportFMR();

    /**
     * Stored by init as given; calcReport loops over both lists, so init must run first with
     * non-null lists, and excluded records are not kept.
     */
    private List<TakenCall> ltOk;
    private List<LostCall> ltKo;

    @Override
    public void init(List<TakenCall> ltOk, List<LostCall> ltKo, List<InfoRecord> ltExclude) {
        this.ltOk = ltOk;
        this.ltKo = ltKo;
    }


    /**
     *
     * Set the outcomes info for config
     */
    @SuppressWarnings("unused")
    public void setOutcomes(LTable table) {
        fmr.setCallOutcomesInfo(OutcomesCalcHelper.loadHashMapSalesContacts(table));
   }

    /**
     *
     * Set the features info for config
     */
    @SuppressWarnings("unused")
    public void setFeaturesInfo(LTable lTable) {
        fmr.setFeaturesInfo( OutcomesCalcHelper.getGoalFeatures(lTable));
    }

    /**
     * Set agents info
     */
    @SuppressWarnings("unused")
    public void setAgentsInfo(LTable table) {
       fmr.setAgentInfo( AgentSessionInfoCalcHelper.loadHashMapAgentInfo(table) );
    }


    /**
     *
     * Calculate the summary
     */
    @Override
    public LTable calcReport() {
        // Clearing lets calcReport be repeated without carrying totals over; taken calls are
        // processed before lost ones.
        fmr.clear();

        for( TakenCall call : ltOk ){
            fmr.process( call );
        }

        for( LostCall call : ltKo ){
            fmr.process( call );
        }

        return fmr.getResultsAsLTable();
    }

}
