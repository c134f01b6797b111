/*
 * Builds the detail tables of a call report: answered, unanswered and IVR calls, agent sessions,
 * agent pauses, an executive summary, talk and idle times, plus two HTML widgets. dispatch picks a
 * builder by action string. Each builder calls initDetails, which runs its setup once per instance
 * and caches decoding tables and a screen-pop URL read from oC. Most builders wrap an LTable
 * inherited from BasicDO in a SmartTable and add one column per source index, with a formatter or
 * decorator for display. The static generic* builders take every input as an argument and return a
 * local table. The other builders store their result in the inherited field T.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects;

import ch.garlevan.app.queuemetrics.Props;
import ch.garlevan.app.queuemetrics.newSmartTableDecorators.IntegerDecor;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentPause;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.Pauses;
import it.garlevan.app.queuemetrics.asterisk.logs.logCodeLib;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.Details.OD07_TalkAndIdleTimes;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.reportcalcs.ExecutiveSummary;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.columns.DecodeAgent;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.columns.DecodeQueue;
import it.garlevan.app.queuemetrics.caricamento.dynPage.FreeFormHtml_SmartTable;
import it.garlevan.app.queuemetrics.smartTableDecorators.CallTagDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.EventsJsonDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.FeatureDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.NStintsDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.ScreenpopUrlDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.VariableDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.agentiDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.dataCols.Decoder2Column;
import it.garlevan.app.queuemetrics.smartTableDecorators.dataCols.MapDecoderColumn;
import it.garlevan.app.queuemetrics.smartTableDecorators.dataCols.NumberBailoutDecoderColumn;
import it.garlevan.app.queuemetrics.smartTableDecorators.dataCols.VerticalTableFormatter;
import it.garlevan.app.queuemetrics.smartTableDecorators.disconnectionDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.nomeCodaDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.pauseCodeBillableDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.pauseCodeNameDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.pausePayableBillableDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.popupKoRowDetailDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.popupOkRowDetailDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.secondDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.timestampUnixDecor;
import it.garlevan.tpf.TimeFormat;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.HtmlGenerator;
import it.garlevan.tpf.presentation.html.SmartTable;
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.DataColumn;

import java.util.List;
import java.util.Map;

/**
 * This class is used to collect details about current rows
 */
public class DetailsDO extends BasicDO 
{
	/**
	 * Maps an action name to its builder and returns the table that builder makes; sParams is not
	 * read by any branch.
	 */
	@Override
	public SmartTable dispatch(String sAction, String sParams) throws TechException {
		// Matching uses String.equals, so it is exact and case-sensitive. A null sAction throws
		// NullPointerException on the first test, and a name that matches no constant ends in the
		// TechException at the bottom.
		if      ( sAction.equals(CALLS_OK	    )) return computeCallsOk();
		else if ( sAction.equals(CALLS_KO	    )) return computeCallsKo();
		else if ( sAction.equals(AGENT_SESSIONS )) return computeAgentSessions();

		else if ( sAction.equals(CALLS_OK_RAW	 )) return computeCallsOkRaw	();
		else if ( sAction.equals(CALLS_KO_RAW	 )) return computeCallsKoRaw	();
		else if ( sAction.equals(AG_SESSIONS_RAW )) return computeAgentSessionsRaw ();

		else if ( sAction.equals(AGENT_PAUSES  )) return computeAgentPauses();
		
		else if ( sAction.equals(BTN_EXPORT_CALLS )) return computeBtnExportCalls();

		else if ( sAction.equals(AFP_CALLS_OK 	  )) return computeAFP_OK	();
		else if ( sAction.equals(AFP_CALLS_KO 	  )) return computeAFP_KO	();
		else if ( sAction.equals(AFP_CALLS_IVR 	  )) return computeAFP_IVR	();
		
		else if ( sAction.equals(CALLS_IVR		  )) return computeCallsIvr	();
		else if ( sAction.equals(CALLS_IVR_RAW	  )) return computeCallsIvrRaw	();
		else if ( sAction.equals(EXECUTIVE_SUMMARY))return computeExecutiveSummary();
		else if ( sAction.equals(TALK_AND_IDLE_TIMES))return computeTalkAndIdleTimes();
		else 
			throw new TechException("Class " + THIS_DO + ": unknown graph '" + sAction + "'");
	}
	
	// --- CONSTANTS: ------------------------------------------
	public final static String THIS_DO       = "DetailsDO";
	/**
	 * Action names that dispatch compares against; renaming one changes the string a caller must
	 * send to reach that builder.
	 */
	public final static String CALLS_OK      = "CallsOK";
	public final static String CALLS_KO      = "CallsKO";
	public final static String CALLS_IVR     = "CallsIVR";
	public final static String AGENT_SESSIONS= "AgentSessions";
	public final static String AGENT_PAUSES  = "AgentPauses";
	
	/**
	 * Raw variants that list every source column under a fixed CALLOK_/CALLKO_/INFOREC_/AGENTS_
	 * header key, with few formatters.
	 */
	public final static String CALLS_OK_RAW      = "CallsOkRaw";
	public final static String CALLS_KO_RAW      = "CallsKoRaw";
	public final static String CALLS_IVR_RAW     = "CallsIvrRaw";
	public final static String AG_SESSIONS_RAW   = "AgentSessionsRaw";
	
	/**
	 * Each of these leads to computeAFP_layout with its own name and popup value.
	 */
	public final static String AFP_CALLS_OK     = "AfpCallsOK";
	public final static String AFP_CALLS_KO     = "AfpCallsKO";
	public final static String AFP_CALLS_IVR    = "AfpCallsIVR";

	/**
	 * Leads to computeBtnExportCalls, the export-job form.
	 */
	public final static String BTN_EXPORT_CALLS = "ButtonExportCalls";
	public final static String EXECUTIVE_SUMMARY = "ExecutiveSummary";
	public final static String TALK_AND_IDLE_TIMES = "TalkAndIdleTimes";
	
	// --- DATA MEMBERS: ------------------------------------------
	Map<String,String> hmNomiCode 		  = null;
	/**
	 * True only when DATI_ShowAstClid is exactly "1"; only the computeCallsOk_OLD and
	 * computeCallsKo_OLD builders read it.
	 */
	boolean boShowUniqueIDOnTable  		  = false;
	/**
	 * Screen-pop URL of the single reported queue; it stays "" for merged queues or when no queue
	 * row matches.
	 */
	String queueURL					 	  = "";
	/**
	 * Fallback URL that the screen-pop column builders receive next to queueURL.
	 */
	String defaultURL					  = "";
	/**
	 * These four tables start empty and initDetails replaces them with the matching DATI_ tables
	 * from oC before any builder passes them on.
	 */
	LTable ltDecodeFeatureCodes = new LTable();
	LTable ltDecodeCallTags = new LTable();
	LTable ltDecodeCallStatus = new LTable();
	LTable ltDecodeAgenti = new LTable();
	
