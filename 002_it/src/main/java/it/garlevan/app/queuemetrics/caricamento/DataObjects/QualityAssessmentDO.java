/*
 * Builds the column layouts of quality-assessment report tables. dispatch maps a graph key to one
 * builder. Each builder first calls initQA, which loads item attributes and rating labels into
 * this instance once. It then wraps the LTable stored in oC under a fixed key in a new SmartTable,
 * assigns it to T, adds columns and returns it. Optional rating columns appear only when their
 * label in row 0–3, column 2 of ltRatings is non-empty. They are added from row 3 down to row 0.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.configurazione.QAFormInfo;
import it.garlevan.app.queuemetrics.smartTableDecorators.QA.QAAgentLinkDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.QA.QAFormAvgDecorator;
import it.garlevan.app.queuemetrics.smartTableDecorators.QA.QANonScoringSumValDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.QA.QANumberWithNA;
import it.garlevan.app.queuemetrics.smartTableDecorators.QA.QASessionTitleDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.QA.QAShowFormDataDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.agentGroupsIconDecorator;
import it.garlevan.app.queuemetrics.smartTableDecorators.histogramDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.histogramRatioDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.rapportoDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.timestampUnixDecor;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.HtmlGenerator;
import it.garlevan.tpf.presentation.html.SmartTable;

/**
 * Holds the shared item attributes and rating labels as per-instance state, so one instance keeps
 * what it loaded on its first dispatch for every later report it builds.
 */
public class QualityAssessmentDO extends BasicDO {
	/**
	 * Short key string for this data object, separate from the graph keys below.
	 */
	public static final String THIS_DO = "QualAssDO";

	public static final String TRACKED_CALLS ="TrkCalls";
	public static final String TRACKED_CALLS_Q ="TrkCallsQ";
	public static final String TRACKED_CALLS_AG ="TrkCallsAgentGroup";

	public static final String CALL_SUPERVS ="CallSupervs";

	/**
	 * Each RESULTSET_n key selects form section n-1 by agent, and its _Q twin selects the same
	 * section by queue; for example RESULTSET_4 gives section index 3.
	 */
	public static final String RESULTSET_1 = "Res1";
	public static final String RESULTSET_1_Q = "Res1Q";

	public static final String RESULTSET_2 = "Res2";
	public static final String RESULTSET_2_Q = "Res2Q";

	public static final String RESULTSET_3 = "Res3";
	public static final String RESULTSET_3_Q = "Res3Q";

	public static final String RESULTSET_4 = "Res4";
	public static final String RESULTSET_4_Q = "Res4Q";

	public static final String RESULTSET_5 = "Res5";
	public static final String RESULTSET_5_Q = "Res5Q";

	public static final String RESULTSET_6 = "Res6";
	public static final String RESULTSET_6_Q = "Res6Q";

	public static final String RESULTSET_7 = "Res7";
	public static final String RESULTSET_7_Q = "Res7Q";

	public static final String RESULTSET_8 = "Res8";
	public static final String RESULTSET_8_Q = "Res8Q";

	public static final String RESULTSET_9 = "Res9";
	public static final String RESULTSET_9_Q = "Res9Q";

	public static final String RESULTSET_10 = "Res10";
	public static final String RESULTSET_10_Q = "Res10Q";

	/**
	 * Keys for the per-agent detail list and the form-level summaries; FORM_SUMMARY and
	 * SCORING_ITEMSFORM_SUMMARY lead to the same builder.
	 */
	public static final String AGENT_DETAIL ="AgentDetail";
	public static final String FORM_SUMMARY = "FormSummary";
	public static final String FORM_OVERALL_SUMMARY = "OverallAverageFormReport";
	public static final String SCORING_ITEMSFORM_SUMMARY = "ScoringItemsFormSummary";
	public static final String NONSCORING_ITEMSFORM_SUMMARY = "NonScoringItemsFormSummary";

