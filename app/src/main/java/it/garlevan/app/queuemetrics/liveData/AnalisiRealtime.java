package it.garlevan.app.queuemetrics.liveData;

import ch.garlevan.app.queuemetrics.Props;
import ch.garlevan.app.queuemetrics.reports.QlogResult;
import ch.garlevan.app.queuemetrics.reports.ReportEngine;
import ch.garlevan.app.queuemetrics.reports.settings.QlogParserSettings;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.AnalizzaLog;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.AnalizzaLogMysql;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.AliasCache;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.QlogMinimumDate;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.AttemptEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtAgents;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtCallsKO;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtCallsOK;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtCallsRealtime;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtInfoRecords;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtLiveAgents;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentPause;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentSession;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.presentation.html.DateTimeLocalizer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The realtime engine: analyses today's queue_log (as the report loader caricaCodaFast does,
 * but leaving open what is still going on) for the queues and filters of the realtime page, and
 * puts into the context the tables that RealtimeDO shows.
 *
 * <p>In: the queues (CODA_queuesIn, "|"-separated, or else CODA_input, the id of a queue of
 * code_possibili), CODA_file (source as for the reports; property default.queue_log_file when
 * empty), CODA_offset_orario, the agent filters CODA_F_agenteFiltro, CODA_F_idAgentGroup,
 * REALTIME_F_idLocation, CODA_F_supervision (1: the user's own agents), CODA_F_supervisionID;
 * REALTIME_toggle_memberagentsonly (1: only the agents that are members of the queues),
 * AGAW_keep_ltOk (1: also leave today's results as CODA_ltOK / CODA_ltKO / CODA_ltIR /
 * CODA_ltAgenti, for other blocks of a wallboard; otherwise the report results of the session
 * are left alone). The period starts as property realtime.startHour / realtime.max_bytes_agent
 * say (QlogMinimumDate; midnight by default) and runs to now; the queues of
 * realtime.ignoredQueues are left out.</p>
 *
 * <p>Out (times are epoch seconds, durations seconds):</p>
 * <ul>
 * <li>REALTIME_calls: the calls in progress (LtCallsRealtime: 0 queue, 1 call id, 2 entered,
 * 3 answered, 4 status, 5 agent, 6 caller, ... 23 start, ... 28 outbound, 30 events), by entry;
 * with an agent filter, those waiting and those of the agents.</li>
 * <li>REALTIME_callbackAgents: the agents logged on (LtLiveAgents: 0 queues, 1 agent, 2 logon,
 * 3 extension, 4 on pause, 5 pause code, 6/7 pause start, 8 pause time, 9 pauses, 10 Pauses,
 * 11 server, 12 start type, 13-19 last call: queue, caller, entered, wait, talk, IVR, end).</li>
 * <li>REALTIME_callbackAgents_extended: the same rows, plus 20 free since (the latest of logon,
 * end of the last pause, end of the last call) and 21 in the current status since (the start of
 * the pause, or of the call in progress, or 20).</li>
 * <li>REALTIME_datiCode (LTitledTable, columns by name): the parameters of the queue watched
 * (row 0: the queue CODA_input) and of its atomic queues: nome_coda, composizione_coda, id_coda,
 * q_direction, agenti_membri, agenti_spilloff_1, agenti_spilloff_2 and the sl_* alarm
 * thresholds.</li>
 * <li>REALTIME_reportHeader: 0 label, 1 value: the queues, the start of the period, the agent,
 * group and location filters that are set.</li>
 * <li>REALTIME_sintesi_ok / REALTIME_sintesi_ko: today's taken / lost calls by atomic queue:
 * 0 queue, 1 longest wait, 2 calls, 3 total wait, 4 total talk (taken only), 5 queue name.</li>
 * <li>REALTIME_aggByQueue / REALTIME_aggByTag / REALTIME_agentandoutcomes: today's calls by
 * atomic queue / call tag / agent: 0 queue, tag or agent; 1 wait of the taken calls; 2 talk;
 * 3 idle (logged on, not talking nor paused); 4 logged-on time; 5 sessions; 6 pause time;
 * 7 billable pause; 8 non-billable pause; 9 pauses; 10 pause time (of the agents that took the
 * calls, for queues and tags); 11 sales, 12 per hour; 13 quality contacts, 14 per hour;
 * 15 contacts, 16 per hour; 17 taken; 18 lost; 19 offered; 20 wait of the lost calls;
 * 21 conversion (sales / taken) and 22 quality conversion (sales / contacts), as ratios;
 * 23 goal features; 24 features; 25 taken within the SLA; 26 ring attempts missed.
 * Queues add 27 the SLA (25 / taken, a ratio). Agents add 27 attempts missed since the last call
 * taken, 28 logon of the session in progress (0: logged off), 29 and 30 code and start of the
 * pause in progress, 31 answer of the call in progress (0: none), 32 ring attempts missed.
 * An outcome is a sale with isSale, a quality contact with isContact, a contact when set
 * (DATI_call_status); per hour is over the logged-on time for agents, over the period for queues
 * and tags; the SLA of a queue is its own (DATI_code) or else property sla.max_initial_delay.</li>
 * <li>MGR_REALTIME_servers: 0 server, 1 status ("OK"), 2 time of the analysis (ms).</li>
 * <li>MGR_REALTIME_queues: by atomic queue: 0 server, 1 queue, 2 direction, 3 agents on it,
 * 4 free, 5 on pause, 6 talking on it, 7 talking on another queue, 8 members logged off,
 * 9 calls waiting, 10 longest wait now.</li>
 * <li>MGR_REALTIME_calls: 0 server, 1 caller, 2 wait, 3 talk, 4 entry position, 5 agent,
 * 6 direction, 7 entered, 8 call id, 9 queue, 10 status (label).</li>
 * <li>MGR_REALTIME_agents: 0 server, 1 agent, 2 status (label), 3 extension, 4 queues,
 * 5 pause code, 6 logon.</li>
 * <li>REALTIME_dateFrom / REALTIME_dateTo (the period, "yyyy-MM-dd HH:mm:ss", for the links to
 * the reports), REALTIME_codeIncluse (the atomic queues, "|"-separated), REALTIME_NOW (ms), and
 * REALTIME_liveClockEnabled ("true" unless the context says otherwise).</li>
 * </ul>
 */
public class AnalisiRealtime {

    /** Written as the agent filter when the agent fields match no agent: no agent has it. */
    static final String NO_AGENT = "-";

    /** Rows stamped up to this many seconds after now are still read (clocks of the PBX ahead). */
    static final int CLOCK_SKEW = 3600;

    static final String TS_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** The columns of REALTIME_datiCode. */
    static final String CODE_FIELDS = "nome_coda, composizione_coda, id_coda, q_direction, agenti_membri,"
            + " agenti_spilloff_1, agenti_spilloff_2, sl_calls_y, sl_calls_r, sl_ag_calls_y, sl_ag_calls_r,"
            + " sl_ag_pause_y, sl_ag_pause_r, sl_ag_wait_y, sl_ag_wait_r, sl_talktime_y, sl_talktime_r,"
            + " sl_waittime_y, sl_waittime_r";

    /** The tables and values this class writes; a run drops them first. */
    static final String[] OUTPUTS = {"REALTIME_calls", "REALTIME_callbackAgents", "REALTIME_callbackAgents_extended",
            "REALTIME_datiCode", "REALTIME_reportHeader", "REALTIME_sintesi_ok", "REALTIME_sintesi_ko",
            "REALTIME_aggByQueue", "REALTIME_aggByTag", "REALTIME_agentandoutcomes", "REALTIME_dateFrom",
            "REALTIME_dateTo", "REALTIME_codeIncluse", "MGR_REALTIME_servers", "MGR_REALTIME_queues",
            "MGR_REALTIME_calls", "MGR_REALTIME_agents"};

    /**
     * Runs the realtime analysis of the page in the context and puts its tables there (see the
     * class).
     *
     * @throws UserException when no queue is chosen or the queue id is unknown
     */
    public static void runRealtimeReport(LContext ctx, Connection conn, LUser user, LDecoder dec, LProperties props)
            throws UserException, TechException {
        long t0 = System.currentTimeMillis();
        for (String k : OUTPUTS) {
            ctx.eliminaPrefisso(k);
        }
        QlogParserSettings ps = QlogParserSettings.fromProps(props).applyContextSwitches(ctx);

        String composizione = composizione(ctx, conn);
        List<String> atomiche = new ArrayList<>();
        for (String q : U.split(composizione, "|")) {
            if (!q.trim().isEmpty()) {
                atomiche.add(q.trim());
            }
        }
        LTitledTable datiCode = datiCode(conn, ctx.getI("CODA_input"), atomiche);
        ctx.put("REALTIME_datiCode", datiCode);

        // -- the period: from the realtime start to now
        int tz = U.cint(ctx.getS("CODA_offset_orario"));
        int now = (int) (System.currentTimeMillis() / 1000) + tz * 3600;
        QlogMinimumDate md = new QlogMinimumDate();
        md.loadPresets(ps);
        int from = md.getDateToKeep();

        // -- the analysis
        Set<String> agenti = agentSet(ctx, user, conn);
        String source = ctx.getS("CODA_file").trim();
        AnalizzaLog al = buildAnalyzer(source.isEmpty() ? Props.defaultQueueLogFile(props) : source, conn, ps);
        if (!ctx.defined("DATI_aliases")) {
            ctx.putLt("DATI_aliases", AliasCache.getInstance().loadIfNeeded(conn));
        }
        al.setAliases(ctx.getLt("DATI_aliases"));
        al.setTimeZoneOffset(tz);
        al.setDataIniziale(from);
        al.setDataFinale(now + CLOCK_SKEW);
        al.setTstCorrente(now);
        for (String q : atomiche) {
            al.addCodaInclusa(q);
        }
        al.addCodeEscluse(ps.queuesToIgnoreForRT);
        if (agenti != null) {
            if (agenti.isEmpty()) {
                al.setAgenteFiltro(NO_AGENT);
            }
            for (String a : agenti) {
                al.setAgenteFiltro(a);
            }
        }
        al.loadLogInfo(0);
        QlogResult res = ReportEngine.readResults(al);

        Set<String> membri = null;
        if (ctx.getS("REALTIME_toggle_memberagentsonly").equals("1")) {
            membri = members(datiCode);
        }
        Set<String> agentiLc = null;
        if (agenti != null) {
            agentiLc = new LinkedHashSet<>();
            for (String a : agenti) {
                agentiLc.add(a.toLowerCase(Locale.ROOT));
            }
        }

        // -- calls in progress and agents logged on
        List<BasicCall> inCorso = new ArrayList<>();
        for (BasicCall bc : res.bc) {
            if (agentiLc == null || bc.getAgent().isEmpty() || agentiLc.contains(bc.getAgent().toLowerCase(Locale.ROOT))) {
                inCorso.add(bc);
            }
        }
        LtCallsRealtime calls = new LtCallsRealtime();
        calls.setList(inCorso);
        calls.sortI(2, true);
        ctx.putLt("REALTIME_calls", calls);

        List<AgentSession> loggati = new ArrayList<>();
        for (AgentSession as : res.cb) {
            if (membri == null || membri.contains(as.getAgent().toLowerCase(Locale.ROOT))) {
                loggati.add(as);
            }
        }
        LtLiveAgents live = new LtLiveAgents();
        live.setList(loggati);
        live.sort(1, true);
        ctx.putLt("REALTIME_callbackAgents", live);
        ctx.putLt("REALTIME_callbackAgents_extended", extended(live, calls));

        // -- today's calls
        LTable ltCode = ctx.getLt("DATI_code");
        ctx.putLt("REALTIME_sintesi_ok", sintesi(res.tc, ltCode, true));
        ctx.putLt("REALTIME_sintesi_ko", sintesi(res.lc, ltCode, false));
        Esiti esiti = new Esiti(ctx.getLt("DATI_call_status"), ctx.getLt("DATI_call_features"));
        List<AgentSession> sessioni = new ArrayList<>(res.as);
        sessioni.addAll(res.cb);
        Map<String, Aggr> byAgent = byAgent(res.tc, res.lc, sessioni, membri, esiti, ctx.getLt("DATI_pause_codes"), now);
        ctx.putLt("REALTIME_aggByQueue", byQueue(res.tc, res.lc, byAgent, esiti, ltCode, props, now - from));
        ctx.putLt("REALTIME_aggByTag", byTag(res.tc, res.lc, byAgent, esiti, now - from));
        ctx.putLt("REALTIME_agentandoutcomes", agentTable(byAgent, live, calls, now));

        // -- what the pages need besides
        ctx.putS("REALTIME_dateFrom", U.gtData(TS_FORMAT, new Date(from * 1000L)));
        ctx.putS("REALTIME_dateTo", U.gtData(TS_FORMAT, new Date(now * 1000L)));
        ctx.putS("REALTIME_codeIncluse", String.join("|", atomiche));
        ctx.putS("REALTIME_NOW", Long.toString(System.currentTimeMillis()));
        FA.setIfNotDefined(ctx, "REALTIME_liveClockEnabled", "true");
        ctx.putLt("REALTIME_reportHeader", header(ctx, dec, composizione, from));

        ctx.putLt("MGR_REALTIME_queues", mgrQueues(atomiche, datiCode, live, calls, now));
        ctx.putLt("MGR_REALTIME_calls", mgrCalls(calls, datiCode, now, dec));
        ctx.putLt("MGR_REALTIME_agents", mgrAgents(live, calls, dec));
        LTable servers = new LTable();
        Set<String> ids = new TreeSet<>();
        ids.add("");
        for (AgentSession as : loggati) ids.add(as.getServerId());
        for (BasicCall bc : inCorso) ids.add(bc.getServerId());
        int ms = (int) (System.currentTimeMillis() - t0);
        for (String id : ids) {
            int r = servers.numRows();
            servers.putS(r, 0, id);
            servers.putS(r, 1, "OK");
            servers.putI(r, 2, ms);
        }
        ctx.putLt("MGR_REALTIME_servers", servers);

        if (ctx.getI("AGAW_keep_ltOk") == 1) {
            LtCallsOK ok = new LtCallsOK();
            ok.setList(res.tc);
            ctx.putLt("CODA_ltOK", ok);
            LtCallsKO ko = new LtCallsKO();
            ko.setList(res.lc);
            ctx.putLt("CODA_ltKO", ko);
            LtInfoRecords ir = new LtInfoRecords();
            ir.setList(res.ir);
            ctx.putLt("CODA_ltIR", ir);
            LtAgents ag = new LtAgents();
            ag.setList(res.as);
            ctx.putLt("CODA_ltAgenti", ag);
        }
    }

    // ------------------------------------------------------------------ set-up

    /**
     * The queues watched: CODA_queuesIn, or the composition of the queue CODA_input.
     */
    static String composizione(LContext ctx, Connection conn) throws UserException, TechException {
        String q = ctx.getS("CODA_queuesIn").trim();
        if (q.isEmpty() && ctx.getI("CODA_input") > 0) {
            LTitledTable lt = select(conn, "SELECT composizione_coda FROM code_possibili WHERE id_coda = ?",
                    ctx.getI("CODA_input"));
            if (lt.numRows() == 0) {
                throw new UserException("Unknown queue: " + ctx.getI("CODA_input"));
            }
            q = lt.getS(0, 0).trim();
        }
        if (q.isEmpty()) {
            throw new UserException("No queue was chosen for the realtime page");
        }
        return q;
    }

    /**
     * The parameters of the queue id (row 0, when there is one) and then of the atomic queues
     * that have a row of their own.
     */
    static LTitledTable datiCode(Connection conn, int queueId, List<String> atomiche) throws TechException {
        LTitledTable out = select(conn, "SELECT " + CODE_FIELDS + " FROM code_possibili WHERE id_coda = ?", queueId);
        if (!atomiche.isEmpty()) {
            String in = String.join(", ", Collections.nCopies(atomiche.size(), "?"));
            LTitledTable lt = select(conn, "SELECT " + CODE_FIELDS + " FROM code_possibili WHERE id_coda <> ?"
                    + " AND composizione_coda IN (" + in + ") ORDER BY nome_coda", prepend(queueId, atomiche));
            out.concat(lt);
        }
        return out;
    }

    private static Object[] prepend(Object first, List<String> rest) {
        List<Object> l = new ArrayList<>();
        l.add(first);
        l.addAll(rest);
        return l.toArray();
    }

    /**
     * The agents of agenti_noti that the agent, group, location and supervisor fields allow (all
     * must hold), or null when none is set.
     */
    static Set<String> agentSet(LContext ctx, LUser user, Connection conn) throws TechException {
        Set<String> out = null;
        String agent = ctx.getS("CODA_F_agenteFiltro").trim();
        if (!agent.isEmpty()) {
            out = new LinkedHashSet<>();
            out.add(agent);
        }
        int group = ctx.getI("CODA_F_idAgentGroup");
        int location = ctx.getI("REALTIME_F_idLocation");
        int supervisor = ctx.getI("CODA_F_supervisionID");
        boolean mine = ctx.getI("CODA_F_supervision") == 1;
        int me = mine && user != null ? user.getNumericUserId() : 0;
        if (group > 0 || location > 0 || supervisor > 0 || mine) {
            LTitledTable lt = select(conn, "SELECT nome_agente FROM agenti_noti"
                            + " WHERE (? = 0 OR group_by = ?) AND (? = 0 OR location = ?)"
                            + " AND (? = 0 OR supervised_by = ?) AND (? = 0 OR supervised_by = ?)"
                            + " ORDER BY nome_agente",
                    group, group, location, location, supervisor, supervisor, mine ? 1 : 0, me);
            Set<String> l = new LinkedHashSet<>();
            for (int r = 0; r < lt.numRows(); r++) {
                if (out == null || lt.getS(r, 0).equalsIgnoreCase(agent)) {
                    l.add(lt.getS(r, 0));
                }
            }
            out = l;
        }
        return out;
    }

    /**
     * The members (and spill-off agents) of the queues, lower case.
     */
    static Set<String> members(LTitledTable datiCode) {
        Set<String> s = new LinkedHashSet<>();
        for (int r = 0; r < datiCode.numRows(); r++) {
            for (String c : new String[]{"agenti_membri", "agenti_spilloff_1", "agenti_spilloff_2"}) {
                for (String a : U.split(datiCode.getS(r, c), "|")) {
                    if (!a.trim().isEmpty()) {
                        s.add(a.trim().toLowerCase(Locale.ROOT));
                    }
                }
            }
        }
        return s;
    }

    /**
     * "sql:partition[|preset]" reads the queue_log table; anything else is a queue_log file. The
     * parser is set up as for the reports.
     */
    static AnalizzaLog buildAnalyzer(String source, Connection conn, QlogParserSettings ps) throws UserException {
        AnalizzaLog al;
        if (source.toLowerCase(Locale.ROOT).startsWith("sql:")) {
            al = new AnalizzaLogMysql();
            al.init("", source.substring(4), conn, ps);
        } else {
            al = new AnalizzaLog();
            al.init(source, "", conn, ps);
        }
        al.setRewriteLocal(ps.boRewriteLocalChannels);
        al.setRewriteLocalWithQueueName(ps.boRewriteLocalChannelsWQN);
        al.setIgnoreQueueStarts(ps.boIgnoreQueueStarts);
        al.setUseEndingChannelNames(ps.boUseEndingChannelName);
        al.setStripChannelNames(ps.boStripChannels);
        al.isAlwaysUnpausedOnLogon(ps.boLogonAlwaysUnpaused);
        al.isSubQueueModeEnabled(ps.boSubQueueModeEnabled);
        al.setExitOnAgentDumpSyscompat(ps.boExitOnAgentDumpSyscompat);
        al.setIgnoreRingNoAnswer(ps.boIgnoreRingNoAnswer);
        al.setDnisAreTags(ps.boDnisAreTags);
        al.setRewriteHotdeskingChannels(ps.boRewriteHotdeskingChannels);
        al.setRemoveDoubleClosure(ps.boRemoveDoubleClosures);
        al.setCallStatusTimeout(ps.maxCallStatusTimeout);
        al.setAnomalousLimits(ps.maxOngoingWaitTime, ps.maxOngoingTalkTime);
        al.setCachingAllowed(true);
        return al;
    }

    // ------------------------------------------------------------------ live tables

    /**
     * The answer time of the call each agent is talking on now (REALTIME_calls), by agent.
     */
    static Map<String, Integer> inConversazione(LTable calls) {
        Map<String, Integer> m = new HashMap<>();
        for (int r = 0; r < calls.numRows(); r++) {
            if (!calls.getS(r, 5).isEmpty() && calls.getI(r, 3) > 0) {
                m.put(calls.getS(r, 5), calls.getI(r, 3));
            }
        }
        return m;
    }

    static LTable extended(LtLiveAgents live, LTable calls) {
        Map<String, Integer> talking = inConversazione(calls);
        LTable out = new LTable();
        for (int r = 0; r < live.numRows(); r++) {
            AgentSession as = live.fetchRow(r);
            out.addLtRow(live, r);
            int free = as.getTstStart();
            AgentPause last = as.getPauses() == null ? null : as.getPauses().getLastPause();
            if (last != null && last.getTstEnd() > 0) {
                free = Math.max(free, last.getTstEnd());
            }
            free = Math.max(free, as.getLastCallTstEnd());
            AgentPause current = as.getCurrentPause();
            Integer onCall = talking.get(as.getAgent());
            int since = current != null ? current.getTstStart() : onCall != null ? onCall : free;
            out.putI(r, 20, free);
            out.putI(r, 21, since);
        }
        return out;
    }

    static LTable sintesi(List<? extends BasicCall> list, LTable ltCode, boolean taken) {
        Map<String, int[]> m = new TreeMap<>();
        for (BasicCall bc : list) {
            int[] v = m.computeIfAbsent(bc.getQueue(), k -> new int[4]);
            v[0] = Math.max(v[0], bc.getWaitLen());
            v[1]++;
            v[2] += bc.getWaitLen();
            v[3] += bc.getCallLen();
        }
        LTable out = new LTable();
        for (Map.Entry<String, int[]> e : m.entrySet()) {
            int r = out.numRows();
            int[] v = e.getValue();
            out.putS(r, 0, e.getKey());
            out.putI(r, 1, v[0]);
            out.putI(r, 2, v[1]);
            out.putI(r, 3, v[2]);
            if (taken) {
                out.putI(r, 4, v[3]);
            }
            out.putS(r, 5, nomeCoda(e.getKey(), ltCode));
        }
        return out;
    }

    /**
     * The name of the queue of DATI_code whose composition is the atomic queue in any case (the rows
     * of the log are lower case); the queue itself when none is.
     */
    static String nomeCoda(String q, LTable ltCode) {
        for (int r = 0; ltCode != null && r < ltCode.numRows(); r++) {
            if (ltCode.getS(r, 1).trim().equalsIgnoreCase(q)) {
                return ltCode.getS(r, 0);
            }
        }
        return q;
    }

    static LTable header(LContext ctx, LDecoder dec, String composizione, int from) {
        LTable lt = new LTable();
        LTable ltCode = ctx.getLt("DATI_code");
        addRow(lt, dec, "clhdr_atomic_queues_considered", ctx.defined("DATI_showQueueComposition")
                ? FA.decodificaNomiCode(composizione, ltCode) : FA.trovaNomeCoda(composizione, ltCode));
        addRow(lt, dec, "clhdr_period_start_date", new DateTimeLocalizer(dec).getDateComplete(from));
        String agent = ctx.getS("CODA_F_agenteFiltro");
        if (!agent.isEmpty()) {
            addRow(lt, dec, "clhdr_agent", FA.decodificaDaLTable(agent, ctx.getLt("DATI_agenti"), 0, 1, true));
        }
        if (ctx.getI("CODA_F_idAgentGroup") > 0) {
            addRow(lt, dec, "hdr_groups", FA.decodificaDaLTable(ctx.getS("CODA_F_idAgentGroup"),
                    ctx.getLt("DATI_agentgroups_selectable"), 0, 1, true));
        }
        if (ctx.getI("REALTIME_F_idLocation") > 0) {
            addRow(lt, dec, "hdr_locations", FA.decodificaDaLTable(ctx.getS("REALTIME_F_idLocation"),
                    ctx.getLt("DATI_locations_selectable"), 0, 1, true));
        }
        return lt;
    }

    private static void addRow(LTable lt, LDecoder dec, String key, String value) {
        int r = lt.numRows();
        lt.putS(r, 0, dec == null ? key : dec.k(key));
        lt.putS(r, 1, value);
    }

    private static String k(LDecoder dec, String key) {
        return dec == null ? key : dec.k(key);
    }

    static LTable mgrQueues(List<String> atomiche, LTitledTable datiCode, LtLiveAgents live, LTable calls, int now) {
        Map<String, Integer> talking = inConversazione(calls);
        Map<String, String> talkingOn = new HashMap<>();
        for (int r = 0; r < calls.numRows(); r++) {
            if (calls.getI(r, 3) > 0) talkingOn.put(calls.getS(r, 5), calls.getS(r, 0));
        }
        LTable out = new LTable();
        for (String q : atomiche) {
            int agents = 0, free = 0, pause = 0, talk = 0, other = 0, waiting = 0, maxWait = 0;
            Set<String> on = new LinkedHashSet<>();
            for (int r = 0; r < live.numRows(); r++) {
                AgentSession as = live.fetchRow(r);
                if (as.getAllQueues().stream().noneMatch(q::equalsIgnoreCase)) continue;
                agents++;
                on.add(as.getAgent().toLowerCase(Locale.ROOT));
                if (as.isOnPause()) {
                    pause++;
                } else if (talking.containsKey(as.getAgent())) {
                    if (q.equalsIgnoreCase(talkingOn.get(as.getAgent()))) talk++;
                    else other++;
                } else {
                    free++;
                }
            }
            for (int r = 0; r < calls.numRows(); r++) {
                if (q.equalsIgnoreCase(calls.getS(r, 0)) && calls.getI(r, 3) == 0) {
                    waiting++;
                    maxWait = Math.max(maxWait, now - calls.getI(r, 2));
                }
            }
            int off = 0;
            int qr = datiCode.numRows() == 0 ? -1 : datiCode.find(datiCode.colIndex("composizione_coda"), q);
            String dir = "";
            if (qr >= 0) {
                dir = datiCode.getS(qr, "q_direction");
                for (String m : U.split(datiCode.getS(qr, "agenti_membri"), "|")) {
                    if (!m.trim().isEmpty() && !on.contains(m.trim().toLowerCase(Locale.ROOT))) off++;
                }
            }
            int r = out.numRows();
            out.putS(r, 0, "");
            out.putS(r, 1, q);
            out.putS(r, 2, dir);
            out.putI(r, 3, agents);
            out.putI(r, 4, free);
            out.putI(r, 5, pause);
            out.putI(r, 6, talk);
            out.putI(r, 7, other);
            out.putI(r, 8, off);
            out.putI(r, 9, waiting);
            out.putI(r, 10, maxWait);
        }
        return out;
    }

    static LTable mgrCalls(LTable calls, LTitledTable datiCode, int now, LDecoder dec) {
        LTable out = new LTable();
        for (int r = 0; r < calls.numRows(); r++) {
            int entered = calls.getI(r, 2);
            int answered = calls.getI(r, 3);
            out.putS(r, 0, calls.getS(r, 12));
            out.putS(r, 1, calls.getS(r, 6));
            out.putI(r, 2, (answered > 0 ? answered : now) - entered);
            out.putI(r, 3, answered > 0 ? now - answered : 0);
            out.putI(r, 4, calls.getI(r, 21));
            out.putS(r, 5, calls.getS(r, 5));
            out.putS(r, 6, calls.getI(r, 28) == 1 ? "outbound" : "inbound");
            out.putI(r, 7, entered);
            out.putS(r, 8, calls.getS(r, 1));
            out.putS(r, 9, calls.getS(r, 0));
            out.putS(r, 10, k(dec, answered > 0 ? "rt_live_talk" : "rt_live_wait"));
        }
        return out;
    }

    static LTable mgrAgents(LtLiveAgents live, LTable calls, LDecoder dec) {
        Map<String, Integer> talking = inConversazione(calls);
        LTable out = new LTable();
        for (int r = 0; r < live.numRows(); r++) {
            String agent = live.getS(r, 1);
            String status = live.getI(r, 4) == 1 ? "rt_live_pause" : talking.containsKey(agent) ? "rt_live_talking" : "rt_live_free";
            out.putS(r, 0, live.getS(r, 11));
            out.putS(r, 1, agent);
            out.putS(r, 2, k(dec, status));
            out.putS(r, 3, live.getS(r, 3));
            out.putS(r, 4, live.getS(r, 0));
            out.putS(r, 5, live.getS(r, 5));
            out.putI(r, 6, live.getI(r, 2));
        }
        return out;
    }

    // ------------------------------------------------------------------ aggregates

    /**
     * What the outcomes and features of the calls count for.
     */
    static class Esiti {
        final Map<String, boolean[]> status = new HashMap<>();
        final Set<String> goals = new LinkedHashSet<>();

        /**
         * @param ltStatus   DATI_call_status: 0 code, 3 isContact, 4 isSale
         * @param ltFeatures DATI_call_features: 0 code, 4 isGoal
         */
        Esiti(LTable ltStatus, LTable ltFeatures) {
            for (int r = 0; ltStatus != null && r < ltStatus.numRows(); r++) {
                status.put(ltStatus.getS(r, 0).toLowerCase(Locale.ROOT),
                        new boolean[]{ltStatus.getI(r, 3) != 0, ltStatus.getI(r, 4) != 0});
            }
            for (int r = 0; ltFeatures != null && r < ltFeatures.numRows(); r++) {
                if (ltFeatures.getI(r, 4) != 0) goals.add(ltFeatures.getS(r, 0).toLowerCase(Locale.ROOT));
            }
        }
    }

    /**
     * The sums of a group of calls (and of agent sessions, for agents).
     */
    static class Aggr {
        String key;
        int wait, talk, logged, sessions, pause, pauseBill, pauseNoBill, nPauses;
        int sales, qcont, cont, taken, lost, lostWait, goalFeat, feat, slaOk, lostAttempts;
        int missedSinceLast, lastTaken;
        /** the talk so far of the call in progress (agents) */
        int talkNow;
        Set<String> agents = new LinkedHashSet<>();

        Aggr(String key) {
            this.key = key;
        }

        /**
         * A taken call; its missed attempts count too when asked (not for agents, whose missed
         * attempts are those on them).
         */
        void addTaken(TakenCall tc, Esiti e, int sla, boolean attempts) {
            taken++;
            wait += tc.getWaitLen();
            talk += tc.getCallLen();
            if (tc.getWaitLen() <= sla) slaOk++;
            agents.add(tc.getAgent());
            String oc = tc.getComplCode().toLowerCase(Locale.ROOT);
            if (!oc.isEmpty()) {
                boolean[] f = e.status.get(oc);
                cont++;
                if (f != null && f[0]) qcont++;
                if (f != null && f[1]) sales++;
            }
            for (String fc : tc.getFeatures().keySet()) {
                feat++;
                if (e.goals.contains(fc.toLowerCase(Locale.ROOT))) goalFeat++;
            }
            if (attempts) lostAttempts += tc.getListOfLostAttempts().size();
        }

        void addLost(LostCall lc) {
            lost++;
            lostWait += lc.getWaitLen();
            lostAttempts += lc.getListOfLostAttempts().size();
        }

        /**
         * Columns 0 to 26 (see the class); per hour over the seconds given.
         */
        void fill(LTable lt, int r, int pauseTimes, int perHourSecs) {
            lt.putS(r, 0, key);
            lt.putI(r, 1, wait);
            lt.putI(r, 2, talk);
            lt.putI(r, 3, Math.max(logged - talk - talkNow - pause, 0));
            lt.putI(r, 4, logged);
            lt.putI(r, 5, sessions);
            lt.putI(r, 6, pause);
            lt.putI(r, 7, pauseBill);
            lt.putI(r, 8, pauseNoBill);
            lt.putI(r, 9, nPauses);
            lt.putI(r, 10, pauseTimes);
            lt.putI(r, 11, sales);
            lt.putD(r, 12, perHour(sales, perHourSecs));
            lt.putI(r, 13, qcont);
            lt.putD(r, 14, perHour(qcont, perHourSecs));
            lt.putI(r, 15, cont);
            lt.putD(r, 16, perHour(cont, perHourSecs));
            lt.putI(r, 17, taken);
            lt.putI(r, 18, lost);
            lt.putI(r, 19, taken + lost);
            lt.putI(r, 20, lostWait);
            lt.putD(r, 21, ratio(sales, taken));
            lt.putD(r, 22, ratio(sales, cont));
            lt.putI(r, 23, goalFeat);
            lt.putI(r, 24, feat);
            lt.putI(r, 25, slaOk);
            lt.putI(r, 26, lostAttempts);
        }
    }

    static double perHour(int n, int secs) {
        return secs > 0 ? n * 3600.0 / secs : 0;
    }

    static double ratio(int n, int d) {
        return d > 0 ? (double) n / d : 0;
    }

    static Map<String, Aggr> byAgent(List<TakenCall> tc, List<LostCall> lc, List<AgentSession> sessions,
                                     Set<String> membri, Esiti e, LTable ltPauseCodes, int now) {
        Set<String> billable = new LinkedHashSet<>();
        for (int r = 0; ltPauseCodes != null && r < ltPauseCodes.numRows(); r++) {
            if (ltPauseCodes.getI(r, 2) != 0) billable.add(ltPauseCodes.getS(r, 0).toLowerCase(Locale.ROOT));
        }
        Map<String, Aggr> m = new TreeMap<>();
        for (AgentSession as : sessions) {
            Aggr a = m.computeIfAbsent(as.getAgent(), Aggr::new);
            a.sessions++;
            a.logged += (as.getTstEnd() > 0 ? as.getTstEnd() : now) - as.getTstStart();
            if (as.getPauses() != null) {
                for (AgentPause p : as.getPauses().getPauseList()) {
                    int d = (p.getTstEnd() > 0 ? p.getTstEnd() : now) - p.getTstStart();
                    a.nPauses++;
                    a.pause += d;
                    if (billable.contains(p.getPauseCode() == null ? "" : p.getPauseCode().toLowerCase(Locale.ROOT))) {
                        a.pauseBill += d;
                    } else {
                        a.pauseNoBill += d;
                    }
                }
            }
        }
        List<BasicCall> all = new ArrayList<>(tc);
        all.addAll(lc);
        all.sort((x, y) -> Integer.compare(x.getTstEnter(), y.getTstEnter()));
        for (BasicCall bc : all) {
            for (AttemptEvent ae : bc.getListOfLostAttempts()) {
                Aggr a = m.computeIfAbsent(ae.getAgent(), Aggr::new);
                a.lostAttempts++;
                a.missedSinceLast++;
            }
            if (bc instanceof TakenCall && !bc.getAgent().isEmpty()) {
                Aggr a = m.computeIfAbsent(bc.getAgent(), Aggr::new);
                a.addTaken((TakenCall) bc, e, Integer.MAX_VALUE, false);
                a.missedSinceLast = 0;
            }
        }
        if (membri != null) {
            m.keySet().removeIf(ag -> !membri.contains(ag.toLowerCase(Locale.ROOT)));
        }
        return m;
    }

    static LTable byQueue(List<TakenCall> tc, List<LostCall> lc, Map<String, Aggr> byAgent, Esiti e, LTable ltCode,
                          LProperties props, int periodSecs) {
        Map<String, Aggr> m = new TreeMap<>();
        for (TakenCall c : tc) {
            int sla = FA.getSLAForQueue(c.getQueue(), ltCode);
            m.computeIfAbsent(c.getQueue(), Aggr::new).addTaken(c, e, sla > 0 ? sla : Props.slaMaxInitialDelay(props), true);
        }
        for (LostCall c : lc) {
            m.computeIfAbsent(c.getQueue(), Aggr::new).addLost(c);
        }
        LTable out = new LTable();
        for (Aggr a : m.values()) {
            int r = out.numRows();
            a.fill(out, r, pauseOf(a.agents, byAgent), periodSecs);
            out.putD(r, 27, ratio(a.slaOk, a.taken));
        }
        return out;
    }

    static LTable byTag(List<TakenCall> tc, List<LostCall> lc, Map<String, Aggr> byAgent, Esiti e, int periodSecs) {
        Map<String, Aggr> m = new TreeMap<>();
        for (TakenCall c : tc) {
            m.computeIfAbsent(c.getCallTag(), Aggr::new).addTaken(c, e, Integer.MAX_VALUE, true);
        }
        for (LostCall c : lc) {
            m.computeIfAbsent(c.getCallTag(), Aggr::new).addLost(c);
        }
        LTable out = new LTable();
        for (Aggr a : m.values()) {
            a.fill(out, out.numRows(), pauseOf(a.agents, byAgent), periodSecs);
        }
        return out;
    }

    private static int pauseOf(Set<String> agents, Map<String, Aggr> byAgent) {
        int p = 0;
        for (String a : agents) {
            Aggr x = byAgent.get(a);
            if (x != null) p += x.pause;
        }
        return p;
    }

    static LTable agentTable(Map<String, Aggr> byAgent, LtLiveAgents live, LTable calls, int now) {
        Map<String, Integer> talking = inConversazione(calls);
        LTable out = new LTable();
        for (Aggr a : byAgent.values()) {
            if (a.key.isEmpty()) continue;
            int r = out.numRows();
            a.talkNow = talking.containsKey(a.key) ? now - talking.get(a.key) : 0;
            a.fill(out, r, a.pause, a.logged);
            int lr = live.find(1, a.key);
            out.putI(r, 27, a.missedSinceLast);
            out.putI(r, 28, lr < 0 ? 0 : live.getI(lr, 2));
            out.putS(r, 29, lr < 0 ? "" : live.getS(lr, 5));
            out.putI(r, 30, lr < 0 ? 0 : live.getI(lr, 6));
            out.putI(r, 31, talking.getOrDefault(a.key, 0));
            out.putI(r, 32, a.lostAttempts);
        }
        return out;
    }

    // ------------------------------------------------------------------ SQL

    /**
     * The rows of a query whose "?" take the values given, with the names of its columns.
     */
    static LTitledTable select(Connection conn, String sql, Object... parms) throws TechException {
        LTitledTable out = new LTitledTable();
        try (PreparedStatement st = conn.prepareStatement(sql)) {
            for (int i = 0; i < parms.length; i++) {
                st.setObject(i + 1, parms[i]);
            }
            try (ResultSet rs = st.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                for (int c = 0; c < md.getColumnCount(); c++) {
                    out.setColumnName(md.getColumnLabel(c + 1), c);
                }
                while (rs.next()) {
                    int r = out.numRows();
                    for (int c = 0; c < md.getColumnCount(); c++) {
                        String v = rs.getString(c + 1);
                        out.putS(r, c, v == null ? "" : v);
                    }
                }
            }
        } catch (SQLException e) {
            throw new TechException("Query failed: " + sql + " - " + e.getMessage());
        }
        return out;
    }
}