	/**
	 * Guards initDetails so that its loads and lookups run at most once per instance, however many
	 * builders run.
	 */
	boolean boInitDetails = false;
	/**
	 * Every builder calls this first, so the cached fields below are filled before any column
	 * definition reads them.
	 */
	public void initDetails() {
		if (!boInitDetails) {
			// initBasicDO runs ahead of the steps below that use oDec, oC and lProps.
			initBasicDO();
			oDec.load("disconnect_ok_html", "disconnect_ok.txt", 0, 2);
			oDec.load("disconnect_ko_html", "disconnect_ko.txt", 0, 2);
			// The queue-name map is made from the same DATI_code table that
			// initUrlForReportingQueue scans.
			hmNomiCode = logCodeLib.ottieneNomiCodeSemplici(oC.getLt("DATI_code"));
			ltDecodeFeatureCodes = oC.getLt("DATI_call_features");
			ltDecodeCallTags = oC.getLt("DATI_call_tags");
			ltDecodeCallStatus = oC.getLt("DATI_call_status");
			ltDecodeAgenti = oC.getLt("DATI_agenti");
			
			// Any value other than "1", including an empty one, leaves the unique-ID column off.
			boShowUniqueIDOnTable = oC.getS("DATI_ShowAstClid").equals("1");
			defaultURL = Props.defaultCrmApp(lProps);
			// Runs last and resets queueURL each time it runs, so its result depends only on the
			// current DATI_code and CODA_composizione.
			initUrlForReportingQueue();
		}
		// The flag is set only after the block completes; if a step inside throws, the flag stays
		// false and the next call tries the whole setup again.
		boInitDetails = true;
	}
	
	/**
	 * Sets queueURL from the queue-definition table when the report covers one queue.
	 */
	private void initUrlForReportingQueue() {
		// Default values
		queueURL = "";
		
		LTable ltCodes  = oC.getLt("DATI_code");
		// A composition holding "|" means several queues, for example "q1|q2"; the early return
		// keeps queueURL at "" because no single queue URL applies.
		String sIdQueue = oC.getS("CODA_composizione");
		
		// Merged?
		if (sIdQueue.contains("|")) return;
		
		// Assume single Q here ...
		String sNomeQ = FA.trovaNomeCoda(sIdQueue, ltCodes);
		// The loop does not break, so if two rows have the same name in column 0 the later row's
		// URL wins; with no match queueURL stays "".
		for (int i=0; i < ltCodes.numRows(); i++)
			if (sNomeQ.compareTo(ltCodes.getS(i,0)) == 0) {
				// Column 7 of the queue-definition row is taken as the URL.
				queueURL = ltCodes.getS(i,7);
			}
	}
	
	// --- COMPUTE: CALLS OK: ---------------------------------
	private SmartTable computeCallsOk() {
		// Fills hmNomiCode, the decode tables and both URLs that the call below passes on.
		initDetails();
		// Computed on each request and passed to the disconnection formatter.
		boolean boPuoChiudereChiamate = possoChiudereChiamate( );
		// Hands all instance state to the static builder, so the static one can also be called
		// with other tables and settings.
		return genericCallsOk(ltOK, oDec, hmNomiCode, boPuoChiudereChiamate,
				ltDecodeAgenti, ltDecodeCallStatus, ltDecodeIVR, ltDecodeDNIS, ltDecodeCallTags, ltDecodeFeatureCodes,
				queueURL, defaultURL);
	}

	/**
	 * Builds the answered-calls table from ltOK, one withCol per displayed column. Each withCol
	 * gets an id, a header text from oDec, the source column index, a width and a formatter. Some
	 * source indexes feed more than one column: 0 feeds the popup, the call-id and the URL
	 * columns, and 33 feeds both the features and the variables columns through different
	 * formatters. Decoding tables passed as arguments, such as ltDecodeAgenti or ltDecodeIVR, are
	 * read only by the formatter of their own column.
	 */
	public static SmartTable genericCallsOk(
			LTable ltOK, 
			LDecoder oDec, 
			Map<String,String> hmNomiCode, 
			boolean boPuoChiudereChiamate,
			LTable ltDecodeAgenti, 
			LTable ltDecodeCallStatus, 
			LTable ltDecodeIVR, 
			LTable ltDecodeDNIS, 
			LTable ltDecodeCallTags, 
			LTable ltDecodeFeatureCodes, 
			String queueURL, 
			String defaultURL)
	{
		// The id "T_callOk" is also used by computeCallsOk_OLD and computeCallsOkRaw, so all three
		// views of ltOK share one table name.
		SmartTable T = new SmartTable("T_callOk", ltOK);
		// Set before the columns are added, matching the order used by the other call builders.
		T.setDecoder(oDec);
		// The popup column reads column 0 and has a fixed width of "15"; its header comes from the
		// carea_threedots key, not from a cld_ key.
		T.withCol("cld_call_popup", oDec.k("carea_threedots"), 0, "15", Decoder2Column.asDetailCallOk(), null );
		// --- COLUMN CLD_DATE -----------------------------------------------------------------------------------
		T.withCol("cld_date", oDec.k("cld_date"), 25, "150", 
				DataColumn.as(Cell.Contents.DATE_SHORT), null );
		
		// --- COLUMN CLD_CALLER ---------------------------------------------------------------------------------
		T.withCol("cld_caller", oDec.k("cld_caller"), 1, "150", 
				DataColumn.as(Cell.Contents.TEXT), null);
		
		// --- COLUMN CLD_QUEUE ----------------------------------------------------------------------------------
		T.withCol("cld_queue", oDec.k("cld_queue"), 8, "100", 
				MapDecoderColumn.asNomeCoda(hmNomiCode), null );
		
		// --- COLUMN CLD_WAIT -----------------------------------------------------------------------------------
		T.withCol("cld_wait", oDec.k("cld_wait"), 3, "50", 
				DataColumn.as(Cell.Contents.HMS_DURATION), null );
		
		// --- COLUMN CLD_DURATION -------------------------------------------------------------------------------
		T.withCol("cld_duration", oDec.k("cld_duration"), 4, "50", 
				DataColumn.as(Cell.Contents.HMS_DURATION), null );
		
		// --- COLUMN CLD_OPOS -----------------------------------------------------------------------------------
		T.withCol("cld_opos", oDec.k("cld_opos"), 15, "30", 
				DataColumn.as(Cell.Contents.NUMBER), null );
		
		// --- COLUMN CLD_DISCONNECTION --------------------------------------------------------------------------
		T.withCol("cld_disconnection", oDec.k("cld_disconnection"), 5, "100", 
				Decoder2Column.asDisconnectionDecorOk(boPuoChiudereChiamate), null );

		// --- COLUMN CLD_TRANSFER_TO ----------------------------------------------------------------------------
		T.withCol("cld_transfer_to", oDec.k("cld_transfer_to"), 7, "100", 
				DataColumn.as(Cell.Contents.TEXT), null );

		// --- COLUMN CLD_HANDLED_BY -----------------------------------------------------------------------------
		T.withCol("cld_handled_by", oDec.k("cld_handled_by"), 6, "150", 
				Decoder2Column.asAgentiDecor(ltDecodeAgenti), null );

		// --- COLUMN CLD_ATTEMOTS -------------------------------------------------------------------------------
		T.withCol("cld_attemots", oDec.k("cld_attempts"), 10, "50", 
				DataColumn.as(Cell.Contents.NUMBER), null );

		// --- COLUMN CLD_STATUS_CODE ----------------------------------------------------------------------------
		T.withCol("cld_status_code", oDec.k("cld_status_code"), 12, "50", 
				MapDecoderColumn.asCallStatusDecor(ltDecodeCallStatus), null );

		// --- COLUMN CLD_STINTS ---------------------------------------------------------------------------------
		T.withCol("cld_stints", oDec.k("cld_stints"), 14, "50", 
				NumberBailoutDecoderColumn.asNStintsDecor(), null );

		// --- COLUMN CLD_SERVER ---------------------------------------------------------------------------------
		T.withCol("cld_server", oDec.k("cld_server"), 13, "50", 
				DataColumn.as(Cell.Contents.TEXT), null );

		// --- COLUMN CLD_ASTERISK_CALL_ID -----------------------------------------------------------------------
		T.withCol("cld_asterisk_call_id", oDec.k("cld_asterisk_call_id"), 0, "50", 
				DataColumn.as(Cell.Contents.TEXT), null );

		// --- COLUMN CLD_ASTERISK_MOHEVTS -----------------------------------------------------------------------
		T.withCol("cld_asterisk_mohevts", oDec.k("cld_asterisk_mohevts"), 22, "50", 
				DataColumn.as(Cell.Contents.NUMBER), null );

		// --- COLUMN CLD_ASTERISK_MOHDUR ------------------------------------------------------------------------
		T.withCol("cld_asterisk_mohdur", oDec.k("cld_asterisk_mohdur"), 23, "50", 
				DataColumn.as(Cell.Contents.HMS_DURATION), null );

		// --- COLUMN CLD_ASTERISK_IVRWAIT -----------------------------------------------------------------------
		T.withCol("cld_asterisk_ivrwait", oDec.k("cld_asterisk_ivrwait"), 24, "50", 
				NumberBailoutDecoderColumn.asBlankableSecondDecor(), null );

		// --- COLUMN CLD_ASTERISK_IVR ---------------------------------------------------------------------------
		T.withCol("cld_asterisk_ivr", oDec.k("cld_asterisk_ivr"), 17, "100", 
				MapDecoderColumn.asIVRDecor(ltDecodeIVR), null );

		// --- COLUMN CLD_ASTERISK_DNIS --------------------------------------------------------------------------
		T.withCol("cld_asterisk_dnis", oDec.k("cld_asterisk_dnis"), 16, "100", 
				MapDecoderColumn.asDnisDecor(ltDecodeDNIS), null );

		// --- COLUMN CLD_IVR_TIME -------------------------------------------------------------------------------
		T.withCol("cld_ivr_time", oDec.k("cld_ivr_time"), 26, "50", 
				DataColumn.as(Cell.Contents.HMS_DURATION), null );

		// --- COLUMN CLD_CALLTAG --------------------------------------------------------------------------------
		T.withCol("cld_calltag", oDec.k("cld_calltag"), 28, "100", 
				MapDecoderColumn.asCallTagDecor(ltDecodeCallTags), null );
	
		// --- COLUMN CLD_FEATURESNUM ----------------------------------------------------------------------------
		T.withCol("cld_featuresnum", oDec.k("cld_featuresnum"), 30, "50", 
				DataColumn.as(Cell.Contents.NUMBER), null );
		
		// --- COLUMN CLD_VARIABLESNUM ---------------------------------------------------------------------------
		T.withCol("cld_variablesnum", oDec.k("cld_variablesnum"), 29, "50", 
				DataColumn.as(Cell.Contents.NUMBER), null );

		// --- COLUMN CLD_FEATURES -------------------------------------------------------------------------------
		T.withCol("cld_features", oDec.k("cld_features"), 33, "50", 
				Decoder2Column.asFeatureDecor(ltDecodeFeatureCodes), null );
		
		// --- COLUMN CLD_VARIABLES ------------------------------------------------------------------------------
		T.withCol("cld_variables", oDec.k("cld_variables"), 33, "250", 
				Decoder2Column.asVariableDecor(), null );
		
		// --- COLUMN CLD_URL ------------------------------------------------------------------------------------
		T.withCol("cld_url", oDec.k("art_callURL"), 0, "18", 
				Decoder2Column.asUrlScreenpopOK(queueURL, defaultURL), null );

		// --- Ok, return:
		return T;
	}
	
