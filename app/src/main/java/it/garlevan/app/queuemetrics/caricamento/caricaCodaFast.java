package it.garlevan.app.queuemetrics.caricamento;

import ch.garlevan.app.queuemetrics.Props;
import ch.garlevan.app.queuemetrics.reports.ComposableFilter;
import ch.garlevan.app.queuemetrics.reports.QlogResult;
import ch.garlevan.app.queuemetrics.reports.ReportEngine;
import ch.garlevan.app.queuemetrics.reports.dataStructures.TimeRange;
import ch.garlevan.app.queuemetrics.reports.filters.FilterRewriter;
import ch.garlevan.app.queuemetrics.reports.filters.Flt;
import ch.garlevan.app.queuemetrics.reports.filters.parser.FilterParser;
import ch.garlevan.app.queuemetrics.reports.filters.parser.TokenizedFilter;
import ch.garlevan.app.queuemetrics.reports.filters.rewriters.RewriteClientAndCases;
import ch.garlevan.app.queuemetrics.reports.filters.rewriters.RewriteToDynamicAgentGroup;
import ch.garlevan.app.queuemetrics.reports.rewriters.ApplyFiltersRewriter;
import ch.garlevan.app.queuemetrics.reports.rewriters.KnownNumberRewriter;
import ch.garlevan.app.queuemetrics.reports.rewriters.MultiStintRewriter;
import ch.garlevan.app.queuemetrics.reports.settings.QlogParserSettings;

