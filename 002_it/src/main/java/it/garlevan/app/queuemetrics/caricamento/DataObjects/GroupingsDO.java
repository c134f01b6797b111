/*
 * Produces call-detail tables for a grouping drill-down: taken calls, lost calls or IVR records
 * selected by a grouping recipe. dispatch routes the block key to one of three compute methods.
 * Each method first runs initGroupings to load decoding tables and URLs from the context, then
 * filterWithRecipe turns the recipe name and two parameters into a filter string. The filtered
 * QlogResult is cached on the instance by that string, so blocks asking for the same grouping
 * share one computation, and DetailsDO renders the matching list.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects;

import ch.garlevan.app.queuemetrics.Props;
import ch.garlevan.app.queuemetrics.reports.ComposableFilter;
import ch.garlevan.app.queuemetrics.reports.QlogResult;
import ch.garlevan.app.queuemetrics.reports.ReportEngine;
import ch.garlevan.app.queuemetrics.reports.dataStructures.GroupingRecipe;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Query;
import ch.garlevan.app.queuemetrics.reports.filters.Flt;
import ch.garlevan.app.queuemetrics.reports.filters.rewriters.RewriteClientAndCases;
import ch.garlevan.app.queuemetrics.reports.rewriters.ApplyFiltersRewriter;

import it.garlevan.app.queuemetrics.DO.SearchQuery;
import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.vars.VariableDecoder;
import it.garlevan.app.queuemetrics.asterisk.logs.logCodeLib;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.debug.LTimer;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.SmartTable;

import java.sql.Connection;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GroupingsDO extends BasicDO {

	private static final Logger logger = LoggerFactory.getLogger(GroupingsDO.class);

	public static final String THIS_DO = "GroupingsDO";

	public static final String TAKEN_CALLS_GROUPING =   "TakenCallsGrouping";
	public static final String LOST_CALLS_GROUPING  =   "LostCallsGrouping";
	public static final String IVR_GROUPING          =   "IvrGrouping";

	@Override
	public void init(
			LContext oC, LDecoder oDec, LUser oUs,
			LProperties lProps, String owner, SearchQuery searchQuery, Connection dbConn) {

		super.init(oC, oDec, oUs, lProps, owner, searchQuery, dbConn);
		oC.getS("DATI_showSecondsOnTotalCalls");

	}

	/**
	 * Sets queueURL only when the report covers a single queue, with no "|" in the composition.
	 * The queue's row in DATI_code is found by its name in column 0, and column 7 is taken as the
	 * URL. With several matches the last one wins; otherwise the URL stays empty.
	 */
	private void initUrlForReportingQueue() {
		queueURL = "";

		LTable ltCode = oC.getLt("DATI_code");
		String qcomp = oC.getS("CODA_composizione");
		if (!qcomp.contains("|")) {
			String qn = FA.trovaNomeCoda(qcomp, ltCode);
			for (int i=0; i<ltCode.numRows(); i++) {
				if (qn.compareTo(ltCode.getS(i,0)) == 0) {
					queueURL = ltCode.getS(i, 7);
				}
			}
		}
	}

	@Override
	public SmartTable dispatch(String key, String arg) throws TechException {

		if 		(key.equals(TAKEN_CALLS_GROUPING))		{
			return computeTakenCallsGrouping(arg);

		} else if		(key.equals(LOST_CALLS_GROUPING)) 		{
			return computeLostCallsGrouping(arg);
			
		} else if		(key.equals(IVR_GROUPING)) 		{
			return computeIvrGrouping(arg);

		} else {
			throw new TechException("Class GroupingsDO: unknown graph '" + key + "'");
		}
	}

	/**
	 * Decoding state filled in by initGroupings; the tables start empty, so they are not null
	 * before initialisation.
	 */
	Map<String, String> hmNomiCode = null;
	boolean boShowUniqueIDOnTable = false;
	String queueURL = "";
	String defaultURL = "";

	LTable ltDecodeFeatureCodes = new LTable();
	LTable ltDecodeCallTags = new LTable();
	LTable ltDecodeCallStatus = new LTable();
	LTable ltDecodeAgenti = new LTable();

	VariableDecoder vd = null;
	
	boolean boInitGroupings = false;

	/**
	 * Runs once per instance; each compute method calls it first, so the order of block requests
	 * does not matter.
	 */
	public void initGroupings()  {
		if (!boInitGroupings)  {
			initBasicDO();

			oDec.load("disconnect_ok_html", "disconnect_ok.txt", 0, 2 );
			oDec.load("disconnect_ko_html", "disconnect_ko.txt", 0, 2 );

			hmNomiCode = logCodeLib.ottieneNomiCodeSemplici( oC.getLt("DATI_code") );
			ltDecodeFeatureCodes = oC.getLt("DATI_call_features");
			ltDecodeCallTags = oC.getLt("DATI_call_tags");
			ltDecodeCallStatus = oC.getLt("DATI_call_status");
			ltDecodeAgenti = oC.getLt("DATI_agenti");

			// Unique IDs are shown only when the setting is exactly "1".
			boShowUniqueIDOnTable = oC.getS("DATI_ShowAstClid").equals("1");

			defaultURL = Props.defaultCrmApp( lProps );

			vd = ReportEngine.readVariableDecoder(oC);

			// Init filter.

			cachedFilter = "????";
			// Resetting the filter to a sentinel and the result to null forces the first
			// filterWithRecipe call to compute.
			cachedResultFilter = null;

			// Fine init
			
			boInitGroupings = true;

			// Runs inside the one-time block after the decoding tables are loaded, so the queue
			// URL is also computed only once.
			initUrlForReportingQueue();
		}
	}

	private SmartTable computeTakenCallsGrouping(String arg) {
		initGroupings();
		// Whether QA comments apply is checked on each request; the IVR grouping does not use it.
		boolean qacomments =  possoChiudereChiamate();
		QlogResult qr = filterWithRecipe(arg);
		return DetailsDO.genericCallsOk(qr.getTakenCalls(), oDec, hmNomiCode, qacomments, ltDecodeAgenti, ltDecodeCallStatus, ltDecodeIVR, ltDecodeDNIS,  ltDecodeCallTags, ltDecodeFeatureCodes, queueURL, defaultURL);		
	}

	private SmartTable computeLostCallsGrouping(String arg) {
		initGroupings();
		boolean qacomments =  possoChiudereChiamate();
		QlogResult qr = filterWithRecipe(arg);
		return DetailsDO.genericCallsKo(qr.getLostCalls(), oDec, hmNomiCode, qacomments, ltDecodeAgenti, ltDecodeCallStatus, ltDecodeIVR, ltDecodeDNIS, ltDecodeCallTags, ltDecodeFeatureCodes,  queueURL, defaultURL);
	}

	private SmartTable computeIvrGrouping(String arg) {
		initGroupings();
		QlogResult qr = filterWithRecipe(arg);
		return DetailsDO.genericCallsIvr(qr.getInfoRecords(), oDec, ltDecodeIVR, ltDecodeDNIS, ltDecodeCallTags, ltDecodeFeatureCodes);
	}

	// Cached filter with cached result - to avoid re-computing the filter/result twice
	public String cachedFilter = "?";
	public QlogResult cachedResultFilter = null;

	/**
	 * Parses the argument string into a requestor method name and two parameters, and asks
	 * GroupingRecipe for the matching filter string. When that string equals the last one
	 * computed, the cached result is returned. For example, a taken-calls block and a lost-calls
	 * block with the same requestor and parameters build one result; the second call just reads a
	 * different list from it.
	 */
	public QlogResult filterWithRecipe(String arg) {

		// Arguments: GROUPING_REQUESTOR, GROUPING_PARM1, GROUPING_PARM2

		Map args = Query.getParameterMapFromParameterString(arg);

		String requestor    = (String) args.get("GROUPING_REQUESTOR");
		String parm1        = (String) args.get("GROUPING_PARM1");
		String parm2        = (String) args.get("GROUPING_PARM2");

		logger.info("Requestor: {} P1: {} P2: {}", requestor, parm1, parm2);

		GroupingRecipe gr = GroupingRecipe.buildFromMethodName(requestor);
		String filterStr = gr.getFilterStringForParameters(parm1, parm2);

		// The cache holds a single entry keyed only on the filter string, so it assumes the loaded
		// call tables do not change between calls on this instance.
		if (cachedFilter.equals(filterStr) && cachedResultFilter != null) {
			logger.info("No need to recompute recipe for {}", filterStr);
			return cachedResultFilter;
		}

		cachedResultFilter = doFilterWithRecipe(filterStr);
		// The filter string is stored only after the computation returns, so an exception leaves
		// the key of the previous entry in place.
		cachedFilter = filterStr;
		return cachedResultFilter;
	}


	public QlogResult doFilterWithRecipe(String filterStr) {
		LTimer lt = new LTimer();
		lt.label("Running grouping with recipe :" + filterStr);

		// Build the filter
		ComposableFilter filter;

		try {
			// The parsed filter is rewritten with the variable decoder, which initGroupings loads.
			filter = Flt.fromString(filterStr).rewrite(RewriteClientAndCases.build(vd));
		} catch (Exception ex) {
			logger.error("Error creating filter '{}'", filterStr, ex);
			// A filter that cannot be parsed or rewritten is logged and replaced by one that
			// passes nothing, so the grouping shows empty tables instead of failing.
			filter = ComposableFilter.Fixed.passNone("");
		}

		// Filter is now known.

		lt.label("Filter created and rewritten: " + filter);

		// Prepare calls
		QlogResult input = QlogResult.buildEmpty();
		// The taken, lost and IVR lists are built from the loaded tables ltOK, ltKO and ltIR, and
		// the same filter is applied to all three.
		input.tc = FA.takenAsList(ltOK);
		input.lc = FA.lostAsList(ltKO);
		input.ir = FA.ivrAsList(ltIR);

		// Rewrite calls
		ApplyFiltersRewriter ia = ApplyFiltersRewriter.build(filter);
		ia.input = input;
		// input must be set before rewrite runs; getResult then returns the filtered lists.
		ia.rewrite();

		lt.label("Calls rewritten");
		// Complete.

		logger.warn(lt.dumpAsTable());
		return ia.getResult();
	}





}