	/**
	 * Earlier layout of the answered-calls table built with addSortableColumn, whose last argument
	 * is a sort-type string, and with decorator objects instead of column formatters.
	 */
	private SmartTable computeCallsOk_OLD()
	{
		initDetails();
		
		
		boolean boPuoChiudereChiamate = possoChiudereChiamate( );
		
		// Writes the inherited field T rather than a local table, so the last builder that ran
		// leaves its table there.
		T = new SmartTable("T_callOk", ltOK);
		T.setDecoder(oDec);
		
		T.addSortableColumn(     	 			    oDec.k("cld_date")	  	   	    , 25, "150", new timestampUnixDecor(), "Ds");
		T.addSortableColumn(            			oDec.k("cld_caller")   	 		, 1,      "150", "T");
		// The queue column decodes column 8 through hmNomiCode, which initDetails filled.
		T.addSortableColumn(            			oDec.k("cld_queue")   	 		, 8,  "100", new nomeCodaDecor(hmNomiCode), "T");
		T.addSortableColumn(      					oDec.k("cld_ivr_time") 			, 26,     "50", new secondDecor(), "Nt");
		T.addSortableColumn(   			 	 		oDec.k("cld_wait")		 		, 3,     "50", new secondDecor(), "Nt");
		T.addSortableColumn(           			    oDec.k("cld_duration")	 	    , 4,    "50", new secondDecor(), "Nt");
		T.addSortableColumn(          				oDec.k("cld_opos")				, 15,     "30", "Nt");
		// Passes true and 13, where the unanswered-calls layout passes false and 12, together with
		// the flag from possoChiudereChiamate.
		T.addSortableColumn(     	  				oDec.k("cld_disconnection")     , 5,   	"100", new disconnectionDecor(true, boPuoChiudereChiamate, 13, 0), "T");
		// Reads DATI_agenti from oC directly rather than the cached ltDecodeAgenti; both come from
		// the same key.
		T.addSortableColumn(     					oDec.k("cld_handled_by")		, 6,  "150", new agentiDecor(oC.getLt("DATI_agenti")), "T");
		T.addSortableColumn(          			    oDec.k("cld_attempts")		 	, 10,    "50", "N");
		T.addSortableColumn(     				    oDec.k("cld_status_code")		, 12,"50", "T");
		T.addSortableColumn(     				    oDec.k("cld_stints")		 	, 14,      "50", new NStintsDecor(), "N");
		T.addSortableColumn(     				    oDec.k("cld_server")		 	, 13,      "50", "T");
		T.addSortableColumn(     				    oDec.k("cld_calltag")		 	, 28,    "100", new CallTagDecor(oC.getLt("DATI_call_tags")), "T");
		
		T.addSortableColumn(     				    oDec.k("cld_featuresnum")	 	, 30, "50", "N");
		T.addSortableColumn(     				    oDec.k("cld_variablesnum")	 	, 29,"50", "N");
		T.addSortableColumn(     				    oDec.k("cld_features")	 	    , 33,     "50", new FeatureDecor(ltDecodeFeatureCodes),  "T");
		// addColumn makes this column unsortable, and its header is the literal key
		// "CALLOK_variables" rather than text looked up through oDec.k.
		T.addColumn        (                        "CALLOK_variables"             , 33,    "100", new VariableDecor());
		
		// CLID printing as per selection:
		if (boShowUniqueIDOnTable) {
			// The call-id column is added only when boShowUniqueIDOnTable is true, so the column
			// count changes with DATI_ShowAstClid.
			T.addSortableColumn(     	oDec.k("cld_asterisk_call_id")	, 0,        "150", "Nt");
		}
		// Popup
		T.addColumn(oDec.k("cld_nbsp"), 0, "18", new popupOkRowDetailDecor());
		T.addColumn(oDec.k("cld_nbsp"), 0, "18", new ScreenpopUrlDecor(queueURL, defaultURL, 0));
		
		return T;
	}
	