	/**
	 * Compares graph against each key in turn and returns the first matching builder's table; a
	 * key matching none throws a TechException naming it, and a null graph fails on equals before
	 * any check; params is not read here.
	 */
	@Override
	public SmartTable dispatch(String graph, String params) throws TechException {
		if (graph.equals(TRACKED_CALLS)) return computeTrackedCalls_byAgent();
		if (graph.equals(TRACKED_CALLS_Q)) return computeTrackedCalls_byQueue();
		if (graph.equals(TRACKED_CALLS_AG)) return computeTrackedCalls_byAgentGroup();

		if (graph.equals(CALL_SUPERVS)) return computeSupervisors();

		if (graph.equals(RESULTSET_1)) return computeAvgSectionByAgent(0);
		if (graph.equals(RESULTSET_2)) return computeAvgSectionByAgent(1);
		if (graph.equals(RESULTSET_3)) return computeAvgSectionByAgent(2);
		if (graph.equals(RESULTSET_4)) return computeAvgSectionByAgent(3);
		if (graph.equals(RESULTSET_5)) return computeAvgSectionByAgent(4);
		if (graph.equals(RESULTSET_6)) return computeAvgSectionByAgent(5);
		if (graph.equals(RESULTSET_7)) return computeAvgSectionByAgent(6);
		if (graph.equals(RESULTSET_8)) return computeAvgSectionByAgent(7);
		if (graph.equals(RESULTSET_9)) return computeAvgSectionByAgent(8);
		if (graph.equals(RESULTSET_10)) return computeAvgSectionByAgent(9);

		if (graph.equals(RESULTSET_1_Q)) return computeAvgSectionByQueue(0);
		if (graph.equals(RESULTSET_2_Q)) return computeAvgSectionByQueue(1);
		if (graph.equals(RESULTSET_3_Q)) return computeAvgSectionByQueue(2);
		if (graph.equals(RESULTSET_4_Q)) return computeAvgSectionByQueue(3);
		if (graph.equals(RESULTSET_5_Q)) return computeAvgSectionByQueue(4);
		if (graph.equals(RESULTSET_6_Q)) return computeAvgSectionByQueue(5);
		if (graph.equals(RESULTSET_7_Q)) return computeAvgSectionByQueue(6);
		if (graph.equals(RESULTSET_8_Q)) return computeAvgSectionByQueue(7);
		if (graph.equals(RESULTSET_9_Q)) return computeAvgSectionByQueue(8);
		if (graph.equals(RESULTSET_10_Q)) return computeAvgSectionByQueue(9);

		if (graph.equals(AGENT_DETAIL)) return computeAgentDetail();
		if (graph.equals(FORM_OVERALL_SUMMARY)) return computeOverallAverageFormSummary();
		if (graph.equals(FORM_SUMMARY) || graph.equals(SCORING_ITEMSFORM_SUMMARY)) {
			return computeScoringItemsFormSummary();
		}
		if (graph.equals(NONSCORING_ITEMSFORM_SUMMARY)) return computeNonScoringItemsFormSummary();
		throw new TechException("Class QualAssDO: unknown graph '"+graph+"'");
	}

	// ---------------------------------------------------------

	private QAFormInfo qaFormInfo = new QAFormInfo ();
	/**
	 * Starts empty and is replaced in initQA; builders read the label in column 2 of rows 0–3, so
	 * it must have at least four rows once loaded.
	 */
	private LTable ltRatings = new LTable ();

	/**
	 * Set only after a full load, so an exception inside the loading block leaves it false and the
	 * next call retries.
	 */
	boolean boInitQA = false;

	/**
	 * Idempotent: initBasicDO and both loads run only on the first successful call, so later calls
	 * reuse the same attributes and ratings.
	 */
	public void initQA () {
		if (! boInitQA) {
			initBasicDO();

			// Item attributes are loaded here because the per-section builders later ask
			// qaFormInfo for each item's nonscoring attribute.
			LTable lt = oC.getLt("QAR_ltQAItemsAttributes");
			qaFormInfo.loadItemsAttributes(lt, "");

			// Load QA Ratings definitions
			ltRatings = QAFormInfo.loadRatingsFromContext (oC);
		}
		boInitQA = true;
	}