import it.garlevan.app.queuemetrics.DO.SearchQuery;
import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.AnalizzaLog;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.AnalizzaLogMysql;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.AliasCache;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtAgents;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtCallsKO;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtCallsOK;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtInfoRecords;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.vars.VariableDecoder;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Type: transaction
 * <p/>
 * The report loader: analyses the queue_log for the search held in the context (CODA_* keys,
 * read through SearchQuery) and leaves the results in the context for the report pages.
 *
 * <p>In: the queues (CODA_queuesIn, queues separated by "|"; or else CODA_input, the id of a
 * queue of code_possibili), the period (CODA_dtPeriod, a named period of TimeRange such as
 * TODAY or LAST_WEEK, or else CODA_dtInizio / CODA_dtFine), CODA_offset_orario (hours added to
 * the times of the log), the source CODA_file ("sql:partition" or "sql:partition|preset" for the
 * queue_log table, otherwise a queue_log file; property default.queue_log_file when empty), the
 * agents (CODA_F_agenteFiltro, CODA_F_idAgentGroup, CODA_F_idLocation, CODA_F_supervision = 1
 * for the user's own agents, CODA_F_supervisionID), the call filters (the CODA_F_* fields and a
 * filter string in SERVICE_query_tokenized), CODA_multistint (1: join the stints of a call).
 * A caller that is a known number (known_numbers) is shown by its name, "Name &lt;number&gt;".
 * The parser settings come from the properties (QlogParserSettings, with the context switches),
 * the agent aliases from agenti_noti (AliasCache; kept in the session as DATI_aliases, which
 * the agent editor drops), the limits of anomalous calls from default.maxOngoingWaitTime /
 * default.maxOngoingTalkTime.</p>
 *
 * <p>Out: CODA_ltOK (taken calls, LtCallsOK), CODA_ltKO (lost calls, LtCallsKO), CODA_ltIR
 * (calls that never reached a queue, LtInfoRecords), CODA_ltAgenti (agent sessions, LtAgents),
 * CODA_composizione (the queues analysed), CODA_agentSet (the agents, "|"-separated; "" for
 * all), and the VariableDecoder of the calls (ReportEngine.readVariableDecoder).</p>
 *
 * <p>An agent filter keeps the taken calls of those agents and the lost calls that rang them;
 * the other filters keep the records they pass, and agent filters in the filter string drop the
 * sessions of the agents left out too. With CODA_infer_agent_set_from_filter = 1 (the reports
 * page's queries) and no agent field, the agent terms of the filter string act as the agent
 * fields do.</p>
 */
public class caricaCodaFast implements TpfProcessorInterface {

    /** Written as the agent filter when the agent fields match no agent: no agent has it. */
    static final String NO_AGENT = "-";

    @Override
    public void doRun(HttpServletRequest request, ServletContext sc, Connection conn)
            throws UserException, OptiLockException, TechException {
        HttpSession sess = request.getSession();
        LContext ctx = (LContext) sess.getAttribute("TPF_CONTESTO");
        LDecoder dec = (LDecoder) sess.getAttribute("TPF_DECODER");
        LUser user = (LUser) sess.getAttribute("TPF_USER");
        analizza(ctx, conn, user, dec, FA.props(sc));
    }

    /**
     * The bounds of a named period.
     */
    public static class TimePeriod {
        public Date dtInizio;
        public Date dtFine;
    }

    /**
     * The bounds of a named period (a type of TimeRange, in any case: TODAY, YESTERDAY,
     * LAST_7_DAYS, LAST_30_DAYS, THIS_WEEK, LAST_WEEK, THIS_MONTH, LAST_MONTH), from the first
     * second of its first day to the last second of its last day.
     *
     * @throws IllegalArgumentException for any other name
     */
    public static TimePeriod solveTimePeriod(String name) {
        TimeRange tr = TimeRange.build(Str.s(name).trim().toUpperCase(Locale.ROOT), "", "");
        Date now = new Date();
        try {
            TimePeriod p = new TimePeriod();
            p.dtInizio = tr.processFromDate(null, now);
            p.dtFine = tr.processToDate(null, now);
            return p;
        } catch (TechException e) {
            throw new IllegalArgumentException("Unknown period '" + name + "'", e);
        }
    }

    /**
     * Runs the analysis of the search in the context and puts its results there (see the
     * class). The results of an earlier run are dropped first, so a failed run leaves none.
     *
     * @throws UserException when no queue is chosen or the queue id is unknown, when the period
     *                       is missing or ends before it starts, or when the filter string can't
     *                       be read
     */
    public static void analizza(LContext ctx, Connection conn, LUser user, LDecoder dec, LProperties props)
            throws UserException, TechException {

        ctx.eliminaPrefisso("CODA_lt");
        QlogParserSettings ps = QlogParserSettings.fromProps(props).applyContextSwitches(ctx);

        String composizione = composizione(ctx, conn);
        ctx.putS("CODA_composizione", composizione);

        SearchQuery sq;
        try {
            sq = SearchQuery.build(ctx);
        } catch (IllegalArgumentException e) {
            throw new UserException(e.getMessage());
        }
        if (sq.dtFrom == null || sq.dtTo == null) {
            throw new UserException("The period of the report is missing: start and end date are needed");
        }
        if (!sq.dtTo.after(sq.dtFrom)) {
            throw new UserException("The end of the period must come after its start");
        }

        TokenizedFilter testo = TokenizedFilter.And();
        if (!ctx.getS("SERVICE_query_tokenized").trim().isEmpty()) {
            try {
                testo = new FilterParser().fromString(ctx.getS("SERVICE_query_tokenized"));
            } catch (IllegalArgumentException e) {
                throw new UserException("The filter can't be read: " + e.getMessage());
            }
        }

        Set<String> agenti = agentSet(sq, user, conn);
        if (agenti == null && ps.boInferAgentSetFromFilter) {
            testo = TokenizedFilter.And().add(testo);
            agenti = inferAgentSet(testo, conn);
        }
        ctx.putS("CODA_agentSet", agenti == null ? "" : String.join("|", agenti));

        // -- the analysis
        AnalizzaLog al = buildAnalyzer(sq.file.isEmpty() ? Props.defaultQueueLogFile(props) : sq.file, conn, ps);
        if (!ctx.defined("DATI_aliases")) {
            ctx.putLt("DATI_aliases", AliasCache.getInstance().loadIfNeeded(conn));
        }
        al.setAliases(ctx.getLt("DATI_aliases"));
        al.setTimeZoneOffset(sq.timeZoneOffset);
        al.setDataIniziale(sq.dtFrom);
        al.setDataFinale(sq.dtTo);
        int now = (int) (System.currentTimeMillis() / 1000) + sq.timeZoneOffset * 3600;
        al.setTstCorrente(now);
        for (String q : U.split(composizione, "|")) {
            if (!q.trim().isEmpty()) {
                al.addCodaInclusa(q.trim());
            }
        }
        if (agenti != null) {
            if (agenti.isEmpty()) {
                al.setAgenteFiltro(NO_AGENT);
            }
            for (String a : agenti) {
                al.setAgenteFiltro(a);
            }
        }
        // Calls and sessions still open at the end of the period (or now) are closed there.
        int tstChiusura = ps.boCloseIncompleteEntities ? Math.min((int) (sq.dtTo.getTime() / 1000), now) : 0;
        al.loadLogInfo(tstChiusura);

        VariableDecoder vd = al.getVariableDecoder().solve(conn);
        ctx.put(ReportEngine.CTX_VARIABLE_DECODER, vd);

        // -- the filters
        ComposableFilter filtro;
        try {
            filtro = Flt.build(sq.asFilter(testo), dec)
                    .rewrite(RewriteClientAndCases.build(vd))
                    .rewrite(agentsWhere(conn, "CODA_F_idAgentGroup", "group_by"))
                    .rewrite(agentsWhere(conn, "CODA_F_idLocation", "location"))
                    .rewrite(agentsWhere(conn, "CODA_F_supervision", "supervised_by"))
                    .optimize();
        } catch (IllegalArgumentException e) {
            throw new UserException("The filter can't be used: " + e.getMessage());
        } catch (TpfException e) {
            throw new TechException("Filter expansion failed: " + e);
        }

        QlogResult res = ReportEngine.readResults(al);
        if (sq.joinMultiStintCalls) {
            res = new MultiStintRewriter().process(res);
        }
        res = KnownNumberRewriter.build(conn, null).process(res);
        res = ApplyFiltersRewriter.build(filtro).process(res);

        // -- the results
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

    /**
     * The queues to analyse: CODA_queuesIn, or the composition of the queue CODA_input.
     */
    static String composizione(LContext ctx, Connection conn) throws UserException, TechException {
        String q = ctx.getS("CODA_queuesIn").trim();
        if (q.isEmpty() && ctx.getI("CODA_input") > 0) {
            List<String> l = select(conn, "SELECT composizione_coda FROM code_possibili WHERE id_coda = ?",
                    ctx.getI("CODA_input"));
            if (l.isEmpty()) {
                throw new UserException("Unknown queue: " + ctx.getI("CODA_input"));
            }
            q = l.get(0).trim();
        }
        if (q.isEmpty()) {
            throw new UserException("No queue was chosen for the report");
        }
        return q;
    }

    /**
     * "sql:partition[|preset]" reads the queue_log table; anything else is a queue_log file.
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
        // Anomalous calls: waits and talks past the ongoing limits (0: none) end at the limit.
        al.setAnomalousLimits(ps.maxOngoingWaitTime, ps.maxOngoingTalkTime);
        al.setCachingAllowed(true);
        return al;
    }

    /**
     * The agents the agent fields of the search allow, or null when they allow all. The agent,
     * group, location and supervisor conditions must all hold.
     */
    static Set<String> agentSet(SearchQuery sq, LUser user, Connection conn) throws TechException {
        Set<String> out = null;
        if (!sq.agent.trim().isEmpty()) {
            out = new LinkedHashSet<>();
            out.add(sq.agent.trim());
        }
        int mySup = (sq.mySupervision && user != null) ? user.getNumericUserId() : 0;
        if (sq.agentGroupId > 0 || sq.locationId > 0 || sq.supervisorId > 0 || sq.mySupervision) {
            List<String> l = select(conn, "SELECT nome_agente FROM agenti_noti"
                            + " WHERE (? = 0 OR group_by = ?) AND (? = 0 OR location = ?)"
                            + " AND (? = 0 OR supervised_by = ?) AND (? = 0 OR supervised_by = ?)"
                            + " ORDER BY nome_agente",
                    sq.agentGroupId, sq.agentGroupId, sq.locationId, sq.locationId,
                    sq.supervisorId, sq.supervisorId, sq.mySupervision ? 1 : 0, mySup);
            if (out == null) {
                out = new LinkedHashSet<>(l);
            } else {
                Set<String> both = new LinkedHashSet<>();
                for (String a : l) {
                    if (a.equalsIgnoreCase(sq.agent.trim())) both.add(a);
                }
                out = both;
            }
        }
        return out;
    }

    /** The agent conditions of a filter string and the agenti_noti column of their ids. */
    static final String[][] AGENT_TERMS = {{"CODA_F_agenteFiltro", ""}, {"CODA_F_idAgentGroup", "group_by"},
            {"CODA_F_idLocation", "location"}, {"CODA_F_supervision", "supervised_by"}};

    /**
     * The agents that the agent conditions among the "and" terms of the filter allow, all of
     * them holding (an agent code, not a pattern; a group, location or supervisor id); those
     * terms leave the filter, as the analysis keeps to the agents (their taken calls and the lost
     * calls that rang them). Null, with the filter untouched, when it has no such term.
     */
    static Set<String> inferAgentSet(TokenizedFilter f, Connection conn) throws TechException {
        Set<String> out = null;
        if (!"and".equalsIgnoreCase(f.getName())) {
            return null;
        }
        for (Iterator<Object> it = f.getArgs().iterator(); it.hasNext(); ) {
            Object o = it.next();
            if (!(o instanceof TokenizedFilter)) {
                continue;
            }
            TokenizedFilter t = (TokenizedFilter) o;
            if (agentTerm(t) != null) {
                out = agentsOf(t, conn, out);
                it.remove();
            } else if ("and".equalsIgnoreCase(t.getName())) {
                Set<String> inner = inferAgentSet(t, conn);
                if (inner != null) {
                    out = out == null ? inner : intersect(out, inner);
                }
            }
        }
        return out;
    }

    private static String[] agentTerm(TokenizedFilter t) {
        for (String[] a : AGENT_TERMS) {
            if (a[0].equals(t.getName()) && t.getArgs().size() == 1 && !(t.getArgs().get(0) instanceof TokenizedFilter)
                    && !(a[1].isEmpty() && t.getS_1of1().startsWith("^"))) {
                return a;
            }
        }
        return null;
    }

    private static Set<String> agentsOf(TokenizedFilter t, Connection conn, Set<String> before) throws TechException {
        String[] a = agentTerm(t);
        Set<String> these = new LinkedHashSet<>();
        if (a[1].isEmpty()) {
            these.add(t.getS_1of1().trim());
        } else {
            these.addAll(select(conn, "SELECT nome_agente FROM agenti_noti WHERE " + a[1] + " = ?", U.cint(t.getS_1of1())));
        }
        return before == null ? these : intersect(before, these);
    }

    private static Set<String> intersect(Set<String> a, Set<String> b) {
        Set<String> both = new LinkedHashSet<>();
        for (String x : a) {
            for (String y : b) {
                if (x.equalsIgnoreCase(y)) both.add(x);
            }
        }
        return both;
    }

    /**
     * Expands the filter filterId (an id in its parameter) into the agents of agenti_noti whose
     * column holds that id; no such agent passes nothing.
     */
    static FilterRewriter agentsWhere(final Connection conn, String filterId, final String column) {
        return new RewriteToDynamicAgentGroup() {
            @Override
            public Collection<String> findAgentsForKey(String k) throws TpfException {
                return passNoneIfEmpty(select(conn, "SELECT nome_agente FROM agenti_noti WHERE " + column + " = ?",
                        U.cint(k)));
            }
        }.setFilterId(filterId);
    }

    /**
     * The first column of the rows of a query whose "?" take the numbers given.
     */
    static List<String> select(Connection conn, String sql, int... parms) throws TechException {
        List<String> out = new ArrayList<>();
        try (PreparedStatement st = conn.prepareStatement(sql)) {
            for (int i = 0; i < parms.length; i++) {
                st.setInt(i + 1, parms[i]);
            }
            try (ResultSet rs = st.executeQuery()) {
                while (rs.next()) {
                    out.add(rs.getString(1));
                }
            }
        } catch (SQLException e) {
            throw new TechException("Query failed: " + sql + " - " + e.getMessage());
        }
        return out;
    }
}