	/**
	 * Lists the answered-call columns of ltOK under fixed CALLOK_ header keys, with a formatter
	 * only on the last three.
	 */
	private SmartTable computeCallsOkRaw()
	{
		initDetails();
		// The id is shared with the formatted answered-calls tables and the result is stored in T.
		T = new SmartTable("T_callOk", ltOK);
		T.setDecoder(oDec);
		
		T.addColumn("CALLOK_callid" 		, 0,    "100" );
		T.addColumn("CALLOK_from"       	, 1,        "100" );
		T.addColumn("CALLOK_tstEnd"			, 2,      "100" );
		T.addColumn("CALLOK_waitLen"		, 3,     "100" );
		T.addColumn("CALLOK_callLen"		, 4,    "100" );
		T.addColumn("CALLOK_reason"			, 5,      "100" );
		T.addColumn("CALLOK_agent"			, 6,   "100" );
		T.addColumn("CALLOK_transfer"		, 7,  "100" );
		T.addColumn("CALLOK_queue"			, 8,    "100" );
		T.addColumn("CALLOK_tstEnter"		, 9,    "100" );
		T.addColumn("CALLOK_attempts"		, 10 ,   "100" );
		T.addColumn("CALLOK_url"			, 11,     "100" );
		T.addColumn("CALLOK_server"			, 13,      "100" );
		T.addColumn("CALLOK_stints"			, 14,     "100" );
		T.addColumn("CALLOK_oPos"			, 15,     "100" );
		T.addColumn("CALLOK_dnis"			, 16,        "100" ); 
		T.addColumn("CALLOK_ivr"			, 17,       "100" );
		// Column 12 is added after columns 13 to 17, so its position in the call order differs
		// from its source index.
		T.addColumn("CALLOK_stcode"			, 12,       "100" );
		T.addColumn("CALLOK_lastAtt"		, 18,       "100" );
		T.addColumn("CALLOK_haveAtt"		, 19,       "100" );
		T.addColumn("CALLOK_attAA"			, 20,       "100" );
		T.addColumn("CALLOK_bridged"		, 21,       "100" );
		T.addColumn("CALLOK_mohEvts"		, 22,       "100" );
		T.addColumn("CALLOK_mohDur"			, 23,       "100" );
		T.addColumn("CALLOK_ivrWait"		, 24,       "100" );
		T.addColumn("CALLOK_tstStart"		, 25,       "100" );
		T.addColumn("CALLOK_ivrTime"		, 26,       "100" );
		T.addColumn("CALLOK_calltag"		, 28,       "100" );
		
		T.addColumn("CALLOK_featuresnum"	, 30,       "100" );
		T.addColumn("CALLOK_variablesnum"	, 29,       "100" );
		// Column 33 appears three times, rendered as events JSON, decoded features and variables.
		T.addColumn("CALLOK_events"			, 33,  "100", new EventsJsonDecor() );
		T.addColumn("CALLOK_features"		, 33,       "100", new FeatureDecor(ltDecodeFeatureCodes) );
		T.addColumn("CALLOK_variables"		, 33,    "100", new VariableDecor() );
		return T;
	}
	
	/**
	 * Same flow as computeCallsOk, applied to ltKO and handed to genericCallsKo.
	 */
	private SmartTable computeCallsKo()
	{
		initDetails();
		
		boolean boPuoChiudereChiamate = possoChiudereChiamate( );
		// Passes the same cached decode tables and URLs as the answered-calls path.
		return genericCallsKo(ltKO, oDec, hmNomiCode, boPuoChiudereChiamate,
				ltDecodeAgenti, ltDecodeCallStatus, ltDecodeIVR, ltDecodeDNIS, ltDecodeCallTags, ltDecodeFeatureCodes,
				queueURL, defaultURL);
	}

	// ---- GENERIC VERSION OF THE PREVIOUS FUNCTION FOR KO containters ---
	public static SmartTable genericCallsKo(
			LTable ltKO, LDecoder oDec, Map<String,String> hmNomiCode, boolean boPuoChiudereChiamate, LTable ltDecodeAgenti,
			LTable ltDecodeCallStatus, LTable ltDecodeIVR, LTable ltDecodeDNIS, LTable ltDecodeCallTags,
			LTable ltDecodeFeatureCodes, String queueURL, String defaultURL)
	{
		// A local table named "T_callKo" built from ltKO. The inherited T is left unchanged,
		// unlike computeCallsKo_OLD and computeCallsKoRaw.
		SmartTable T = new SmartTable("T_callKo", ltKO);
		T.setDecoder(oDec);
		// Same popup column as the answered-calls table, but with the unanswered-call detail
		// formatter, still reading column 0.
		T.withCol("cld_call_popup", oDec.k("carea_threedots"), 0, "15", Decoder2Column.asDetailCallKo(), null );
		// Source indexes in ltKO differ from ltOK: the date is column 22 here against 25 there,
		// and the queue is 6 against 8.
		T.withCol("cld_date"		 , oDec.k("cld_date")	  	 	, 22, "150", DataColumn.as(Cell.Contents.DATE_SHORT), null);
		
		// Agent column decoded from column 17 with the cached agent table; the answered-calls
		// table has no column with this id.
		T.withCol("cld_agent"		 , oDec.k("cld_agent")   	 		, 17, "150", Decoder2Column.asAgentiDecor(ltDecodeAgenti), null);
		
		T.withCol("cld_caller", oDec.k("cld_caller")   	 		, 1,      "150", DataColumn.as(Cell.Contents.TEXT), null);
		T.withCol("cld_queue", oDec.k("cld_queue")   	 		, 6,  "100", MapDecoderColumn.asNomeCoda(hmNomiCode), null);
		// Uses the unanswered variant of the disconnection formatter with the same flag from
		// possoChiudereChiamate.
		T.withCol("cld_disconnection", oDec.k("cld_disconnection")     , 3,     "150", Decoder2Column.asDisconnectionDecorKo(boPuoChiudereChiamate), null);
		T.withCol("cld_wait", oDec.k("cld_wait")		 		, 5,     "80", DataColumn.as(Cell.Contents.HMS_DURATION), null);
		T.withCol("cld_opos", oDec.k("cld_opos")				, 14,     "30", DataColumn.as(Cell.Contents.NUMBER), null);
		T.withCol("cld_attempts", oDec.k("cld_attempts")		 	, 8,    "50", DataColumn.as(Cell.Contents.NUMBER), null);
		T.withCol("cld_status_code", oDec.k("cld_status_code")		, 10,"50", MapDecoderColumn.asCallStatusDecor(ltDecodeCallStatus), null);
		// The key column shows column 11 as plain text.
		T.withCol("cld_key", oDec.k("cld_key")		 	, 11,   "50", DataColumn.as(Cell.Contents.TEXT), null);
		T.withCol("cld_stints", oDec.k("cld_stints")		 	, 13,     "50", NumberBailoutDecoderColumn.asNStintsDecor(), null);
		T.withCol("cld_server", oDec.k("cld_server")		 	, 12,      "50", DataColumn.as(Cell.Contents.TEXT), null);
		// Here the call-id column is always added, unlike the _OLD layout, which makes it depend
		// on boShowUniqueIDOnTable.
		T.withCol("cld_asterisk_call_id", oDec.k("cld_asterisk_call_id"), 0,        "150", DataColumn.as(Cell.Contents.TEXT), null);
		T.withCol("cld_asterisk_ivrwait", oDec.k("cld_asterisk_ivrwait"), 21, "50", NumberBailoutDecoderColumn.asBlankableSecondDecor(), null);
		T.withCol("cld_asterisk_ivr", oDec.k("cld_asterisk_ivr"), 16, "100", MapDecoderColumn.asIVRDecor(ltDecodeIVR), null);
		T.withCol("cld_asterisk_dnis", oDec.k("cld_asterisk_dnis"), 15, "100", MapDecoderColumn.asDnisDecor(ltDecodeDNIS), null);
		T.withCol("cld_ivr_time", oDec.k("cld_ivr_time")		 , 23,     "50", DataColumn.as(Cell.Contents.HMS_DURATION), null);
		T.withCol("cld_calltag", oDec.k("cld_calltag")		  , 25,     "100", MapDecoderColumn.asCallTagDecor(ltDecodeCallTags), null);
		T.withCol("cld_featuresnum", oDec.k("cld_featuresnum")	  , 27, "50", DataColumn.as(Cell.Contents.NUMBER), null);
		T.withCol("cld_vaiablesnum", oDec.k("cld_variablesnum")	  , 26,"50", DataColumn.as(Cell.Contents.NUMBER), null);
		// Column 29 feeds both the features and the variables columns, as column 33 does in the
		// answered-calls table.
		T.withCol("cld_featurre", oDec.k("cld_features")	  , 29,     "50", Decoder2Column.asFeatureDecor(ltDecodeFeatureCodes), null);
		T.withCol("cld_variables", oDec.k("cld_variables")	  	, 29,      "250", Decoder2Column.asVariableDecor(), null);
		// The screen-pop column reads column 0 and is given both queueURL and defaultURL.
		T.withCol("cld_url", oDec.k("art_callURL"), 0, "18", Decoder2Column.asUrlScreenpopKO(queueURL, defaultURL), null );
		return T;
	}
	
