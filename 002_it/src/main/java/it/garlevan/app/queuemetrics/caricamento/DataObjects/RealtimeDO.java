/*
 * Builds the table layouts for the realtime monitoring screens. dispatch maps a view key to one
 * builder. Each builder reads a prepared LTable from oC, wraps it in a SmartTable kept in the
 * inherited field T, sets the oDec decoder and adds columns that bind a source column index to a
 * label key and a decorator. Most builders first call initRT, which loads queue parameters, call
 * tags, skills, feature codes and derived queue maps once per instance and reuses them on later
 * calls. realtimeLiveServerStats, rtAgentsRaw and rtCallsRaw skip initRT and read only oC and
 * oDec.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.logCodeLib;
import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.smartTableDecorators.CallTagDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.FloatDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.JsonPauseListDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.RealtimeCallsInfoDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.StyledBlockDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.AgentMultipleStatusInfo;
import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.RealtimeToReportDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.agentActionsDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.agentAttemptsDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.agentQueueNamesDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.agentStatusDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.agentiDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.alarmDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.answerDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.avgSecDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.callActionsDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.diffSecDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.iconsDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.inOutBoundDecorRealtime;
import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.mohAgentDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.mohCallDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.oraShortDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.oraTimestampDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.pauseDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.queueNamesDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.terminalDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.redSecondDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.rightAlignNumberDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.secondDecor;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.SmartTable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class RealtimeDO extends BasicDO {
	public static final String THIS_DO = "RealTimeDO";

	// RT METRICS
	public static final String REALTIME_REPORT_HEADER = "RTReportHeader";
	/**
	 * These constants are the values of who that dispatch accepts; the wall keys below reuse the
	 * same two builders with another label prefix.
	 */
	public static final String RIASSUNTO_REALTIME = "RTRiassunto";
	public static final String CALLS_BEING_PROC = "RTCallsBeingProc";
	public static final String AGENTS_LOGGED_IN = "RTAgentsLoggedIn";

	// WALL
	public static final String WALL_RIASSUNTO_REALTIME = "WallRiassunto";
	public static final String WALL_CALLS_BEING_PROC = "WallCallsBeingProc";

	// VISITOR MODE
	public static final String VISITOR_CALLS_PROCESSED = "VisitorCallsProc";
	public static final String VISITOR_TODAYS_OK = "VisitorTodaysOk";
	public static final String VISITOR_TODAYS_KO = "VisitorTodaysKo";

	// REALTIME VIEWERS
	public static final String RT_LIVE_QUEUES = "RtLiveQueues";
	public static final String RT_LIVE_CALLS = "RtLiveCalls";
	public static final String RT_LIVE_AGENTS = "RtLiveAgents";
	public static final String RT_LIVE_STATUS = "RtLIveStatus";

	// REALTIME BASICS
	public static final String RT_RAW_AGENTS = "RtAgentsRaw";
	public static final String RT_RAW_CALLS = "RtCallsRaw";

	// REALTIME AGGREGATED
	public static final String RT_AGG_BYQUEUE_VIEW = "RtAggrByQueueView";
	public static final String RT_AGG_BYTAG_VIEW = "RtAggrByTagView";
	public static final String AGENT_AND_OUTCOME_VIEW = "AgentAndOutcomeView";



	/**
	 * Picks the builder by exact, case-sensitive match on who; token is not read here. The
	 * standard and wall variants of the summary and calls views share one builder each and differ
	 * only in the prefix used to look up labels, so WallRiassunto asks oDec for rt_wall_n_agents
	 * where RTRiassunto asks for rt_n_agents. Any other key throws a TechException naming it, and
	 * a null who throws NullPointerException on the first equals.
	 */
	@Override
	public SmartTable dispatch(String who, String token) throws TechException {

		if (who.equals(REALTIME_REPORT_HEADER)) {
			return computeRealtimeReportHeader();
		}
		else if (who.equals(RIASSUNTO_REALTIME)) {
			return computeRiassuntoRealtime("rt_");
		}
		else if (who.equals(CALLS_BEING_PROC)) {
			return computeCallsBeingProcd("rt_");
		}
		else if (who.equals(AGENTS_LOGGED_IN)) {
			return computeAgentsLoggedIn();
		}

		// WALL
		else if (who.equals(WALL_RIASSUNTO_REALTIME)) {
			return computeRiassuntoRealtime("rt_wall_");
		}
		else if (who.equals(WALL_CALLS_BEING_PROC)) {
			return computeCallsBeingProcd("rt_wall_");
		}

		// SHARED APP
		else if (who.equals(VISITOR_CALLS_PROCESSED)) {
			return computeVisitorsCallsProcessed();
		}
		else if (who.equals(VISITOR_TODAYS_OK)) {
			return computeVisitorsTodaysOk();
		}
		else if (who.equals(VISITOR_TODAYS_KO)) {
			return computeVisitorsTodaysKo();
		}
		else if (who.equals(RT_LIVE_QUEUES)) {
			return realtimeLiveQueues();
		}
		else if (who.equals(RT_LIVE_CALLS)) {
			return realtimeLiveCalls();
		}
		else if (who.equals(RT_LIVE_AGENTS)) {
			return realtimeLiveAgents();
		}
		else if (who.equals(RT_LIVE_STATUS)) {
			return realtimeLiveServerStats();
		}
		else if (who.equals(RT_RAW_AGENTS)) {
			return rtAgentsRaw();
		}
		else if (who.equals(RT_RAW_CALLS)) {
			return rtCallsRaw();
		}
		else if (who.equals(RT_AGG_BYQUEUE_VIEW)) {
			return rtAggregatedByQueue();
		}
		else if (who.equals(RT_AGG_BYTAG_VIEW)) {
			return rtAggregatedByTag();
		}
		else if (who.equals(AGENT_AND_OUTCOME_VIEW)) {
			return rtAgentAndOutcomeView();
		}
		else {
			throw new TechException("Class RealTimeDO: unknown graph '" + who + "'");
		}
	}

	/**
	 * Set by initRT to "T" when REALTIME_liveClockEnabled equals "true" ignoring case, otherwise
	 * "F"; handed to the diffSecDecor and answerDecor columns of the call views.
	 */
	String stControlSysClock = "";
	/**
	 * Queue parameter table loaded by initRT and null until then. The views read their alarm
	 * thresholds from its row 0, and the two queue-map builders scan all of its rows.
	 */
	LTitledTable ltParametriCoda = null;
	/**
	 * Replaced in initRT by whether DATI_waitAlarmOnLiveCalls is defined in oC; decides whether
	 * the waiting column of the live calls view applies its wait-time alarm.
	 */
	boolean boWaitAlarmOnLiveCalls = true;
	
	// In QM subqueueMode we may want to select only some of them to show
	ArrayList arCodeAtomicheDaMostrare = null;
	// Process the map with parent queues
	HashMap subQueuesParent = new HashMap();
	// Slow, but once we calc queue sets we keep them
	Map<String, Set<String>> codeAttesePerAgente = null;
	
	// Recycle static data
	LTable ltDatiCallTags = null;
	LTable ltDatiSkills = null;
	/**
	 * Starts as an empty table so it is never null; initRT replaces it with DATI_call_features for
	 * the call info column.
	 */
	LTable ltDecodeFeatureCodes = new LTable();
	
	/**
	 * Guards the once-only part of initRT. It is set at the end of initRT, so if loading throws
	 * before that point the flag stays false and the next call tries again.
	 */
	boolean boInitRT = false;
	
	/**
	 * Maps each atomic queue name that contains a dot to the text before its first dot, for
	 * example "sales.north" to "sales"; names without a dot get no entry, and a name starting with
	 * a dot maps to the empty string. Rows whose composizione_coda contains "|" are queue sets and
	 * are skipped, and the TreeSet collapses names repeated across rows. When
	 * CODA_subqueueModeEnabled is 0 the map is empty. Reads ltParametriCoda, so initRT loads that
	 * table before calling this.
	 */
	private HashMap calculateSubQueuesParent() {
		HashMap ret = new HashMap();
		
		if (oC.getI("CODA_subqueueModeEnabled") == 0) {
			return ret;
		}
		
		// Calc queue names
		TreeSet s = new TreeSet();
		for (int i = 0; i < ltParametriCoda.numRows(); i++) {
			String qCur = ltParametriCoda.getS(i,"composizione_coda");
			if (qCur.indexOf("|") == -1) {
				s.add(qCur);
			}
		}
		Iterator iter = s.iterator();
		while(iter.hasNext()) {
			String q = (String)iter.next();
			int ifrom = q.indexOf(".");
			if (ifrom != -1 && ifrom != q.length()) {
				String subq = q.substring(0,ifrom);
				ret.put(q, subq);
			}
		}
		
		return ret;
	}
	
	/**
	 * Inverts the queue table into a map from agent to the set of queues that list it as a member
	 * or in either spill-off list, using only rows that are single queues (no "|" in the name).
	 * For example, rows q1 with members A|B and q2 with members B give A→{q1} and B→{q1,q2}. The
	 * HashSet drops an agent listed twice for one queue.
	 */
	private Map<String, Set<String>> caricaCodeAttesePerAgente(LTitledTable paramQueue) {
		Map<String, Set<String>> ret = new HashMap<String, Set<String>>();
		
		for (int i = 0; i < paramQueue.numRows(); i++) {
			String qName = paramQueue.getS(i, "composizione_coda");
			// The three lists are joined with "|" so a single split covers all of them; how empty
			// lists split depends on U.split.
			String agentList = paramQueue.getS(i, "agenti_membri") + "|" +
			 				paramQueue.getS(i, "agenti_spilloff_1") + "|" + 
			 				paramQueue.getS(i, "agenti_spilloff_2");
			
			if (!qName.contains("|")) { // it is a queue, not queue set
				for (String agt : (ArrayList<String>) (ArrayList) U.split(agentList, "|")) {
					if (!ret.containsKey(agt)) {
						ret.put(agt, new HashSet<String>());
					}
					ret.get(agt).add(qName);
				}
			}
		}
		
		return ret;
	}
	

	/**
	 * Realtime Report header
	 * 
	 * @return
	 */
	private SmartTable computeRealtimeReportHeader() {
		// Two-column header over REALTIME_reportHeader: column 0 holds the filter name and column
		// 1 its value, drawn with the ellipsis style and showTitle enabled.
		initRT();
		
		// The header
		LTable ltReportHeader = oC.getLt("REALTIME_reportHeader");
		
		T = new SmartTable("RTREPORTHEADER", ltReportHeader);
		
		T.setDecoder(oDec);
		
		T.addColumn(oDec.k("rt_hdrFilterName"), 0, "100");
		T.addColumn(oDec.k("rt_hdrFilterValue"), 1, "100",
				new StyledBlockDecor("rt_hdr_ellipsiscell").showTitle(true));

		return T;
	}
	
	
	/**
	 * Control riassunto realtime (Agent summary data)
	 * 
	 * @param prefisso
	 * @return
	 * @throws TechException
	 */
	private SmartTable computeRiassuntoRealtime(String prefisso)
			throws TechException {
		// initRT must run first so that ltParametriCoda, arCodeAtomicheDaMostrare and
		// subQueuesParent are filled before they are passed to the summary builder.
		initRT();
		
		// The callbackAgents
		LTable ltCallbackAgents = oC.getLt("REALTIME_callbackAgents");

		// logCodeLib builds the summary rows from live calls, logged-in agents and queue
		// parameters, given the subqueue list to show and the subqueue parent map; the
		// rt_all_selected label is passed in as well.
		LTable ret = logCodeLib
				.tabRiassuntivaRealtime(
						oC.getLt("REALTIME_calls"), 
						ltCallbackAgents,
						ltParametriCoda, 
						true, 
						oDec.k("rt_all_selected"),
						arCodeAtomicheDaMostrare, 
						subQueuesParent);

		T = new SmartTable("STRIASS",ret);

		// Setto il decoder
		T.setDecoder(oDec);

		// Column 0, the queue, feeds both the direction icon and the queue name; prefisso selects
		// the rt_ or rt_wall_ label set.
		T.addSortableColumn(oDec.k(prefisso + "nbsp"), 0, "20",
				new inOutBoundDecorRealtime(ltParametriCoda), "H");
		T.addSortableColumn(oDec.k(prefisso + "queue_nbsp"), 0, "100",
				new queueNamesDecor(oC.getLt("DATI_code"), oC.getS("CODA_input"), oC.getS("CODA_queuesIn"),
							ltDatiCallTags, ltDatiSkills), "T");
		T.addSortableColumn(oDec.k(prefisso + "n_agents"), 1, "100",
				new rightAlignNumberDecor(), "Nt");
		// Every threshold pair comes from row 0 of the queue parameters (the _y and _r values), so
		// all summary rows are measured against the same limits.
		T.addSortableColumn(
				oDec.k(prefisso + "ready_agents"),
				2,
				"100",
				new alarmDecor(ltParametriCoda.getS(0, "sl_ag_wait_y"),
						ltParametriCoda.getS(0, "sl_ag_wait_r")), "Nt");
		T.addSortableColumn(oDec.k(prefisso + "on_pause"), 3,
				"100",
				new alarmDecor(ltParametriCoda.getS(0, "sl_ag_pause_y"),
						ltParametriCoda.getS(0, "sl_ag_pause_r")), "Nt");

		// Columns 10 and 9 get alarmDecor with empty thresholds.
		T.addSortableColumn(oDec.k(prefisso + "unk"), 10, "50",
				new alarmDecor("", ""), "Nt");
		T.addSortableColumn(
				oDec.k(prefisso + "bsy"), 9, "50", 
				new alarmDecor("",""), "Nt");
		
		T.addSortableColumn(
				oDec.k(prefisso + "n_calls_waiting"),
				4,
				"150",
				new alarmDecor(ltParametriCoda.getS(0, "sl_calls_y"),
						ltParametriCoda.getS(0, "sl_calls_r")), "Nt");
		// Inbound and outbound counts share the sl_ag_calls threshold pair.
		T.addSortableColumn(
				oDec.k(prefisso + "on_phone_inbound"),
				5,
				"150",
				new alarmDecor(ltParametriCoda.getS(0, "sl_ag_calls_y"),
						ltParametriCoda.getS(0, "sl_ag_calls_r")), "Nt");
		T.addSortableColumn(
				oDec.k(prefisso + "on_phone_outbound"),
				6,
				"150",
				new alarmDecor(ltParametriCoda.getS(0, "sl_ag_calls_y"),
						ltParametriCoda.getS(0, "sl_ag_calls_r")), "Nt");

		T.withTableClass("qm-table Q-table Q-table-divider qm-table-striped L-width-100");

		return T;
	}

	/**
	 * Calls being processed
	 * 
	 * @param prefisso
	 * @return
	 */
	private SmartTable computeCallsBeingProcd(String prefisso) {
		// The actions decorator is built before the table and used for the last column, on column
		// 5.
		initRT();
		
		callActionsDecor ad = new callActionsDecor().init(lProps, oU, oC, ltParametriCoda);

		// The realtime calls
		LTable ltRealtimeCalls = oC.getLt("REALTIME_calls");

		// Column indexes refer to REALTIME_calls rows, the layout that rtCallsRaw labels: 0 queue,
		// 2 entered, 3 answered, 5 agent, 6 caller, 12 server.
		T = new SmartTable("CALLS", ltRealtimeCalls);
		T.setDecoder(oDec);

		T.addSortableColumn(oDec.k(prefisso + "nbsp"), 0, "20",
				new inOutBoundDecorRealtime(ltParametriCoda), "H");
		T.addSortableColumn(oDec.k(prefisso + "queue_nbsp"), 0,
				"100", new queueNamesDecor(oC.getLt("DATI_code"), oC.getS("CODA_input"), oC.getS("CODA_queuesIn"), 
										ltDatiCallTags, ltDatiSkills), "T");
		T.addSortableColumn(oDec.k(prefisso + "caller_nbsp"), 6,
				"200", "T");
		T.addSortableColumn(oDec.k(prefisso + "entered_nbsp"), 2,
				"100", new oraShortDecor(), "T");
		// The IVR column reads column 2 together with column 23 (RT_tstStart in rtCallsRaw), with
		// no thresholds and the alarm off.
		T.addSortableColumn(oDec.k(prefisso + "ivr"), 2,
				"50", new diffSecDecor(stControlSysClock, "", "", false, 23), "T");
		// Waiting and talk time both read column 3; the wait-time alarm applies only when
		// boWaitAlarmOnLiveCalls is true.
		T.addSortableColumn(
				oDec.k(prefisso + "waiting_nbsp"),
				3,
				"100",
				new diffSecDecor(stControlSysClock, ltParametriCoda
						.getS(0, "sl_waittime_y"), ltParametriCoda.getS(0,
						"sl_waittime_r"), boWaitAlarmOnLiveCalls, 2), "T");
		T.addSortableColumn(oDec.k(prefisso + "duration_nbsp"), 3,
				"100", new answerDecor(stControlSysClock, ltParametriCoda
						.getS(0, "sl_talktime_y"), ltParametriCoda.getS(0,
						"sl_talktime_r")), "T");
		
		// agentAttemptsDecor reads columns 14, 9, 13 and 15, which rtCallsRaw labels RT_haveAtt,
		// RT_attempts, RT_lastAtt and RT_attAA.
		T.addSortableColumn(oDec.k(prefisso + "agent_nbsp"), 5,
				"200", new agentAttemptsDecor(oC.getLt("DATI_agenti"), 14, 9, 13, 15), "T");
		// mohCallDecor reads columns 18 and 19, labelled RT_mohDur and RT_mohSince in rtCallsRaw.
		T.addSortableColumn(oDec.k(prefisso + "moh"), 17,"80", new mohCallDecor(18,19), "T");
		// Column 30 is decoded against the call feature table that initRT loaded into
		// ltDecodeFeatureCodes.
		T.addSortableColumn(oDec.k("cld_info"), 30,"100", new RealtimeCallsInfoDecor(ltDecodeFeatureCodes, oDec), "T");
		
		T.addSortableColumn(oDec.k("cld_server"), 12,
				"50", "T");
		T.addSortableColumn(oDec.k(prefisso + "nbsp"), 5, "50", ad, "T");
		
		T.withTableClass("qm-table Q-table Q-table-divider qm-table-striped L-width-100");

		return T;
	}

	/**
	 * Agents Logged In
	 * 
	 * @return
	 */
	private SmartTable computeAgentsLoggedIn() {
		initRT();

		// The status and hold-music decorators look agents up in REALTIME_calls, while the rows
		// themselves come from REALTIME_callbackAgents_extended.
		agentStatusDecor asd = new agentStatusDecor(oC.getLt("REALTIME_calls"));
		
		// codeAttesePerAgente is null unless realtime.show_incorrect_queue_sets is set, so in that
		// case the decorator receives null.
		agentQueueNamesDecor qad = new agentQueueNamesDecor(
				oC.getLt("DATI_code"), 
				"<img src='" + stWebHere + "/img/icons_silk/database.png' width=16 height=16>",
				codeAttesePerAgente,
				"rt_agentQueueNamesDecor_loggedin", 
				1
		);

		// The callbackAgents
		LTable ltCallbackAgents = oC.getLt("REALTIME_callbackAgents_extended");

		// Column indexes follow the layout rtAgentsRaw labels: 0 queue, 1 agent, 2 logon, 3
		// extension, 6 pause timestamp, 11 server, 13 to 18 last call data, 21 in-current-status
		// timestamp.
		T = new SmartTable("x", ltCallbackAgents);
		T.setDecoder(oDec);

		T.addSortableColumn(oDec.k("rt_nbsp"), 1, "20", asd, "T");
		// Column 21 goes through secondDecor with tillNow, and zero values are shown as "-".
		T.addSortableColumn(oDec.k("rt_since"), 21, "50", new secondDecor().tillNow().markZeroValuesWith("-"), "T");
		
		T.addSortableColumn(oDec.k("rt_nbsp"), 1, "20", new mohAgentDecor(oC.getLt("REALTIME_calls"), 19), "T");
		T.addSortableColumn(oDec.k("rt_agent_nbsp"), 1, "200", new agentiDecor(oC.getLt("DATI_agenti")), "T");
		
		T.addSortableColumn(oDec.k("rt_last_logon_nbsp"), 2, "100",
			 new oraTimestampDecor(), "T");
		T.addSortableColumn(oDec.k("rt_visitor_queues"), 0, "100", qad, "T");
		T.addSortableColumn(oDec.k("rt_extension_nbsp"), 3, "100", "T");
		
		// ABSOLUTE OR RELATIVE PAUSE CODES
		T.addSortableColumn(
				oDec.k("rt_on_pause_nbsp"), 
				6, 
				"150",
				new pauseDecor(oC.getLt("DATI_pause_codes"), oC.defined("CODA_rt_absolutePauses")),
				"T"
		);
		// The pause column above passes pauseDecor whether CODA_rt_absolutePauses is defined.
		// Column 7, which rtAgentsRaw does not label, is added here only when
		// realtime.relativePauseTimes is true; the default is false.
		if (lProps.getB("realtime.relativePauseTimes", false)) {
			T.addSortableColumn(
					oDec.k("rt_paused_for"), 
					7,
					"50",
					new redSecondDecor().tillNow().markZeroValuesWith("-"),
					"T"
			);
		}
		
		// Column 11 is the server id.
		T.addSortableColumn(oDec.k("cld_server"), 11, "50", "T");
		
		// QUEUE NAMES
		T.addSortableColumn(oDec.k("rt_onqueue"),13,
				"100",new queueNamesDecor(oC.getLt("DATI_code"), oC.getS("CODA_input"), oC.getS("CODA_queuesIn"), 
										ltDatiCallTags, ltDatiSkills), "T");
		// LAST FINISHED CALL
		T.addSortableColumn(oDec.k("rt_lstcall_caller"), 14, "50", "T");
		T.addSortableColumn(oDec.k("rt_lastcall"), 15,"50", new oraShortDecor(), "T");
		T.addSortableColumn(oDec.k("lstcall_ivr"), 18,"50", new secondDecor().markZeroValuesWith("-"), "T");
		T.addSortableColumn(oDec.k("lstcall_waitlen"), 16, "50", new secondDecor().markZeroValuesWith("-"), "T");
		T.addSortableColumn(oDec.k("lstcall_calllen"), 17, "50", new secondDecor().markZeroValuesWith("-"), "T");

		// Decoro l'azioni che posso fare
		agentActionsDecor aDec = new agentActionsDecor().
											init(lProps, oU, oC.getLt("DATI_agenti"), 3, 0, 11);

		// agentActionsDecor was initialised with columns 3, 0 and 11: extension, queue and server.
		T.addSortableColumn(oDec.k("rt_nbsp"), 1, "30", aDec, "T");

		// Link al report filtrato
		if (oU.hasKey("QUEUE_AN") && oU.hasKey("AGREP")) {
			// Added only for users who hold both QUEUE_AN and AGREP. The link checks column 15,
			// the last call timestamp, against the empty string, takes the queue list from column
			// 13 and the agent filter from column 1, and copies the period and the other filters
			// from oC.
			T.addSortableColumn(oDec.k("rt_nbsp"), -1,"50", new RealtimeToReportDecor(new HtmlGeneratorEx(oC, oDec))
							.addQueueListInfo(oC.getLt("DATI_code"), 13, oC.getS("CODA_input"))
							.enableCheckByColumnValue(15, "")
							.filterByColumn("CODA_F_agenteFiltro", 1)
							.filterByValue("CODA_input", oC.getS("CODA_input"))
							.filterByValue("CODA_dtInizio", oC.getS("REALTIME_dateFrom"))
							.filterByValue("CODA_dtFine", oC.getS("REALTIME_dateTo"))
							.filterByValue("CODA_qmreport",  oC.getS("CODA_qmreport"))
							.filterByValue("CODA_F_supervision", oC.getS("CODA_F_supervision"))
							.filterByValue("CODA_F_idLocation", oC.getS("REALTIME_F_idLocation"))
							.filterByValue("CODA_F_idAgentGroup", oC.getS("CODA_F_idAgentGroup")), 
							"T");
		}

		T.withTableClass("qm-table Q-table Q-table-divider qm-table-striped L-width-100");

		// Update the realtime timestamp in DO... to register its age.
		Calendar cNow = Calendar.getInstance();
		// Epoch milliseconds at build time are stored under REALTIME_NOW in oC, so later readers
		// of oC see when the agent view was last produced; no other builder here writes this key.
		String stNow = cNow.getTimeInMillis() + "";
		oC.putS("REALTIME_NOW", stNow);		
		
		return T;
	}

	/**
	 * Calls taken/taking
	 * 
	 * @return
	 */
	private SmartTable computeVisitorsCallsProcessed() {
		initRT();

		// Rows are REALTIME_calls passed through logCodeLib.filtraChiamateNonInCorso, and the
		// column indexes used (0, 3, 5, 6) match those computeCallsBeingProcd reads from the
		// unfiltered table.
		T = new SmartTable("x", logCodeLib.filtraChiamateNonInCorso(oC
				.getLt("REALTIME_calls")));

		// Setto il decoder
		T.setDecoder(oDec);


		T.addSortableColumn(oDec.k("rt_visitor_nbsp"), 0, "20", new inOutBoundDecorRealtime(ltParametriCoda), "T");
		T.addSortableColumn(oDec.k("rt_visitor_queue_nbsp"), 0,
				"100", new queueNamesDecor(oC.getLt("DATI_code"), oC.getS("CODA_input"), oC.getS("CODA_queuesIn"), 
													ltDatiCallTags, ltDatiSkills), "T");
		T.addSortableColumn(oDec.k("rt_visitor_caller_id_nbsp"), 6, "120", "T");
		// Unlike the operator view, waiting time here has no thresholds, but the alarm flag is
		// fixed to true.
		T.addSortableColumn(
				oDec.k("rt_visitor_waiting_nbsp"),
				3,
				"100",
				new diffSecDecor(stControlSysClock, "", "", true, 2), "T");
		T.addSortableColumn(oDec.k("rt_visitor_duration_nbsp"), 3, "70",
				new answerDecor(stControlSysClock, "", ""), "T");

		T.addSortableColumn(oDec.k("rt_visitor_agent_nbsp"), 5, "150",
				new agentiDecor(oC.getLt("DATI_agenti")), "T");
		T.addSortableColumn(oDec.k("rt_visitor_ext_nbsp"), 5, "50",
				new terminalDecor(oC.getLt("DATI_agenti")), "T");
		// Column 5, the agent, drives the name, extension and icons. iconsDecor takes its
		// monitoring flags from the user keys MON_VNC, MON_AUDIO and MON_IM.
		T.addSortableColumn(oDec.k("rt_visitor_nbsp"), 5, "50", new iconsDecor(oC.getLt("DATI_agenti"), true,
						oU.hasKey("MON_VNC"),
						oU.hasKey("MON_AUDIO"),
						ltParametriCoda,
						0,
						false, 
						false,
						oU.hasKey("MON_IM")
			), "T");
		return T;
	}

	/**
	 * Calls ogs top counters for successful calls
	 * 
	 * @return
	 */
	private SmartTable computeVisitorsTodaysOk() {
		initRT();

		// Plain non-sortable columns over REALTIME_sintesi_ok: 5 queue, 2 call count, 3 and 4 wait
		// and talk. Each average is given column 2, the same count column shown here.
		T = new SmartTable("x", oC.getLt("REALTIME_sintesi_ok"));
		T.setDecoder(oDec);
		T.addColumn(oDec.k("rt_visitor_queue"), 5, "250");
		T.addColumn(oDec.k("rt_visitor_n_calls"), 2, "100");
		T.addColumn(oDec.k("rt_visitor_avg_wait"), 3, "100",
				new avgSecDecor(2));
		T.addColumn(oDec.k("rt_visitor_avg_talk"), 4, "100",
				new avgSecDecor(2));

		return T;
	}

	/**
	 * Calls ogs top counters for failed calls
	 * 
	 * @return
	 */
	private SmartTable computeVisitorsTodaysKo() {
		initRT();

		// Same layout as the successful-calls table, but without a talk column.
		T = new SmartTable("x", oC.getLt("REALTIME_sintesi_ko"));
		T.setDecoder(oDec);
		T.addColumn(oDec.k("rt_visitor_queue"), 5, "250");
		T.addColumn(oDec.k("rt_visitor_n_calls"), 2, "100");
		T.addColumn(oDec.k("rt_visitor_avg_wait"), 3, "100",
				new avgSecDecor(2));

		return T;
	}

	
	/**
	 * The admin realtime liveobservation status: queues
	 * 
	 * @return
	 */
	private SmartTable realtimeLiveQueues() {
		initRT();

		// The data
		FA.getTitledTable(oC, "REALTIME_datiCode");

		// Rows of MGR_REALTIME_queues: 0 server, 1 queue name, 2 direction, 3 to 8 agent counts by
		// state, 9 length, 10 longest wait in seconds.
		T = new SmartTable("x", oC.getLt("MGR_REALTIME_queues"));

		// Set decoder
		T.setDecoder(oDec);

		T.addSortableColumn(oDec.k("rt_live_server"), 0, "50", "T");
		
		T.addSortableColumn(oDec.k("rt_nbsp"), 2, "10",
				new inOutBoundDecorRealtime(ltParametriCoda), "T");
		T.addSortableColumn(oDec.k("rt_live_queue"), 1, "150",
				new queueNamesDecor(oC.getLt("DATI_code"), oC.getS("CODA_input"), oC.getS("CODA_queuesIn"), 
						ltDatiCallTags, ltDatiSkills), "T");
		T.addSortableColumn(oDec.k("rt_live_total"), 3, "70", "T");
		T.addSortableColumn(oDec.k("rt_live_free"), 4, "70", "T");
		T.addSortableColumn(oDec.k("rt_live_pause"), 5, "70", "T");
		T.addSortableColumn(oDec.k("rt_live_talking"), 6, "70", "T");
		T.addSortableColumn(oDec.k("rt_live_other_queue"), 7, "70", "T");
		T.addSortableColumn(oDec.k("rt_live_logoff"), 8, "70", "T");
		T.addSortableColumn(oDec.k("rt_live_length"), 9, "70", "T");
		T.addSortableColumn(oDec.k("rt_live_max_wait"), 10, "70",
				new secondDecor(), "T");

		return T;
	}
	
	
	/**
	 * The admin realtime liveobservation status: on calls
	 * 
	 * @return
	 */
	private SmartTable realtimeLiveCalls() {
		initRT();
		
		// The data
		FA.getTitledTable(oC, "REALTIME_datiCode");

		// In MGR_REALTIME_calls the queue is column 9 and direction column 6, unlike
		// REALTIME_calls where both come from column 0.
		T = new SmartTable("x", oC.getLt("MGR_REALTIME_calls"));

		// Set decoder
		T.setDecoder(oDec);

		T.addSortableColumn(oDec.k("rt_live_server"), 0, "50", "T");
			
		T.addSortableColumn(oDec.k("rt_nbsp"), 6, "10",
				new inOutBoundDecorRealtime(ltParametriCoda), "T");		
		T.addSortableColumn(oDec.k("rt_live_queue"), 9, "150",
				new queueNamesDecor(oC.getLt("DATI_code"), oC.getS("CODA_input"), oC.getS("CODA_queuesIn"), 
						ltDatiCallTags, ltDatiSkills), "T");
		T.addSortableColumn(oDec.k("rt_live_callerid"), 1, "100", "T");
		T.addSortableColumn(oDec.k("rt_live_wait"), 2, "50",
				new secondDecor(), "T");
		T.addSortableColumn(oDec.k("rt_live_talk"), 3, "50",
				new secondDecor(), "T");
		T.addSortableColumn(oDec.k("rt_live_queue_pos"), 4, "50", "T");
		T.addSortableColumn(oDec.k("rt_live_agent"), 5, "150",
				new agentiDecor(oC.getLt("DATI_agenti")), "T");
		T.addSortableColumn(oDec.k("rt_live_entered"), 7, "100",
				new oraTimestampDecor(), "T");
		T.addSortableColumn(oDec.k("rt_live_status"), 10, "100", "T");

		return T;
	}
	
	
	/**
	 * The admin realtime liveobservation status: Agents
	 * 
	 * @return
	 */
	private SmartTable realtimeLiveAgents() {
		initRT();
		
		// Shows columns 0, 1, 2, 6 and 4 of MGR_REALTIME_agents; columns 3 and 5 are not shown.
		T = new SmartTable("x", oC.getLt("MGR_REALTIME_agents"));

		// Set decoder
		T.setDecoder(oDec);

		T.addSortableColumn(oDec.k("rt_live_server"), 0, "50", "T");
		T.addSortableColumn(oDec.k("rt_live_agent"), 1, "150", new agentiDecor(oC.getLt("DATI_agenti")), "T");
		T.addSortableColumn(oDec.k("rt_live_status"), 2, "50", "T");
		T.addSortableColumn(oDec.k("rt_live_logon"), 6, "50", new oraShortDecor(), "T");
		T.addSortableColumn(oDec.k("rt_live_queues"), 4, "350", "T");
		
		return T;
	}
	
	
	/**
	 * Runs without initRT and only reads MGR_REALTIME_servers through oC, showing server, status
	 * and time in milliseconds.
	 */
	private SmartTable realtimeLiveServerStats() {
		T = new SmartTable("x", oC.getLt("MGR_REALTIME_servers"));
		T.setDecoder(oDec);
		
		T.addColumn(oDec.k("rt_live_server"), 0, "50");
		T.addColumn(oDec.k("rt_live_status"), 1, "70");
		T.addColumn(oDec.k("rt_live_time_ms"), 2, "100");
		
		return T;
	}
	

	/**
	 * Labels are literal strings, not decoder keys, and columns 7, 12 and 19 are not listed. The
	 * indices here are the layout the agent views above read.
	 */
	private SmartTable rtAgentsRaw() {
		String t = "REALTIME_callbackAgents_extended";
		LTable ltData = oC.getLt(t);

		T = new SmartTable("T_callbackAgents", ltData);
		T.setDecoder(oDec);
		
		T.addColumn("ACB_queue", 0, "100"); 
		T.addColumn("ACB_agent", 1, "100");
		T.addColumn("ACB_logon", 2, "100");
		T.addColumn("ACB_extension", 3, "100");
		T.addColumn("ACB_onPause", 4, "100");
		T.addColumn("ACB_curPauseCode", 5, "100");
		T.addColumn("ACB_curPauseTst", 6, "100");
		T.addColumn("ACB_pausetime", 8, "100");
		T.addColumn("ACB_pausesess", 9, "100");
		T.addColumn("ACB_obPauseList", 10, "100", new JsonPauseListDecor());
		T.addColumn("ACB_serverId", 11, "100");
		T.addColumn("ACB_lstCallQueue", 13, "100");
		T.addColumn("ACB_lstCallCaller", 14, "50");
		T.addColumn("ACB_lstCallTst", 15, "50");
		T.addColumn("ACB_lstCallivr", 18, "50");
		T.addColumn("ACB_lstCallWaitLen", 16, "50");
		T.addColumn("ACB_lstCallLen", 17, "50");
		T.addColumn("ACB_freeSincePauOrCallTst", 20, "50");
		T.addColumn("ACB_inCurrStatusSinceTst", 21, "50");
		
		return T;
	}

	private SmartTable rtCallsRaw() {
		String t = "REALTIME_calls";
		LTable ltData = oC.getLt(t);

		// Columns 0 to 24 are listed in order with literal labels; computeCallsBeingProcd reads
		// these same indices, plus column 30.
		T = new SmartTable("T_agents", ltData);
		T.setDecoder(oDec);
		
		T.addColumn("RT_queue", 0, "100");
		T.addColumn("RT_callId", 1, "100");
		T.addColumn("RT_entered", 2, "100");
		T.addColumn("RT_answered", 3, "100");
		T.addColumn("RT_status", 4, "100"); 
		T.addColumn("RT_agent", 5, "100");
		T.addColumn("RT_caller", 6, "100");
		T.addColumn("RT_attm_term", 7, "100");
		T.addColumn("RT_attm_time", 8, "100");
		T.addColumn("RT_attempts", 9, "100");
		T.addColumn("RT_url", 10, "100");
		T.addColumn("RT_stcode", 11, "100");
		T.addColumn("RT_serverId", 12, "100");
		T.addColumn("RT_lastAtt", 13, "100");
		T.addColumn("RT_haveAtt", 14, "100");
		T.addColumn("RT_attAA", 15, "100");
		T.addColumn("RT_bridged", 16, "100"); 
		T.addColumn("RT_mohEvts", 17, "100");
		T.addColumn("RT_mohDur", 18, "100");
		T.addColumn("RT_mohSince", 19, "100");
		T.addColumn("RT_dnis", 20, "100");
		T.addColumn("RT_oPos", 21, "100");
		T.addColumn("RT_ivr", 22, "100");
		T.addColumn("RT_tstStart", 23, "100");
		T.addColumn("RT_ivrTime", 24, "100");
		
		return T;
	}
	
	
	/**
	 * Per-queue aggregates from REALTIME_aggByQueue; column 0 carries the queue for the icon, the
	 * name and the report link.
	 */
	private SmartTable rtAggregatedByQueue() {
		initRT();
		
		// The aggregated calls
		LTable ltAggrByQueue = oC.getLt("REALTIME_aggByQueue");

		// The main table
		T = new SmartTable("RtAggrByQueueView", ltAggrByQueue);
		T.setDecoder(oDec);
		
		// AGGREGATED
		T.addSortableColumn(oDec.k("rt_nbsp"), 0, "20", 
				new inOutBoundDecorRealtime(ltParametriCoda), "T");
		T.addSortableColumn(oDec.k("rt_rep_queue"), 0, "300", 
				new queueNamesDecor(oC.getLt("DATI_code"), oC.getS("CODA_input"), oC.getS("CODA_queuesIn"), 
						ltDatiCallTags, ltDatiSkills), "T");
		T.addSortableColumn(oDec.k("rt_rep_pausetimes"), 10, "50", new secondDecor(), "T");
		T.addSortableColumn(oDec.k("rt_rep_offered"), 19, "50", new rightAlignNumberDecor(), "T");
		T.addSortableColumn(oDec.k("rt_rep_taken"), 17, "50", new rightAlignNumberDecor(), "T");
		T.addSortableColumn(oDec.k("rt_rep_lost_attempts"), 26, "50", new rightAlignNumberDecor(), "T");
		
		// Both averages are given column 17, the taken count shown above, along with their own
		// columns 1 and 2.
		T.addSortableColumn(oDec.k("rt_rep_avgWait"), 1, "50", new avgSecDecor(17), "T");
		T.addSortableColumn(oDec.k("rt_rep_avg_Talk"), 2, "50", new avgSecDecor(17), "T");
		
		T.addSortableColumn(oDec.k("rt_rep_sales"), 11, "50", new rightAlignNumberDecor(), "T");
		T.addSortableColumn(oDec.k("rt_rep_salesph"), 12, "50", new FloatDecor(1), "T");
		
		// CONCERNING QUALITY CONTACTS
		T.addSortableColumn(oDec.k("rt_rep_qcont"), 13, "50", new rightAlignNumberDecor(), "T");
		T.addSortableColumn(oDec.k("rt_rep_qcontph"), 14, "50", new FloatDecor(1), "T");
		
		// CONTACTS
		T.addSortableColumn(oDec.k("rt_rep_cont"), 15, "50", new rightAlignNumberDecor(), "T");
		T.addSortableColumn(oDec.k("rt_rep_contph"), 16, "50", new FloatDecor(1), "T");
		
		// CONVERSIONS
		T.addSortableColumn(oDec.k("rt_rep_conversions"), 21, "50", new FloatDecor(2), "T");
		T.addSortableColumn(oDec.k("rt_rep_qualconversions"), 22, "50", new FloatDecor(2), "T");
		
		// SLA
		T.addSortableColumn(oDec.k("rt_rep_sla"), 27, "50", new FloatDecor(2), "T");
		
		// CALL FEATURES
		T.addSortableColumn(oDec.k("rt_rep_callgoalfeatures"), 23, "50", new rightAlignNumberDecor(), "T");
		T.addSortableColumn(oDec.k("rt_rep_callfeatures"), 24, "50", new rightAlignNumberDecor(), "T");

		// Link al report filtrato
		if (oU.hasKey("QUEUE_AN")) {
			// Needs only QUEUE_AN. The link filters the report by the row's queue in both
			// CODA_F_atomicQueueFilter and CODA_input, and turns on checking by queue.
			T.addSortableColumn(
					oDec.k("rt_nbsp"), 
					-1,
					"50", 
					new RealtimeToReportDecor(new HtmlGeneratorEx(oC, oDec))
							.addQueueListInfo(oC.getLt("DATI_code"), 0, oC.getS("CODA_input"))
							.enableCheckByQueue()
							.filterByColumn("CODA_F_atomicQueueFilter", 0)
							.filterByColumn("CODA_input", 0)
							.filterByValue("CODA_dtInizio", oC.getS("REALTIME_dateFrom"))
							.filterByValue("CODA_dtFine", oC.getS("REALTIME_dateTo"))
							.filterByValue("CODA_qmreport",  oC.getS("CODA_qmreport"))
							.filterByValue("CODA_F_supervision", oC.getS("CODA_F_supervision"))
							.filterByValue("CODA_F_idLocation", oC.getS("REALTIME_F_idLocation"))
							.filterByValue("CODA_F_idAgentGroup", oC.getS("CODA_F_idAgentGroup")), 
					"T");
		}

		T.withTableClass("qm-table Q-table Q-table-divider qm-table-striped L-width-100");
		
		return T;
	}
	
	
	/**
	 * Same metric columns as the queue view but over REALTIME_aggByTag; column 0 is decoded as a
	 * call tag from DATI_call_tags, and there is no SLA column.
	 */
	private SmartTable rtAggregatedByTag() {
		initRT();
		
		// The aggregated calls
		LTable ltAggrByTag = oC.getLt("REALTIME_aggByTag");

		// The main table
		T = new SmartTable("RtAggrByTagView", ltAggrByTag);
		T.setDecoder(oDec);
		
		// AGGREGATED
		T.addSortableColumn(oDec.k("rt_rep_calltag"), 0, "300", 
				new CallTagDecor(oC.getLt("DATI_call_tags")), "T");
		T.addSortableColumn(oDec.k("rt_rep_pausetimes"), 10, "50", new secondDecor(), "T");
		T.addSortableColumn(oDec.k("rt_rep_offered"), 19, "50", new rightAlignNumberDecor(), "T");
		T.addSortableColumn(oDec.k("rt_rep_taken"), 17, "50", new rightAlignNumberDecor(), "T");
		T.addSortableColumn(oDec.k("rt_rep_lost_attempts"), 26, "50", new rightAlignNumberDecor(), "T");
		
		T.addSortableColumn(oDec.k("rt_rep_avgWait"), 1, "50", new avgSecDecor(17), "T");
		T.addSortableColumn(oDec.k("rt_rep_avg_Talk"), 2, "50", new avgSecDecor(17), "T");
		
		T.addSortableColumn(oDec.k("rt_rep_sales"), 11, "50", new rightAlignNumberDecor(), "T");
		T.addSortableColumn(oDec.k("rt_rep_salesph"), 12, "50", new FloatDecor(1), "T");
		
		// CONCERNING QUALITY CONTACTS
		T.addSortableColumn(oDec.k("rt_rep_qcont"), 13, "50", new rightAlignNumberDecor(), "T");
		T.addSortableColumn(oDec.k("rt_rep_qcontph"), 14, "50", new FloatDecor(1), "T");
		
		// CONTACTS
		T.addSortableColumn(oDec.k("rt_rep_cont"), 15, "50", new rightAlignNumberDecor(), "T");
		T.addSortableColumn(oDec.k("rt_rep_contph"), 16, "50", new FloatDecor(1), "T");
		
		// CONVERSIONS
		T.addSortableColumn(oDec.k("rt_rep_conversions"), 21, "50", new FloatDecor(2), "T");
		T.addSortableColumn(oDec.k("rt_rep_qualconversions"), 22, "50", new FloatDecor(2), "T");
		
		// CALL FEATURES
		T.addSortableColumn(oDec.k("rt_rep_callgoalfeatures"), 23, "50", new rightAlignNumberDecor(), "T");
		T.addSortableColumn(oDec.k("rt_rep_callfeatures"), 24, "50", new rightAlignNumberDecor(), "T");

		// Link al report filtrato
		if (oU.hasKey("QUEUE_AN")) {
			// The link filters by the row's call tag in column 0, while CODA_input keeps the
			// current selection from oC.
			T.addSortableColumn(
				oDec.k("rt_nbsp"), 
				-1, 
				"50", 
				new RealtimeToReportDecor(new HtmlGeneratorEx(oC, oDec))
								.filterByColumn("CODA_F_calltags", 0)
								.filterByValue("CODA_input", oC.getS("CODA_input"))
								.filterByValue("CODA_dtInizio", oC.getS("REALTIME_dateFrom"))
								.filterByValue("CODA_dtFine", oC.getS("REALTIME_dateTo"))
								.filterByValue("CODA_qmreport",  oC.getS("CODA_qmreport"))
								.filterByValue("CODA_F_supervision", oC.getS("CODA_F_supervision"))
								.filterByValue("CODA_F_idLocation", oC.getS("REALTIME_F_idLocation"))
								.filterByValue("CODA_F_idAgentGroup", oC.getS("CODA_F_idAgentGroup")),
				"T")
			;
		}
		
		T.withTableClass("qm-table Q-table Q-table-divider qm-table-striped L-width-100");
		
		return T;
	}

	/**
	 * One row per agent from REALTIME_agentandoutcomes. Column 0 holds the agent and drives the
	 * status icon, the name and the multi-status text, with status details read from columns 27 to
	 * 31.
	 */
	private SmartTable rtAgentAndOutcomeView() {
		initRT();
		
		// The aggregated calls
		LTable ltData = oC.getLt("REALTIME_agentandoutcomes");

		// The main table
		T = new SmartTable(AGENT_AND_OUTCOME_VIEW, ltData);
		T.setDecoder(oDec);
		
		T.addSortableColumn(oDec.k("rt_nbsp"), 0, "20", new agentStatusDecor(oC.getLt("REALTIME_calls"), 28, 30), "T");
		T.addSortableColumn(oDec.k("rt_live_agent"), 0, "150", new agentiDecor(oC.getLt("DATI_agenti")), "T");
		T.addSortableColumn(oDec.k("rt_live_status"), 0, "150", 
				new AgentMultipleStatusInfo("rt_lostcalls", 27, 28, 29, 30, 31, oC.getLt("DATI_pause_codes")), "T");
		
		T.addSortableColumn(oDec.k("rt_rep_offered"), 19, "50", new rightAlignNumberDecor(), "T");
		T.addSortableColumn(oDec.k("rt_rep_taken"), 17, "50", new rightAlignNumberDecor(), "T");
		// Lost attempts come from column 32 here, not from column 26 as in the queue and tag
		// views.
		T.addSortableColumn(oDec.k("rt_rep_lost_attempts"), 32, "50", new rightAlignNumberDecor(), "T");
		T.addSortableColumn(oDec.k("rt_rep_Talk"), 2, "50", new secondDecor(), "T");
		T.addSortableColumn(oDec.k("rt_rep_Idle"), 3, "50", new secondDecor(), "T");
		
		T.addSortableColumn(oDec.k("rt_rep_billpause"), 7, "50", new secondDecor(), "T");
		T.addSortableColumn(oDec.k("rt_rep_nobillpause"), 8, "50", new secondDecor(), "T");
		// Column 2 appears twice: total talk seconds above, and here the average computed with
		// column 17.
		T.addSortableColumn(oDec.k("rt_rep_avg_Talk"), 2, "50", new avgSecDecor(17), "T");
		
		T.addSortableColumn(oDec.k("rt_rep_sales"), 11, "50", new rightAlignNumberDecor(), "T");
		T.addSortableColumn(oDec.k("rt_rep_salesph"), 12, "50", new FloatDecor(1), "T");
		
		// CONCERNING QUALITY CONTACTS
		T.addSortableColumn(oDec.k("rt_rep_qcont"), 13, "50", new rightAlignNumberDecor(), "T");
		T.addSortableColumn(oDec.k("rt_rep_qcontph"), 14, "50", new FloatDecor(1), "T");
		
		// CONTACTS
		T.addSortableColumn(oDec.k("rt_rep_cont"), 15, "50", new rightAlignNumberDecor(), "T");
		T.addSortableColumn(oDec.k("rt_rep_contph"), 16, "50", new FloatDecor(1), "T");
		
		// CONVERSIONS
		T.addSortableColumn(oDec.k("rt_rep_conversions"), 21, "50", new FloatDecor(2), "T");
		T.addSortableColumn(oDec.k("rt_rep_qualconversions"), 22, "50", new FloatDecor(2), "T");
		
		// CALL FEATURES
		T.addSortableColumn(oDec.k("rt_rep_callgoalfeatures"), 23, "50", new rightAlignNumberDecor(), "T");
		T.addSortableColumn(oDec.k("rt_rep_callfeatures"), 24, "50", new rightAlignNumberDecor(), "T");

		// Link al report filtrato
		if (oU.hasKey("QUEUE_AN") && oU.hasKey("AGREP")) {
			// Needs both QUEUE_AN and AGREP; filters the report by the agent in column 0.
			T.addSortableColumn(
				oDec.k("rt_nbsp"), 
				-1, 
				"50", 
				new RealtimeToReportDecor(new HtmlGeneratorEx(oC, oDec))
					.filterByColumn("CODA_F_agenteFiltro", 0)
					.filterByValue("CODA_dtInizio", oC.getS("REALTIME_dateFrom"))
					.filterByValue("CODA_dtFine", oC.getS("REALTIME_dateTo"))
					.filterByValue("CODA_input", oC.getS("CODA_input"))
					.filterByValue("CODA_qmreport", oC.getS("CODA_qmreport"))
					.filterByValue("CODA_F_supervision", oC.getS("CODA_F_supervision"))
					.filterByValue("CODA_F_idLocation", oC.getS("REALTIME_F_idLocation"))
					.filterByValue("CODA_F_idAgentGroup", oC.getS("CODA_F_idAgentGroup")), 
				"T")
			;
		}
		
		T.withTableClass("qm-table Q-table Q-table-divider qm-table-striped L-width-100");
		
		return T;
	}

	
	