	/**
	 * Elenco tracked sessions by agents
	 * @return
	 */
	private SmartTable computeTrackedCalls_byAgent () {
		initQA();
		// The filtered agent list goes only to the link decorator on the agent column; the rows
		// shown still come from QAR_ltTrackedCalls.
		final LTable ltAgentInfo = FA.FilterSelectableAgents(oU, oC.getLt("DATI_agenti"));
		LTable lt = oC.getLt("QAR_ltTrackedCalls");

		T = new SmartTable ("x", lt);
		T.setDecoder(oDec);
		// Agent name is data column 0 in this table, while the queue and agent-group variants read
		// their label from other columns.
		T.addSortableColumn(oDec.k("qa_agent"), 0, "150", new QAAgentLinkDecor(ltAgentInfo), "T");

		T.addSortableColumn(oDec.k("qa_n_calls"), 2, "50", "N");
		T.addSortableColumn(oDec.k("qa_avg_score"), 3, "50", "N");
		// Second view of data column 3, the same value as the average score, drawn as a bar scaled
		// against 100.
		T.addColumn(" ", 3, "200", new histogramDecor (100F));
		// The rating at row r of ltRatings sits in data column r + 4, so rows 3, 2, 1, 0 map to
		// columns 7, 6, 5, 4; an empty label drops only its own column, e.g. an empty row 1 label
		// skips column 5 and keeps the rest.
		if (! ltRatings.getS(3,2).isEmpty()) T.addSortableColumn(ltRatings.getS(3,2), 7, "50", "N");
		if (! ltRatings.getS(2,2).isEmpty()) T.addSortableColumn(ltRatings.getS(2,2), 6, "50", "N");
		if (! ltRatings.getS(1,2).isEmpty()) T.addSortableColumn(ltRatings.getS(1,2), 5, "50", "N");
		if (! ltRatings.getS(0,2).isEmpty()) T.addSortableColumn(ltRatings.getS(0,2), 4, "50", "N");
		return T;
	}


	/**
	 * Elenco tracked sessions by queue
	 * @return
	 */
	private SmartTable computeTrackedCalls_byQueue () {
		initQA();
		LTable lt = oC.getLt("QAR_ltTrackedCallsQ");

		T = new SmartTable ("x", lt);
		T.setDecoder(oDec);
		// Same layout as the by-agent table except the first column reads the queue from data
		// column 1, without a link decorator.
		T.addSortableColumn(oDec.k("qa_queue"), 1, "150", "T");

		T.addSortableColumn(oDec.k("qa_n_calls"), 2, "50", "N");
		T.addSortableColumn(oDec.k("qa_avg_score"), 3, "50", "N");
		T.addColumn(" ", 3, "200", new histogramDecor (100F));
		if (! ltRatings.getS(3,2).isEmpty()) T.addSortableColumn(ltRatings.getS(3,2), 7, "50", "N");
		if (! ltRatings.getS(2,2).isEmpty()) T.addSortableColumn(ltRatings.getS(2,2), 6, "50", "N");
		if (! ltRatings.getS(1,2).isEmpty()) T.addSortableColumn(ltRatings.getS(1,2), 5, "50", "N");
		if (! ltRatings.getS(0,2).isEmpty()) T.addSortableColumn(ltRatings.getS(0,2), 4, "50", "N");
		return T;
	}


	/**
	 * Elenco delle sessions raggruppate per agent-groups
	 * @return
	 */
	private SmartTable computeTrackedCalls_byAgentGroup () {
		initQA();
		LTable lt = oC.getLt("QAR_ltTrackedCallsByAgentGroup");
		T = new SmartTable ("x", lt);
		T.setDecoder(oDec);
		// Group names come from data column 9 and the icon column below from column 10; the calls,
		// score, bar and rating columns use the same indexes as the other tracked-call tables.
		T.addColumn(oDec.k("qa_agent_groups"), 9, "200");

		T.addColumn(" ", 10, "50", new agentGroupsIconDecorator (new HtmlGenerator (oC, oDec)));

		T.addSortableColumn(oDec.k("qa_n_calls"), 2, "50", "N");
		T.addSortableColumn(oDec.k("qa_avg_score"), 3, "50", "N");
		T.addColumn(" ", 3, "200", new histogramDecor (100F));
		if (! ltRatings.getS(3,2).isEmpty()) T.addSortableColumn(ltRatings.getS(3,2), 7, "50", "N");
		if (! ltRatings.getS(2,2).isEmpty()) T.addSortableColumn(ltRatings.getS(2,2), 6, "50", "N");
		if (! ltRatings.getS(1,2).isEmpty()) T.addSortableColumn(ltRatings.getS(1,2), 5, "50", "N");
		if (! ltRatings.getS(0,2).isEmpty()) T.addSortableColumn(ltRatings.getS(0,2), 4, "50", "N");

		return T;
	}