	/**
	 * Earlier sortable layout of the unanswered-calls table, which keeps the queue-position column
	 * 4 that genericCallsKo does not show.
	 */
	private SmartTable computeCallsKo_OLD()
	{
		initDetails();
		
		boolean boPuoChiudereChiamate = possoChiudereChiamate( );
		
		T = new SmartTable("T_callKo", ltKO);
		T.setDecoder(oDec);
		
		T.addSortableColumn(     		  		oDec.k("cld_date")  			 	 , 22, "150", new timestampUnixDecor(), "Ds");
		T.addSortableColumn(     		  	    oDec.k("cld_agent")      			 , 17, "150", new agentiDecor(oC.getLt("DATI_agenti")), "T");
		T.addSortableColumn(     	  		    oDec.k("cld_caller")     			 , 1,     "150", "T");
		T.addSortableColumn(     	  	 	    oDec.k("cld_queue")   	 			 , 6, "100", new nomeCodaDecor(hmNomiCode), "T");
		// Passes false and 12, where the answered-calls layout passes true and 13.
		T.addSortableColumn(          		    oDec.k("cld_disconnection")    		 , 3,    "150", new disconnectionDecor(false, boPuoChiudereChiamate, 12, 0), "T");
		T.addSortableColumn(        		    oDec.k("cld_position")       		 , 4,     "90", "Nt");
		T.addSortableColumn(      		  	    oDec.k("cld_ivr_time")      		 , 23,    "80", new secondDecor(), "Nt");
		T.addSortableColumn(      		  	    oDec.k("cld_wait")    				 , 5,    "80", new secondDecor(), "Nt");
		T.addSortableColumn(          		    oDec.k("cld_opos")    				 , 14,    "30", "Nt");
		T.addSortableColumn(       		        oDec.k("cld_attempts")			     , 8,   "50", "N");
		T.addSortableColumn(    		        oDec.k("cld_status_code")		     , 10,"50", "T");
		T.addSortableColumn(       	            oDec.k("cld_key")				     , 11,   "50", "T");
		T.addSortableColumn(     		        oDec.k("cld_stints")			     , 13,      "50", new NStintsDecor(), "N");
		T.addSortableColumn(     		        oDec.k("cld_server")			     , 12,       "50", "T");
		T.addSortableColumn(     		        oDec.k("cld_calltag")			     , 25,     "100", new CallTagDecor(oC.getLt("DATI_call_tags")), "T");
		
		T.addSortableColumn(     		        oDec.k("cld_featuresnum")	 		 , 27,  "50", "N");
		T.addSortableColumn(     		        oDec.k("cld_variablesnum")	 		 , 26, "50", "N");
		T.addSortableColumn(     		        oDec.k("cld_features")	 		     , 29,     "100", new FeatureDecor(ltDecodeFeatureCodes),  "T");
		T.addSortableColumn(     		        oDec.k("cld_variables")	 		     , 29,     "100", new VariableDecor(),  "T");
		
		// CLID printing as per selection:
		if (boShowUniqueIDOnTable) {
			// Added only when boShowUniqueIDOnTable is true, as in computeCallsOk_OLD.
			T.addSortableColumn( oDec.k("cld_asterisk_call_id"), 0, "150", "Nt");
		}

		T.addColumn(oDec.k("cld_nbsp"), 0, "18", new popupKoRowDetailDecor());
		// The screen-pop decorator gets 1 here and 0 in the answered-calls layout.
		T.addColumn(oDec.k("cld_nbsp"), 0, "18", new ScreenpopUrlDecor(queueURL, defaultURL, 1));

		return T;
	}
	
	/**
	 * Lists the unanswered-call columns of ltKO under fixed CALLKO_ header keys, with a formatter
	 * only on the last three.
	 */
	private SmartTable computeCallsKoRaw()
	{
		initDetails();
		T = new SmartTable("T_callKo", ltKO);
		T.setDecoder(oDec);
		
		T.addColumn("CALLKO_callid"     	, 0,    "100" );
		T.addColumn("CALLKO_agentOut" 	    , 17,   "100" );
		T.addColumn("CALLKO_from"       	, 1,        "100" );
		T.addColumn("CALLKO_tstEnd"			, 2,      "100" );
		T.addColumn("CALLKO_reason"			, 3,      "100" );
		T.addColumn("CALLKO_quePos"			, 4,      "100" );
		T.addColumn("CALLKO_waitLen"		, 5,     "100" );
		T.addColumn("CALLKO_queue"			, 6,    "100" );
		T.addColumn("CALLKO_tstEnter"		, 7,    "100" );
		T.addColumn("CALLKO_attempts"		, 8 ,   "100" );
		T.addColumn("CALLKO_url"			, 9,     "100" );
		T.addColumn("CALLKO_key"			, 11,     "100" );
		T.addColumn("CALLKO_server"			, 12,      "100" );
		T.addColumn("CALLKO_stints"			, 13,     "100" );
		T.addColumn("CALLKO_oPos"			, 14,     "100" );
		T.addColumn("CALLKO_dnis"			, 15,        "100" );
		T.addColumn("CALLKO_ivr"			, 16,       "100" );
		T.addColumn("CALLKO_stcode"			, 10, "100" );
		T.addColumn("CALLKO_stints"			, 30, "100" );
		T.addColumn("CALLKO_lastAtt"		, 18,   "100" );
		T.addColumn("CALLKO_haveAtt"		, 19,   "100" );
		T.addColumn("CALLKO_attAA"			, 20,   "100" );
		T.addColumn("CALLKO_ivrWait"		, 21,    "100" );
		T.addColumn("CALLKO_tstStart"		, 22,    "100" );
		T.addColumn("CALLKO_ivrTime"		, 23,     "100" );
		T.addColumn("CALLKO_calltag"		, 25,     "100" );
		
		T.addColumn("CALLKO_featuresnum"	, 27,  "100" );
		T.addColumn("CALLKO_variablesnum"	, 26,"100" );
		// Column 29 appears three times, rendered as events JSON, decoded features and variables.
		T.addColumn("CALLKO_events"			, 29,  "100", new EventsJsonDecor() );
		T.addColumn("CALLKO_features"		, 29,       "100", new FeatureDecor(ltDecodeFeatureCodes) );
		T.addColumn("CALLKO_variables"		, 29,    "100", new VariableDecor() );
		return T;
	}
	
