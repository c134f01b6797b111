package it.garlevan.app.queuemetrics.liveData;

import ch.garlevan.app.queuemetrics.Props;
import ch.garlevan.app.queuemetrics.reports.QlogResult;
import ch.garlevan.app.queuemetrics.reports.ReportEngine;
import ch.garlevan.app.queuemetrics.reports.settings.QlogParserSettings;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.AnalizzaLog;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.AliasCache;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.QlogMinimumDate;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentPause;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentSession;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * The agent's own live data, for the agent pages: what today's queue log (property
 * default.queue_log_file, from realtime.startHour as the realtime page reads it) says about the
 * agent that the user is (its login, e.g. agent/101). Puts into the context:
 * <ul>
 * <li>DATI_agente_logon: A logged on, P on pause, X logged off today, "" not seen today;
 * DATI_agente_logon_all 1 when the agent logged on to no queue in particular (all of them);
 * DATI_agente_logon_tst, DATI_agente_logon_extension, DATI_agente_logon_queues (1: queue);
 * DATI_agente_logon_pause and DATI_agente_logon_pause_tst: code and start of the pause.</li>
 * <li>DATI_agente: the agent's calls of today, taken and in progress: 0 entered, 1 answered,
 * 2 ended (0 in progress), 3 caller, 4 queue, 5 url, 6 agent, 7 transferred to, 8 outcome, 9 call
 * id, 10 server, 11 DNIS, 12 IVR path, 13 entry position, 14 attempts, 15 outbound (1/0), 16 call
 * tag, 17 the call's events.</li>
 * <li>CODA_fileAgenti: the queue log read; DATI_activePollingScript_partition / _preset (of a
 * "sql:" queue log) and DATI_activePollingScript_channels (the agent and its extension, "|"),
 * that agentLive_checkNewDataAjax watches.</li>
 * </ul>
 * Also reads the settings the agent pages offer (queues, pause codes, outcomes, features, phone).
 */
public class agentLive implements TpfProcessorInterface {

    /** Rows stamped up to this many seconds after now are still read (clocks of the PBX ahead). */
    static final int CLOCK_SKEW = 3600;

    @Override
    public void doRun(HttpServletRequest request, ServletContext context, Connection conn)
            throws UserException, OptiLockException, TechException {
        LContext ctx = (LContext) request.getSession().getAttribute("TPF_CONTESTO");
        LUser user = (LUser) request.getSession().getAttribute("TPF_USER");
        // a visitor not logged on has no agent: the service that follows refuses the session
        if (ctx != null && user != null && user.getNumericUserId() > 0) {
            loadAgentData(ctx, conn, FA.props(context), user.getLogin());
        }
    }

    /** Puts the agent's live data into the context (see the class comment). */
    public static void loadAgentData(LContext ctx, Connection conn, LProperties props, String agent)
            throws UserException, TechException {
        String source = Props.defaultQueueLogFile(props);
        if (!ctx.defined("DATI_aliases")) {
            ctx.putLt("DATI_aliases", AliasCache.getInstance().loadIfNeeded(conn));
        }
        AnalizzaLog al = analyzer(source, conn, props, ctx.getLt("DATI_aliases"));
        String ag = agent.toLowerCase(Locale.ROOT);
        QlogParserSettings ps = QlogParserSettings.fromProps(props);
        boolean sql = source.toLowerCase(Locale.ROOT).startsWith("sql:");
        int limit = sql ? now() - startOfDay(ps) : ps.realtime_max_bytes_agent > 0 ? ps.realtime_max_bytes_agent : Integer.MAX_VALUE;
        al.loadAttivitaAgente(ag, limit);
        QlogResult res = ReportEngine.readResults(al);

        for (String k : new String[]{"DATI_agente", "DATI_activePollingScript"}) {
            ctx.eliminaPrefisso(k);
        }
        AgentSession open = find(res.cb, ag);
        AgentSession closed = find(res.as, ag);
        LTable queues = new LTable();
        if (open != null) {
            AgentPause p = open.getCurrentPause();
            ctx.putS("DATI_agente_logon", p != null ? "P" : "A");
            ctx.putI("DATI_agente_logon_tst", open.getTstStart());
            ctx.putS("DATI_agente_logon_extension", Str.s(open.getExtension()));
            ctx.putI("DATI_agente_logon_all", open.getAllQueues().isEmpty() ? 1 : 0);
            for (String q : open.getAllQueues()) {
                int r = queues.numRows();
                queues.putS(r, 0, ag);
                queues.putS(r, 1, q);
            }
            if (p != null) {
                ctx.putS("DATI_agente_logon_pause", Str.s(p.getPauseCode()));
                ctx.putI("DATI_agente_logon_pause_tst", p.getTstStart());
            }
        } else {
            ctx.putS("DATI_agente_logon", closed != null ? "X" : "");
        }
        ctx.putLt("DATI_agente_logon_queues", queues);

        LTable calls = new LTable();
        for (TakenCall tc : res.tc) {
            callRow(calls, tc, false);
        }
        for (BasicCall bc : res.bc) {
            if (ag.equalsIgnoreCase(bc.getAgent())) {
                callRow(calls, bc, true);
            }
        }
        ctx.putLt("DATI_agente", calls);

        Set<String> channels = new LinkedHashSet<>();
        channels.add(ag);
        if (open != null && !Str.s(open.getExtension()).isEmpty()) {
            channels.add(open.getExtension().toLowerCase(Locale.ROOT));
        }
        ctx.putS("DATI_activePollingScript_channels", String.join("|", channels));
        ctx.putS("DATI_activePollingScript_partition", sql ? al.getPartition() : "");
        ctx.putS("DATI_activePollingScript_preset", sql ? al.getPreset() : "");
        ctx.putS("CODA_fileAgenti", source);
    }