///////////////////////////////////////////////////////////////////	
	public void initRT() {
		// The block runs once per instance. It does the base init, then loads the queue parameters
		// before the two queue-map builders that scan them, then sets the clock flag, the wait
		// alarm flag and the feature codes.
		if(!boInitRT) {
			initBasicDO();

			ltParametriCoda = FA.getTitledTable(oC, "REALTIME_datiCode");
			ltDatiCallTags = oC.getLt("DATI_call_tags");
			ltDatiSkills = oC.getLt("DATI_skills");

			// The agent-to-queues map is built only when realtime.show_incorrect_queue_sets is
			// true (default false); otherwise codeAttesePerAgente stays null.
			if (lProps.getB("realtime.show_incorrect_queue_sets", false)) {
				codeAttesePerAgente = caricaCodeAttesePerAgente(ltParametriCoda);
			}
			
			subQueuesParent = calculateSubQueuesParent();
			
			if (oC.getS("REALTIME_liveClockEnabled").equalsIgnoreCase("true")) {
				stControlSysClock = "T";
			} else {
				stControlSysClock = "F";
			}
			
			boWaitAlarmOnLiveCalls = oC.defined("DATI_waitAlarmOnLiveCalls");
			
			// Here we will also show it
			ltDecodeFeatureCodes = oC.getLt("DATI_call_features");
		}
		
		// Init arrays for the show all button
		arCodeAtomicheDaMostrare = new ArrayList();
		// The subqueue list is rebuilt on every call, outside the once-only block, so a change of
		// the toggle takes effect on the next view. It stays empty unless
		// REALTIME_toggle_showAllSubqueues is positive, and in that case it holds
		// REALTIME_codeIncluse split on "|".
		if (oC.getI("REALTIME_toggle_showAllSubqueues")>0) {
			arCodeAtomicheDaMostrare = U.split(oC.getS("REALTIME_codeIncluse"),"|");				
		}

		// Runs after the per-call part too, so every call leaves the flag true.
		boInitRT = true;
	}
}