	/**
	 * Builds the IVR-call table from the inherited ltIR with the cached IVR, DNIS, call-tag and
	 * feature decode tables.
	 */
	private SmartTable computeCallsIvr ()
	{
		initDetails();
		return genericCallsIvr(this.ltIR, oDec, ltDecodeIVR, ltDecodeDNIS, ltDecodeCallTags, ltDecodeFeatureCodes); 
	}
	

	/**
	 * Static builder for IVR-only calls. It has no agent, queue or disconnection columns because
	 * ltIR holds other fields. Column 12 feeds both the features and the variables columns.
	 */
	public static SmartTable genericCallsIvr (
			LTable ltIR, LDecoder oDec, LTable ltDecodeIVR, LTable ltDecodeDNIS, 
			LTable ltDecodeCallTags, LTable ltDecodeFeatureCodes
			)
	{
		// Returns a local table, like the other generic* builders, and leaves T unchanged.
		SmartTable T = new SmartTable("T_callIvr", ltIR);
		T.setDecoder(oDec);
		
		T.withCol("cld_call_popup", oDec.k("carea_threedots"), 0, "15", Decoder2Column.asDetailCallIvr(), null );
		// The date is column 4 here; in the IVR table column 0 holds the call id, which both the
		// popup and the call-id column read.
		T.withCol("cld_date", oDec.k("cld_date"), 4, "150", DataColumn.as(Cell.Contents.DATE_SHORT), null);
		T.withCol("cld_caller", oDec.k("cld_caller"), 1, "150", DataColumn.as(Cell.Contents.TEXT), null);
		T.withCol("cld_server",    oDec.k("cld_server")			    , 2,  "50", DataColumn.as(Cell.Contents.TEXT), null);
		T.withCol("cld_asterisk_call_id", oDec.k("cld_asterisk_call_id"), 0, "150", DataColumn.as(Cell.Contents.TEXT), null);
		T.withCol("cld_asterisk_ivr", oDec.k("cld_asterisk_ivr"), 5, "100", MapDecoderColumn.asIVRDecor(ltDecodeIVR), null);
		T.withCol("cld_asterisk_dnis", oDec.k("cld_asterisk_dnis"), 3, "100", MapDecoderColumn.asDnisDecor(ltDecodeDNIS), null);
		T.withCol("cld_ivr_time", oDec.k("cld_ivr_time"), 6, "50", DataColumn.as(Cell.Contents.HMS_DURATION), null);
		// Goal column showing column 7 as plain text.
		T.withCol("cld_foal", oDec.k("cld_goal"), 7, "50", DataColumn.as(Cell.Contents.TEXT), null);
		T.withCol("cld_calltag", oDec.k("cld_calltag"), 9, "100", MapDecoderColumn.asCallTagDecor(ltDecodeCallTags), null);
		T.withCol("cld_featuresnum", oDec.k("cld_featuresnum"), 11, "50", DataColumn.as(Cell.Contents.NUMBER), null);
		T.withCol("cld_vriablesnum", oDec.k("cld_variablesnum"), 10, "50", DataColumn.as(Cell.Contents.NUMBER), null);
		T.withCol("cld_features", oDec.k("cld_features"), 12, "50", Decoder2Column.asFeatureDecor(ltDecodeFeatureCodes), null);
		T.withCol("cld_variables", oDec.k("cld_variables"), 12, "250", Decoder2Column.asVariableDecor(), null);

		// --- OK
		return T; 
	}

	
	/**
	 * Earlier sortable layout of the IVR table; it shows IVR and DNIS as raw values, where
	 * genericCallsIvr decodes them.
	 */
	private SmartTable computeCallsIvr_old ()
	{
		initDetails();
		
		T = new SmartTable("T_callIvr", ltIR);
		T.setDecoder(oDec);
		
		T.addSortableColumn(     	 oDec.k("cld_date")	  	   , 4, "150",   new timestampUnixDecor(), "Ds");
		T.addSortableColumn(        	 oDec.k("cld_caller")   	 , 1,  "150", "T");
		T.addSortableColumn(         oDec.k("cld_asterisk_ivr") , 5, "150",  "Nt");
		T.addSortableColumn(    oDec.k("cld_ivr_time") 		 	, 6 , "50", new secondDecor(), "Nt");
		T.addSortableColumn(     oDec.k("cld_asterisk_dnis") 	, 3,  "50", "Nt");
		T.addSortableColumn(    	 oDec.k("cld_server")			, 2,  "50", "T");
		T.addSortableColumn(   	 oDec.k("cld_asterisk_call_id"), 0,  "150", "Nt");
		T.addSortableColumn(		oDec.k("cld_goal")			, 7,     "50", "T");
		// Reads DATI_call_tags from oC directly rather than the cached ltDecodeCallTags.
		T.addSortableColumn(     oDec.k("cld_calltag")			, 9,     "100", new CallTagDecor(oC.getLt("DATI_call_tags")), "T");
		
		T.addSortableColumn(     oDec.k("cld_featuresnum")	 		 , 11,  "50", "N");
		T.addSortableColumn(     oDec.k("cld_variablesnum")	 		 , 10, "50", "N");
		T.addSortableColumn(     oDec.k("cld_features")	 		     , 12,     "100", new FeatureDecor(ltDecodeFeatureCodes),  "T");
		T.addSortableColumn(     oDec.k("cld_variables")	 		     , 12,     "100", new VariableDecor(),  "T");
		return T;
	}

	/**
	 * Lists the ltIR columns under fixed INFOREC_ header keys and stores the table in T.
	 */
	private SmartTable computeCallsIvrRaw()
	{
		initDetails();

		T = new SmartTable("T_callIvr", ltIR);
		T.setDecoder(oDec);

		T.addColumn("INFOREC_tstStart" , 4,  "150" );
		T.addColumn("INFOREC_from"     , 1,     "150" );
		T.addColumn("INFOREC_ivr"      , 5,     "150" );
		T.addColumn("INFOREC_ivrTime"  , 6,      "50" );
		T.addColumn("INFOREC_dnis"     , 3,       "50" );
		T.addColumn("INFOREC_serverId" , 2,     "50" );
		T.addColumn("INFOREC_callid"   , 0,     "150" );
		T.addColumn("INFOREC_goal"     , 7,  "50" );
		T.addColumn("INFOREC_calltag"  , 9,   "100" );
		
		T.addColumn("INFOREC_featuresnum",  11,  "100" );
		T.addColumn("INFOREC_variablesnum", 10, "100" );
		
		// Column 12 appears three times, rendered as events JSON, decoded features and variables.
		T.addColumn("INFOREC_events", 12, "100", new EventsJsonDecor() );
		T.addColumn("INFOREC_features", 12, "100", new FeatureDecor(ltDecodeFeatureCodes) );
		T.addColumn("INFOREC_variables", 12, "100", new VariableDecor());
		return T;
	}

