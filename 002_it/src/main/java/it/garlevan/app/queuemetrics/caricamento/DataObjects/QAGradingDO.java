/*
 * Builds the SmartTable views for a QA grading report: a header of report details, a
 * target-compliance table, and a list of proposed calls in a plain or extended form. dispatch maps
 * a graph key to one of these builders. Each builder first runs initQAGrading, which sets up the
 * base object once and caches queue names read from DATI_code. The builders read LTables from oC,
 * bind columns by index to decorators, and store the result in the inherited field T before
 * returning it. The extended proposal list reuses the plain one and appends four columns to it.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.logCodeLib;
import it.garlevan.app.queuemetrics.caricamento.filters.CallFilter;
import it.garlevan.app.queuemetrics.smartTableDecorators.QA.QAGraderNumber;
import it.garlevan.app.queuemetrics.smartTableDecorators.agentLocationDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.nomeCodaDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.agentiDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.rightAlignNumberDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.secondDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.supervisorNameDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.tasks.CallSelectorDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.timestampUnixDecor;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.SmartTable;

import java.util.ArrayList;
import java.util.Map;

public class QAGradingDO extends BasicDO {
    
    public static final String THIS_DO = "QAGradingDO";
    
    /**
     * Keys accepted by dispatch; any other value makes dispatch throw a TechException naming the
     * key.
     */
    public static final String HEADER = "qagHeader";
    public static final String RESULTS = "qagResults";
    public static final String PROPOSALS = "qagProposals";
    public static final String EXT_PROPOSALS = "qagExtendedProposals";
    
    @Override
    public SmartTable dispatch(String graph, String params) throws TechException {
        
        // A null graph throws NullPointerException here, before any builder runs.
        if (graph.equals(HEADER)) {
            return computeQAGReportDetails();
        } else if (graph.equals(RESULTS)) {
            return computeQA_TargetCompliance();
        } else if (graph.equals(PROPOSALS)) {
            return computeQA_ProposedCalls();
        } else if (graph.equals(EXT_PROPOSALS)) {
            return computeQA_ExtProposedCalls();
        } else {
            throw new TechException("Class QAGradingDO: unknown graph '" + graph + "'");
        }
    }
    
    /**
     * Queue-name map used by nomeCodaDecor in the proposal table; it stays null until
     * initQAGrading has run.
     */
    Map<String, String> hmNomiCode = null;
    boolean boInitQAGrading = false;
    
    /**
     * The flag is set only after initBasicDO and the map lookup return, so if either throws, the
     * next call retries the whole setup.
     */
    public void initQAGrading() {
        if (!boInitQAGrading) {
            this.initBasicDO();
            hmNomiCode = logCodeLib.ottieneNomiCodeSemplici(oC.getLt("DATI_code"));
        }
        
        boInitQAGrading = true;
    }
    
    /**
     * Spacer columns with a blank title and width 10 use index 999. The percentage, count and
     * remaining columns use index -1 and instead hand QAGraderNumber an index pair: (7,5) for
     * percentages, (8,6) for counts and (11,11) for the remaining column.
     */
    private SmartTable computeQA_TargetCompliance() {
        // Risolvo subito un po' di elementi comuni...
        this.initQAGrading();
        
        LTable lt = oC.getLt("QAG_grading_target_compliance");
        
        T = new SmartTable("x", lt);
        T.setDecoder(oDec);
        T.addColumn(" ", 0, "100");
        T.addColumn(" ", 2, "250");
        T.addColumn(oDec.k("qa_num_tot"), 9, "50", new rightAlignNumberDecor());
        T.addColumn(" ", 999, "10");
        T.addColumn(oDec.k("qa_prc_act"), -1, "50", new QAGraderNumber(true, oDec.getLocale()).isVal(7, 5).isPerc());
        T.addColumn(oDec.k("qa_prc_min"), -1, "50", new QAGraderNumber(true, oDec.getLocale()).isTarget(7, 5).isPerc());
        T.addColumn(" ", 999, "10");
        T.addColumn(oDec.k("qa_num_act"), -1, "50", new QAGraderNumber().isVal(8, 6));
        T.addColumn(oDec.k("qa_num_min"), -1, "50", new QAGraderNumber().isTarget(8, 6));
        T.addColumn(" ", 999, "10");
        T.addColumn(oDec.k("qa_num_rem"), -1, "70", new QAGraderNumber().isVal(11, 11));
        
        return T;
    }
    
    /**
     * Adds eleven columns bound to indices 0 through 10 of QAG_grading_proposals. The last column
     * takes its header from CallSelectorDecor.decorateClearAll, and its decorator is told that the
     * agent sits in column 3.
     */
    private SmartTable computeQA_ProposedCalls() {
        
        this.initQAGrading();
        
        LTable lt = oC.getLt("QAG_grading_proposals");
        
        T = new SmartTable("x", lt);
        T.setDecoder(oDec);
        
        T.addColumn(oDec.k("qagrader_time"), 0, "50", new timestampUnixDecor());
        T.addColumn(oDec.k("qagrader_queue"), 1, "100", new nomeCodaDecor(hmNomiCode));
        T.addColumn(oDec.k("qagrader_caller"), 2, "80");
        T.addColumn(oDec.k("qagrader_agent"), 3, "100", new agentiDecor(oC.getLt("DATI_agenti")));
        T.addColumn(oDec.k("qagrader_wait"), 4, "40", new secondDecor());
        T.addColumn(oDec.k("qagrader_talk"), 5, "40", new secondDecor());
        T.addColumn(oDec.k("qagrader_outcome"), 6, "50");
        T.addColumn(oDec.k("qagrader_audio"), 7, "40");
        T.addColumn(oDec.k("qagrader_forms"), 8, "250");
        T.addColumn(oDec.k("qagrader_complete"), 9, "40");
        T.addColumn(CallSelectorDecor.decorateClearAll(), 10, "40", (new CallSelectorDecor()).setAgentColumn(3));
        
        return T;
    }
    
    /**
     * computeQA_ProposedCalls already calls initQAGrading and assigns T, so the four columns below
     * are appended after its eleven. Index 10 is bound again for the call id and index 3 for the
     * location, so the same source values show up twice under different decorators.
     */
    private SmartTable computeQA_ExtProposedCalls() {
        
        // Risolvo subito un po' di elementi comuni...
        T = this.computeQA_ProposedCalls();
        
        T.addColumn(oDec.k("qagrader_callid"), 10, "100");
        T.addColumn(oDec.k("qagrader_supervisor"), 12, "100", new supervisorNameDecor(oC.getLt("DATI_supervisors")));
        T.addColumn(oDec.k("qagrader_location"), 3, "100", new agentLocationDecor(oC.getLt("DATI_agenti")));
        T.addColumn(oDec.k("qagrader_jumpurl"), 11, "200");
        
        return T;
    }
    
    /**
     * ltRepDett is replaced on every call, so rows from an earlier header do not pile up. Rows
     * appear in this order: form, queues, filter conditions, start date, end date.
     */
    public SmartTable computeQAGReportDetails() {
        
        this.initQAGrading();
        ltRepDett = new LTable();
        
        addToTable("ST_TR1T", "qa_form", FA.decodificaNomeForm(oC.getS("QAG_form"), oC.getLt("QAR_ltFormsReports")));
        
        String composizioneCoda = getComposizioneCoda(oC.getS("QAG_queue"), oC.getLt("DATI_code"));
        
        // When DATI_showQueueComposition is defined, the row lists the decoded names of the
        // component queues; otherwise it shows one queue name found from the same composition
        // string.
        if (oC.defined("DATI_showQueueComposition")) {
            addToTable("ST_TR1T", "clhdr_atomic_queues_considered", FA.decodificaNomiCode(composizioneCoda, oC.getLt("DATI_code")));
        } else {
            addToTable("ST_TR1T", "clhdr_atomic_queues_considered", FA.trovaNomeCoda(composizioneCoda, oC.getLt("DATI_code")));
        }
        
        // Il filtro personale lo creo "al volo", in modo da ottenere l'elenco delle condizioni
        // per mostrare sotto gli altri dettagli
        CallFilter filter = new CallFilter();
        // The outcome filter is set up only for a non-empty id string, and the agent-group filter
        // only for a positive group id. Zero or negative skips it.
        if (oC.getS("QAG_idOutcomesFiltro").length() > 0) {
            filter.setupFiltroOutcomes(oC.getS("QAG_idOutcomesFiltro"));
        }
        if (oC.getI("QAG_idAgentGroupFiltro") > 0) {
            filter.setupAgentGroupFilter(FA.FilterSelectableAgents(oU, oC.getLt("DATI_agenti")), oC.getLt("DATI_agentgroups_selectable"), oC.getI("QAG_idAgentGroupFiltro"));
        }
        // Each entry is cast to a String[] whose first element is the row label and whose second
        // is the value.
        ArrayList filterDefinition = filter.getFilterDefinition();
        for (int i = 0; i < filterDefinition.size(); i++) {
            String[] ss = (String[]) (String[]) filterDefinition.get(i);
            addToTable("ST_TR1T", ss[0], ss[1]);
        }
        
        // Both period bounds are turned into timestamps, formatted as full dates, and then get
        // stOffsetOrario appended.
        int tstsDataMysql = FA.getTstsDataMysql(oC.getS("QAG_dtInizio"));
        int tstsDataMysql1 = FA.getTstsDataMysql(oC.getS("QAG_dtFine"));
        
        addToTable("ST_TR1T", "clhdr_period_start_date", dtl.getDateComplete(tstsDataMysql) + stOffsetOrario);
        addToTable("ST_TR1T", "clhdr_period_end_date", dtl.getDateComplete(tstsDataMysql1) + stOffsetOrario);
        
        // The two widths size the label and value columns of the header table.
        return this.generateHeaderSmartTable(oDec.k("clhdr_report_details"), "250", "450");
    }
    
    /**
     * Decodes the queue selection through DATI_code with fixed arguments 2, 5 and true, and
     * returns the composition string that both queue rows use.
     */
    private String getComposizioneCoda(String s, LTable table) {
        return FA.decodificaDaLTable(s,table,2,5,true);
    }
}