	/**
	 * Supervisors summary
	 * @return
	 */
	private SmartTable computeSupervisors () {
		initQA();
		LTable lt = oC.getLt("QAR_ltCallTrackers");

		T = new SmartTable ("x", lt);
		T.setDecoder(oDec);

		// Unlike the tracked-call tables, the average score is in data column 4 here and no rating
		// columns are added.
		T.addSortableColumn(oDec.k("qa_supervisor"), 1, "150", "T");
		T.addSortableColumn(oDec.k("qa_n_calls"), 2, "50", "N");
		T.addSortableColumn(oDec.k("qa_avg_score"), 4, "50", "N");
		T.addColumn(" ", 4, "200", new histogramDecor (100F));
		return T;
	}


	/**
	 * Punteggi medi per agent per sessions
	 * @return
	 */
	private SmartTable computeAvgSectionByAgent (int sectionIndex) {
		// Builds the item columns of one form section, whose layout is read from row sectionIndex
		// of QAR_Avg_descriptor.
		initQA();
		LTable lt = oC.getLt("QAR_ltAvgByItems");
		LTable descriptor = oC.getLt("QAR_Avg_descriptor");
		final LTable ltAgentInfo = FA.FilterSelectableAgents(oU, oC.getLt("DATI_agenti"));

		LTable ltNames = oC.getLt("QAR_ltQAItemsNames");
		LTable ltInfo = oC.getLt("QAR_ltQAItemsInfo");
		LTitledTable lttt = FA.getTitledTable(oC, "QAR_ltAvgByItems");

		// Descriptor column 1 is the number of items, column 3 the data column of the first item
		// and column 4 the data column of the section average.
		int itemCount = descriptor.getI(sectionIndex, 1);
		int firstColumn = descriptor.getI(sectionIndex, 3);
		int avgColumn = descriptor.getI(sectionIndex, 4);

		LTable ltDescription = QAFormInfo.getItemsDescription(ltNames, sectionIndex);

		T = new SmartTable ("x", lt);
		T.setDecoder(oDec);
		// With zero items the table is returned with no columns at all, not even agent or calls.
		if (itemCount>0) {
			T.addSortableColumn(oDec.k("qa_agent"), 0, "150", new QAAgentLinkDecor(ltAgentInfo), "T");
			T.addSortableColumn(oDec.k("qa_n_calls"), 2, "50", "N");

			// Item columns are consecutive data columns: with firstColumn 5 and itemCount 3 the
			// loop adds columns 5, 6 and 7, each headed by its upper-cased name from the titled
			// table.
			for (int itemPos=0; itemPos<itemCount; itemPos++) {
				// Column 2 of the description row gives the item number used to look up its info
				// and code.
				int itemNo = ltDescription.getI(itemPos, 2);
				int maxValue = U.cint(QAFormInfo.retrieveItemInfo(ltInfo, itemNo, 3));

				String itemCode = QAFormInfo.retrieveItemInfo(ltInfo, itemNo, 0);
				String sNonScoring = qaFormInfo.fetchItemAttribute(itemCode, "nonscoring");

				// The item is shown in gray when its nonscoring attribute is "1" or "true" in any
				// letter case; red marking is chosen separately when the item info field 3 gives
				// 0.
				boolean gr =  (sNonScoring.compareTo("1") == 0 || sNonScoring.compareToIgnoreCase("true") == 0);
				T.addSortableColumn(lttt.getColumnName(itemPos+firstColumn).toUpperCase(), (itemPos+firstColumn), "30", new QANumberWithNA().markInRed(maxValue == 0).markInGray(gr), "N");
				String sDescr = ltDescription.getS(itemPos, 1);
				// Agent and calls take the first two column positions, so itemPos + 2 is where
				// this item's column was just added, and the tooltip shows its description.
				T.addToolTipOnColumn(itemPos + 2, sDescr);
			}
			// The average and its bar both read avgColumn and follow the items, so they land after
			// position itemCount + 1.
			T.addSortableColumn(oDec.k("qa_avg_score"), avgColumn, "50", "N");
			T.addColumn(" ", avgColumn, "200", new histogramDecor (100F));
		}
		return T;
	}