	/**
	 * Builds the agent-session table from the inherited ltAgenti and stores it in T.
	 */
	private SmartTable computeAgentSessions() {
		initDetails();
		T = new SmartTable("T_agents", ltAgenti);
		T.setDecoder(oDec);
		
		// Column 0 is decoded through the agent table read from oC.
		T.addSortableColumn(oDec.k("cld_agent"),  		0, "150", new agentiDecor(oC.getLt("DATI_agenti")), "T");
		T.addSortableColumn(    oDec.k("cld_start_hour"), 1, "100", new timestampUnixDecor(), "Ds");
		T.addSortableColumn(        oDec.k("cld_end_hour"),	2, "100", new timestampUnixDecor(), "Ds");
		// The session duration in column 3 uses sort type "!i", which no other column in these
		// builders uses.
		T.addSortableColumn(       oDec.k("cld_duration"),	3, "100", new secondDecor(), "!i");
		T.addSortableColumn(              oDec.k("cld_ext"),  	4, "50",  "T");
		T.addSortableColumn(          oDec.k("cld_termination")	, 5, "100", "T");
		// Column 7 is shown as an integer and column 6 as seconds; column 9 holds the Pauses
		// object that cmpPauseSessions reads and is not shown here.
		T.addSortableColumn(             oDec.k("cld_pause"),   7, "40", new IntegerDecor(), "Nt");
		T.addSortableColumn(           oDec.k("cld_ptime"),  6, "60", new secondDecor(), "Nt");
		
		// Column 10 is the server column, also present in the raw listing.
		T.addSortableColumn(           oDec.k("cld_server"),10 , "60", "Nt");
		
		return T;
	}

	/**
	 * Lists the ltAgenti columns under fixed AGENTS_ keys; the Pauses object in column 9 is left
	 * out.
	 */
	private SmartTable computeAgentSessionsRaw()
	{
		initDetails();
		T = new SmartTable("T_agents", ltAgenti);
		T.setDecoder(oDec);
		
		T.addColumn("AGENTS_name" 			, 0,    "100" );
		T.addColumn("AGENTS_oraInizio"  	, 1, "100" ); 
		T.addColumn("AGENTS_oraFine"    	, 2,   "100" );
		T.addColumn("AGENTS_presence"   	, 3,     "100" );
		T.addColumn("AGENTS_extension"  	, 4,    "100" );
		T.addColumn("AGENTS_reasonOff"  	, 5,   "100" );
		T.addColumn("AGENTS_pausetime"  	, 6,"100" );
		T.addColumn("AGENTS_pausesess"  	, 7,"100" );
			T.addColumn("AGENTS_server"     	, 10,   "100" );
		return T;
	}
	
	/**
	 * Builds a two-column key/value summary over all calls, both answered and unanswered as
	 * requested by the two true flags.
	 */
	private SmartTable computeExecutiveSummary() {
		initDetails();
		ExecutiveSummary oExecutiveSummary = new ExecutiveSummary();
		// Setup must come before calcReport; it receives the unified call list, the short-call
		// limit from lProps and the decoder.
		oExecutiveSummary.setup(unifiedCallList(true, true), Props.defaultShortCallsLimit(this.lProps), oDec);
		// The report rows come from calcReport, not from a call list.
		LTable ltResults = oExecutiveSummary.calcReport();
		// Uses the table id "T_agents", the same id as the agent-session tables.
		T = new SmartTable("T_agents", ltResults);
		T.setDecoder(oDec);
		 // self-orienting this table!
		VerticalTableFormatter hTBL = VerticalTableFormatter.build(oDec, 2);
		// Both columns share one VerticalTableFormatter built with 2, the number of columns added
		// here: column 0 holds the keys and column 1 the values.
		T.withCol("k", oDec.k("cld_executive_summary"), 0, "100", hTBL, null);
		// The value column has the literal header "-" rather than a decoded key.
		T.withCol("v", "-", 1, "50", hTBL, null);
		return T;
	}
	
	
	/**
	 * Computes per-call talk and idle times for answered calls in the reporting period and shows
	 * them with queue and agent decoded.
	 */
	private SmartTable computeTalkAndIdleTimes() {
		initDetails();
		OD07_TalkAndIdleTimes obj = new OD07_TalkAndIdleTimes();
		// Both period bounds are parsed from CODA_dtInizio and CODA_dtFine in the MySQL date
		// format into int Unix timestamps, then passed with ltOK to compute.
		int tstStart  = U.toUnixTimestamp(TimeFormat.DATA_MYSQL, oC.getS("CODA_dtInizio"));
		int tstEnd    = U.toUnixTimestamp(TimeFormat.DATA_MYSQL, oC.getS("CODA_dtFine"));
		LTable ltResult = obj.compute(ltOK, tstStart, tstEnd);
		
		// The table id is "Times". Its decoder is attached only after all columns are added, where
		// the other builders attach it first.
		T = new SmartTable("Times", ltResult);
		// Queue and agent are decoded from the DATI_code and DATI_agenti tables read from oC here,
		// not from the cached fields.
		T.withCol("cld_queue", oDec.k("cld_queue"), 0, "150", new DecodeQueue	(oC.getLt("DATI_code"  )), null);
		T.withCol("cld_agent", oDec.k("cld_agent"), 1, "150", new DecodeAgent	(oC.getLt("DATI_agenti")), null);
		T.withCol("cld_caller", oDec.k("cld_caller"), 2, "150", DataColumn.as(Cell.Contents.TEXT), null);		
		T.withCol("cld_uid", oDec.k("cld_uid"), 3, "150", DataColumn.as(Cell.Contents.TEXT), null);		
		// Columns 4 to 7 are shown as date-times and columns 8 to 12 as h:m:s durations.
		T.withCol("cld_enter", oDec.k("cld_enter"), 4, "150", DataColumn.as(Cell.Contents.DATE_TIME), null);		
		T.withCol("cld_ivr", oDec.k("cld_ivr"), 5, "150", DataColumn.as(Cell.Contents.DATE_TIME), null);		
		T.withCol("cld_connect", oDec.k("cld_connect"), 6, "150", DataColumn.as(Cell.Contents.DATE_TIME), null);		
		T.withCol("cld_end", oDec.k("cld_end"), 7, "150", DataColumn.as(Cell.Contents.DATE_TIME), null);
		
		T.withCol("cld_ivr_dur", oDec.k("cld_ivr_dur"), 8, "150", DataColumn.as(Cell.Contents.HMS_DURATION), null);
		T.withCol("cld_wait", oDec.k("cld_wait"), 9, "150", DataColumn.as(Cell.Contents.HMS_DURATION), null);
		T.withCol("cld_talk", oDec.k("cld_talk"), 10, "150", DataColumn.as(Cell.Contents.HMS_DURATION), null);
		T.withCol("cld_tot_dur", oDec.k("cld_tot_dur"), 11, "150", DataColumn.as(Cell.Contents.HMS_DURATION), null);
		T.withCol("cld_idle", oDec.k("cld_idle"), 12, "150", DataColumn.as(Cell.Contents.HMS_DURATION), null);


		// Link to decoders
		T.setDecoder(oDec);
		
		// Done
		return T;
	}
	