    /** Today's queue log as the realtime page reads it, all queues and agents. */
    static QlogResult analyzeToday(Connection conn, LProperties props, LTable aliases) throws UserException, TechException {
        AnalizzaLog al = analyzer(Props.defaultQueueLogFile(props), conn, props, aliases);
        al.addCodaInclusa("*");
        al.loadLogInfo(0);
        return ReportEngine.readResults(al);
    }

    private static AnalizzaLog analyzer(String source, Connection conn, LProperties props, LTable aliases) throws UserException {
        QlogParserSettings ps = QlogParserSettings.fromProps(props);
        AnalizzaLog al = AnalisiRealtime.buildAnalyzer(source, conn, ps);
        al.setAliases(aliases);
        al.setDataIniziale(startOfDay(ps));
        al.setDataFinale(now() + CLOCK_SKEW);
        al.setTstCorrente(now());
        return al;
    }

    private static int startOfDay(QlogParserSettings ps) {
        QlogMinimumDate md = new QlogMinimumDate();
        md.loadPresets(ps);
        return md.getDateToKeep();
    }

    static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    static AgentSession find(List<AgentSession> l, String agent) {
        AgentSession found = null;
        for (AgentSession as : l) {
            if (as.getAgent().equalsIgnoreCase(agent) && (found == null || as.getTstStart() >= found.getTstStart())) {
                found = as;
            }
        }
        return found;
    }

    private static void callRow(LTable t, BasicCall c, boolean ongoing) {
        int r = t.numRows();
        t.putI(r, 0, c.getTstEnter());
        t.putI(r, 1, c.getTstAnswered() > 0 ? c.getTstAnswered() : c.getTstEnter() + c.getWaitLen());
        t.putI(r, 2, ongoing ? 0 : c.getTstEnd());
        t.putS(r, 3, c.getCaller());
        t.putS(r, 4, c.getQueue());
        t.putS(r, 5, c.getUrl());
        t.putS(r, 6, c.getAgent());
        t.putS(r, 7, c instanceof TakenCall ? Str.s(((TakenCall) c).getTransfer()) : "");
        t.putS(r, 8, Str.s(c.getComplCode()));
        t.putS(r, 9, c.getAstCallId());
        t.putS(r, 10, c.getServerId());
        t.putS(r, 11, c.getDnis());
        t.putS(r, 12, c.ivrChoice());
        t.putI(r, 13, c.getoPos());
        t.putI(r, 14, c.getAttempts());
        t.putI(r, 15, c.isOutbound() ? 1 : 0);
        t.putS(r, 16, c.getCallTag());
        t.putObject(r, 17, new ArrayList<>(c.getCallEvents()));
    }

    // ------------------------------------------------------------------
    // Settings of the agent pages
    // ------------------------------------------------------------------

    /** The queues, with what the agent page shows of them. */
    public static LTitledTable getDettaglioCode(Connection conn) throws TechException {
        return AnalisiRealtime.select(conn, "SELECT composizione_coda, nome_coda, wb_campaigns, wb_recallmaxdays, q_direction,"
                + " visibility_key, agenti_membri, agenti_spilloff_1, agenti_spilloff_2, amo_enabled"
                + " FROM code_possibili ORDER BY nome_coda");
    }

    /** The pause codes: pcode, pcode_desc, read_key. */
    public static LTitledTable getPauseStatus(Connection conn) throws TechException {
        return AnalisiRealtime.select(conn, "SELECT pcode, pcode_desc, read_key FROM pause_codes ORDER BY pcode");
    }

    /** The outcomes: status_code, status_descr, read_key, seckey_queues. */
    public static LTitledTable getCallStatus(Connection conn) throws TechException {
        return AnalisiRealtime.select(conn, "SELECT status_code, status_descr, read_key, seckey_queues FROM call_status"
                + " ORDER BY status_code");
    }

    /** The call features: feat_code, feat_descr, read_key, relev_outcomes, seckey_queues. */
    public static LTitledTable getFeatureCodes(Connection conn) throws TechException {
        return AnalisiRealtime.select(conn, "SELECT feat_code, feat_descr, read_key, relev_outcomes, seckey_queues"
                + " FROM call_features ORDER BY feat_code");
    }

    /**
     * The web phone of the user's agent, one row: its SIP account and auto answer (agenti_noti,
     * empty when the agent is not known), and the phone settings of the properties
     * "webphone.&lt;name&gt;" (connection_recovery_max_interval, connection_recovery_min_interval,
     * no_answer_timeout, maxSessions, atxfer, atxferabort, atxfercomplete, atxferthreeway,
     * atxferswap, blindxfer).
     */
    public static LTitledTable getAgentWebPhoneSettings(Connection conn, LUser user, LProperties props) throws TechException {
        LTitledTable t = AnalisiRealtime.select(conn, "SELECT sip_login, sip_pwd, sip_realm, sip_uri, auto_answer"
                + " FROM agenti_noti WHERE nome_agente = ? ORDER BY id_agente LIMIT 1", user.getLogin());
        for (String k : new String[]{"sip_login", "sip_pwd", "sip_realm", "sip_uri", "auto_answer"}) {
            t.putS(0, k, t.getS(0, k));
        }
        for (String k : new String[]{"connection_recovery_max_interval", "connection_recovery_min_interval", "no_answer_timeout",
                "maxSessions", "atxfer", "atxferabort", "atxfercomplete", "atxferthreeway", "atxferswap", "blindxfer"}) {
            t.putS(0, k, props.getS("webphone." + k, ""));
        }
        return t;
    }
}