	/**
	 * Punteggi medi per queue per sessions
	 * @return
	 */
	private SmartTable computeAvgSectionByQueue (int sectionIndex) {
		// Same steps as the by-agent section table but on QAR_ltAvgByItemsQ, with the queue from
		// data column 1 as first column and no agent filtering.
		initQA();
		LTable lt = oC.getLt("QAR_ltAvgByItemsQ");
		LTable descriptor = oC.getLt("QAR_Avg_descriptor");

		LTable ltNames = oC.getLt("QAR_ltQAItemsNames");
		LTable ltInfo = oC.getLt("QAR_ltQAItemsInfo");
		LTitledTable lttt = FA.getTitledTable(oC, "QAR_ltAvgByItemsQ");

		int itemCount = descriptor.getI(sectionIndex, 1);
		int firstColumn = descriptor.getI(sectionIndex, 3);
		int avgColumn = descriptor.getI(sectionIndex, 4);

		// The description rows are taken for the same sectionIndex as the descriptor row, so item
		// positions in both line up.
		LTable ltDescription = QAFormInfo.getItemsDescription(ltNames, sectionIndex);
		T = new SmartTable ("x", lt);
		T.setDecoder(oDec);
		if (itemCount>0) {
			T.addSortableColumn(oDec.k("qa_queue"), 1, "150", "T");
			T.addSortableColumn(oDec.k("qa_n_calls"), 2, "50", "N");

			for (int itemPos=0; itemPos<itemCount; itemPos++) {
				int itemNo = ltDescription.getI(itemPos, 2);
				int maxValue = U.cint(QAFormInfo.retrieveItemInfo(ltInfo, itemNo, 3));

				String itemCode = QAFormInfo.retrieveItemInfo(ltInfo, itemNo, 0);
				String sNonScoring = qaFormInfo.fetchItemAttribute(itemCode, "nonscoring");

				boolean gr =  (sNonScoring.compareTo("1") == 0 || sNonScoring.compareToIgnoreCase("true") == 0);
				T.addSortableColumn(lttt.getColumnName(itemPos+firstColumn).toUpperCase(), (itemPos+firstColumn), "30", new QANumberWithNA().markInRed(maxValue == 0).markInGray(gr), "N");
				String sDescr = ltDescription.getS(itemPos, 1);
				// Queue and calls occupy the first two positions here too, so the tooltip offset
				// of 2 stays valid.
				T.addToolTipOnColumn(itemPos + 2, sDescr);
			}
			T.addSortableColumn(oDec.k("qa_avg_score"), avgColumn, "50", "N");
			T.addColumn(" ", avgColumn, "200", new histogramDecor (100F));

		}
		return T;
	}

	/**
	 * Elenco dei tracks di ascolto di un agente
	 * @return
	 */
	private SmartTable computeAgentDetail () {
		// Lists the single scored sessions of the data in QAR_ltAgentDetail, one row each, with
		// the form data link last.
		initQA();
		LTable lt = oC.getLt("QAR_ltAgentDetail");

		T = new SmartTable ("x", lt);
		T.setDecoder(oDec);
		// Data columns 0 and 6 hold Unix timestamps, rendered by timestampUnixDecor and sorted
		// with type "Ds".
		T.addSortableColumn(oDec.k("qa_date"), 0, "100", new timestampUnixDecor(), "Ds");
		T.addSortableColumn(oDec.k("qa_queue"), 3, "100", "T");
		T.addSortableColumn(oDec.k("qa_caller"), 2, "100", "T");
		T.addSortableColumn(oDec.k("qa_supervisor"), 4, "100", "T");
		T.addSortableColumn(oDec.k("qa_on_date"), 6, "100", new timestampUnixDecor(), "Ds");
		T.addSortableColumn(oDec.k("qa_score"), 8, "60", "N");
		T.addSortableColumn(oDec.k("qa_average"), 9, "60", "N");
		// Here the rating at row r maps to data column r + 10, so rows 3 to 0 give columns 13 to
		// 10, again skipped when the label is empty.
		if (! ltRatings.getS(3,2).isEmpty()) T.addSortableColumn(ltRatings.getS(3,2), 13, "40", "N");
		if (! ltRatings.getS(2,2).isEmpty()) T.addSortableColumn(ltRatings.getS(2,2), 12, "40", "N");
		if (! ltRatings.getS(1,2).isEmpty()) T.addSortableColumn(ltRatings.getS(1,2), 11, "40", "N");
		if (! ltRatings.getS(0,2).isEmpty()) T.addSortableColumn(ltRatings.getS(0,2), 10, "40", "N");
		// Data column 15 feeds QAShowFormDataDecor with a blank header.
		T.addColumn(" ", 15, "100", new QAShowFormDataDecor ());
		return T;
	}