	/**
	 * Computes the button to add calls to the "export job" list
	 */
	private SmartTable computeBtnExportCalls() 
	{
		// Returns a free-form HTML table; its content depends on the BATCH_ADD key.
		initDetails();
		// Built with null content; if BATCH_ADD is absent, the table is returned without setHTML
		// ever being called.
		FreeFormHtml_SmartTable T = new FreeFormHtml_SmartTable("btnExpcalls", null);
		
		// The form is produced only when oU has a BATCH_ADD key.
		if ( oU.hasKey("BATCH_ADD") ) {
			HtmlGenerator h = new HtmlGenerator(oC, oDec);
			StringBuffer out = new StringBuffer();
			
			// Each row of DATI_export_jobs becomes a combo option, built from columns 0 and 1.
			LTable ltJobs = oC.getLt("DATI_export_jobs");	
			// With zero jobs, a plain message replaces the combo and the Save button.
			if ( ltJobs.numRows() > 0 ) {
			
				out
					.append("<table>")
					.append("<tr><td>")
						.append("Add calls to the following job:")
					.append("</td><td>")
						.append(h.combo("CODA_add_to_export_job", true, "width: 200px", ltJobs, 0, 1, ""))
					.append("</td><td>")
						.append(h.button("Save", true, "", "qm_3p_addcalls", "t"))
					.append("</td></tr>")
					.append("</table>");
			}
			else
				out.append("No available export jobs defined.");
			
			// Sets the generated HTML as the table's only content.
			T.setHTML(out.toString());
		}
		
		// Done
		return T;
	}
	
	/**
	 * Each of the three wrappers runs initDetails first, because computeAFP_layout reads the
	 * inherited stWebHere and does not initialize anything itself.
	 */
	private SmartTable computeAFP_OK() {
		initDetails();
		// All three wrappers pass an empty recipe and differ only in name and popup value.
		return computeAFP_layout("afp_OK", "popupOK", "");
	}
	
	private SmartTable computeAFP_KO() {
		initDetails();
		return computeAFP_layout("afp_KO", "popupKO", "");
	}
	
	private SmartTable computeAFP_IVR() {
		initDetails();
		return computeAFP_layout("afp_IVR", "popupIVR", "");
	}
	

	/**
	 * Emits an empty div and a script that, once the page is ready, creates an AjaxFilteredPopup,
	 * sets webHere, popup, recipe and divId, then calls setupPage.
	 */
	private SmartTable computeAFP_layout(String sName, String sPopup, String sRecipe) {
		// The div id is the prefix plus sName; for example, "afp_OK" gives "afpdiv_afp_OK".
		String divId = "afpdiv_" + sName;
		// The script variable name repeats the prefix, so "afp_OK" gives the variable
		// "afp_afp_OK".
		String p     = "afp_" + sName;
		StringBuilder out = new StringBuilder();

		// The values are written directly inside double-quoted JavaScript strings; the four fields
		// are set before setupPage, in the order shown.
		out
			.append("<div id=\"").append(divId).append("\"").append("  ")
				.append("></div>\n")
			.append("<script>").append(" $(function() { ")
				.append(p).append(" = new AjaxFilteredPopup; ")
				.append(p).append(".webHere = \"").append(stWebHere).append("\"; ")
				.append(p).append(".popup   = \"").append(sPopup).append("\"; ")
				.append(p).append(".recipe  = \"").append(sRecipe).append("\"; ")
				.append(p).append(".divId   = \"").append(divId).append("\"; ")
				.append(p).append(".setupPage(); ")
				.append("}); ")
			.append("</script>\n\n");

		// Done
		return FreeFormHtml_SmartTable.build("st_" + divId, out.toString());
	}
	
	/**
	 * This computes the session list for pauses.
	 * It creates an LTable and feeds it to a SmartTable.
	 */
	private SmartTable computeAgentPauses() {
		// Builds the pause table by first flattening the Pauses objects of each agent session into
		// rows.
		initDetails();
		// The rows come from cmpPauseSessions, not from an inherited table.
		LTable ltLink = cmpPauseSessions();
		T = new SmartTable("T_pauses", ltLink);
		T.setDecoder(oDec);
		
		// The pause-code table is read once here and shared by the three pause decorators below.
		LTable ltCodes = oC.getLt("DATI_pause_codes");

		T.addSortableColumn(oDec.k("cld_agent"),      	 0, "150", new agentiDecor(oC.getLt("DATI_agenti")), "T");
		T.addSortableColumn(oDec.k("cld_ext"),  	 1, "100", "T");
		// Column 3 is shown four times: as the raw code, as its name, as the type decorated with 3
		// and 2, and as the billable decoding.
		T.addSortableColumn(oDec.k("cld_pause_code"),    	 3, "100", "T");
		T.addSortableColumn(oDec.k("cld_pause_name"),    	 3, "100", new pauseCodeNameDecor(ltCodes), "T");
		T.addSortableColumn(oDec.k("cld_pause_type"),    	 3, "50", new pausePayableBillableDecor(ltCodes, 3, 2), "T");
		T.addSortableColumn(oDec.k("cld_billable"),    	 3, "100", new pauseCodeBillableDecor(ltCodes, oDec), "T");
		// Columns 4 and 5 hold start and end timestamps and column 6 the duration in seconds;
		// column 2, the source row index, is not shown.
		T.addSortableColumn(oDec.k("cld_start_hour"),     	 4, "100", new timestampUnixDecor(), "Ds");
		T.addSortableColumn(oDec.k("cld_end_hour"),         5, "100", new timestampUnixDecor(), "Ds");
		T.addSortableColumn(oDec.k("cld_duration"),   	     6, "100", new secondDecor(), "Nt");
		
		return T;
	}
	
	/**
	 * Creates a list of the pause sessions found in the agent list.
	 * This list is displayed by computeAgentPauses().
	 */
	private LTable cmpPauseSessions() {
		// Fills a new table row by row; with no agent sessions or no pauses it is returned empty.
		LTable ltLink = new LTable();
		
		// One pass over the inherited ltAgenti, in its row order.
		for (int i=0; i < this.ltAgenti.numRows(); i++) {
			String  sAgent  = ltAgenti.getS(i, 0);
			String  sExt    = ltAgenti.getS(i, 4);
			// Column 9 must hold a Pauses object or null; any other type throws ClassCastException
			// at this cast.
			Pauses  pPauses = (Pauses) ltAgenti.getObject(i, 9);
			
			// Sessions without pauses add no rows.
			if (pPauses != null) {
				List lPauses = pPauses.getPauseList();
				for (int x=0; x< lPauses.size(); x++) {
					// Each list element is cast to AgentPause, because the list type is not
					// parameterized.
					AgentPause   pDett        = (AgentPause) lPauses.get(x);
					String       sPauseCode   = pDett.getPauseCode();
					// A null pause code is shown as "-" so that the pause decorators receive a
					// string.
					if (sPauseCode == null)
						sPauseCode = "-";
					
					// Taking numRows as the next index appends the row at the end. For example,
					// agent rows 0 and 2 with two pauses and one pause, and row 1 with none, give
					// three rows whose column 2 holds 0, 0 and 2.
					int ll = ltLink.numRows();
					ltLink.putS(ll, 0, sAgent			    );
					ltLink.putS(ll, 1, sExt    			    );
					// Column 2 keeps the source row index i in ltAgenti.
					ltLink.putI(ll, 2, i        		    );
					ltLink.putS(ll, 3, sPauseCode           );
					ltLink.putI(ll, 4, pDett.getTstStart()  );
					ltLink.putI(ll, 5, pDett.getTstEnd()    );
					ltLink.putI(ll, 6, pDett.getDuration()  );
				}
			}
		}

		// Columns are agent, extension, source row, pause code, start, end and duration, the
		// layout that computeAgentPauses relies on.
		return ltLink;
	}
}