	/**
	 * Report generale
	 * @return
	 */
	private SmartTable computeOverallAverageFormSummary () {
		initQA();
		LTable lt = oC.getLt("QAR_ltOverallAverageFormReport");

		T = new SmartTable ("x", lt);
		T.setDecoder(oDec);
		// Every column uses the empty sort type, unlike the "N" and "T" types of the other tables.
		T.addSortableColumn(oDec.k("qa_summary_formid"), 0, "40", "");
		T.addSortableColumn(oDec.k("qa_summary_formname"), 1, "400", "");
		T.addSortableColumn(oDec.k("qa_summary_ncalls"), 2, "40", "");
		// Only the average score in data column 3 gets a decorator.
		T.addSortableColumn(oDec.k("qa_summary_avgscore"), 3, "50", new QAFormAvgDecorator (), "");
		return T;
	}

	/**
	 * Issues form scoring items
	 * @return
	 */
	private SmartTable computeScoringItemsFormSummary () {
		LTable lt;
		initQA();
		lt = oC.getLt("QAR_ltScoringItemsFormReport");

		// Display order puts calls (data column 3) before the average score (data column 2).
		T = new SmartTable ("x", lt);
		T.setDecoder(oDec);
		T.addSortableColumn(oDec.k("qa_summary_itemcode"), 0, "40", "");
		// The item text in data column 1 is rendered by QASessionTitleDecor built with 0.
		T.addSortableColumn(oDec.k("qa_summary_itemtext"), 1, "400", new QASessionTitleDecor (0), "");
		T.addSortableColumn(oDec.k("qa_summary_ncalls"), 3, "50", "");

		T.addSortableColumn(oDec.k("qa_summary_avgscore"), 2, "50", new QAFormAvgDecorator (), "");

		// Each rating column r + 4 gets a rapportoDecor built from its own column index plus the
		// fixed indexes 3 and 4, with enableQMValAttribute on, and its header gets " (*)"; the
		// data column 8 column is added the same way but always, since it has no label check.
		if (! ltRatings.getS(3,2).isEmpty()) T.addSortableColumn(ltRatings.getS(3,2) + " (*)", 7, "50", new rapportoDecor (7, 3, 4).enableQMValAttribute(), "");
		if (! ltRatings.getS(2,2).isEmpty()) T.addSortableColumn(ltRatings.getS(2,2) + " (*)", 6, "50", new rapportoDecor (6, 3, 4).enableQMValAttribute(), "");
		if (! ltRatings.getS(1,2).isEmpty()) T.addSortableColumn(ltRatings.getS(1,2) + " (*)", 5, "50", new rapportoDecor (5, 3, 4).enableQMValAttribute(), "");
		if (! ltRatings.getS(0,2).isEmpty()) T.addSortableColumn(ltRatings.getS(0,2) + " (*)", 4, "70", new rapportoDecor (4, 3, 4).enableQMValAttribute(), "");
		T.addSortableColumn(oDec.k("qa_summary_shtcut") + " (*)", 8, "80", new rapportoDecor (8, 3, 4).enableQMValAttribute(), "");
		return T;
	}

	/**
	 * Issues form non-scoring items
	 * @return
	 */
	private SmartTable computeNonScoringItemsFormSummary () {
		LTable lt;
		initQA();
		lt = oC.getLt("QAR_lTNonScoringsItemFormReport");

		// Shares the item code, text and calls layout of the scoring-items table, but on the
		// non-scoring report key.
		T = new SmartTable ("x", lt);
		T.setDecoder(oDec);
		T.addSortableColumn(oDec.k("qa_summary_itemcode"), 0, "40", "");
		T.addSortableColumn(oDec.k("qa_summary_itemtext"), 1, "400", new QASessionTitleDecor (0), "");
		T.addSortableColumn(oDec.k("qa_summary_ncalls"), 3, "50", "");

		// The average score decorator is marked gray for these non-scoring items.
		T.addSortableColumn(oDec.k("qa_summary_avgscore"), 2, "50", new QAFormAvgDecorator ().markInGray(), "");

		// The decorator for data column 4 receives oDec and the indexes 0, 7, 8, 9 and 5.
		T.addSortableColumn(oDec.k("qa_summary_nonscoring_score"), 4, "50", new QANonScoringSumValDecor (oDec, 0, 7, 8, 9, 5), "");
		// Data column 5 is drawn by histogramRatioDecor with scale 1 and the extra index 6.
		T.addSortableColumn(" ", 5, "50",  new histogramRatioDecor (1F, 6), "");

		return T;
	}
}
