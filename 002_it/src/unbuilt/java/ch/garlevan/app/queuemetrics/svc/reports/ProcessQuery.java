/*
 * Runs a queue analysis for a query sent from the reporting page and returns call totals.
 * processRequest logs the request in the syslog and hands the parsed input to the static
 * processQuery, which reads only the first query. Its time range, queues, filter and settings
 * become CODA_ and PCODA_ keys in the LContext, and system property defaults fill the gaps.
 * AnalisiCoda then runs against that context, and the answered and lost tables it leaves there are
 * reduced to counts and percentages in a single QueryInfo. An empty query list raises a
 * TechException instead of returning a reply.
 */
package ch.garlevan.app.queuemetrics.svc.reports;

import ch.garlevan.app.queuemetrics.Props;
import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Query;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Settings;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.logCodeLib;
import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.app.queuemetrics.caricamento.AnalisiCoda;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.BasicDO;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.presentation.html.DateTimeLocalizer;

import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Process a query sent from the reporting page.
 */
public class ProcessQuery extends JsonSvcV2_InSessionSvc<ProcessQuery.ProcessQueryInput> {

    private SysLog syslog = new SysLog();
    private static final Logger logger = LoggerFactory.getLogger(ProcessQuery.class);
    HashMap<String, BasicDO> hmCacheDO;
    /**
     * Kept by setRequest for the syslog and passed on to processQuery, so setRequest must run
     * before processRequest.
     */
    HttpServletRequest httpRequest = null;

    @Override
    public String[] withSecurityKeys() {
        return new String[0];
    }

    /**
     * Load the Request into JsonSvcV2_Input<T>.
     *
     * @param request the Http Request.
     * @throws TpfException generic exception.
     */
    public void setRequest(HttpServletRequest request) throws TpfException {
        httpRequest = request;
        doLoadFromJsonParm(request, "parameters", ProcessQueryInput.class);
    }

    /**
     * Process.
     *
     * @throws TechException excp.
     */
    public Object processRequest() throws TechException {

        syslog.init(getUser(), httpRequest, getServletContext());
        ProcessQueryInput in = getInput();

        // Save syslog action.
        syslog.logReportProcessed(getConnection(), in.reportId, in.reportName);

        // The syslog entry is written before the analysis, so it is recorded even when processing
        // then fails. The static method takes every dependency as a parameter instead of reading
        // it from this instance.
        return processQuery(in, getLContext(), getUser(), getDecoder(), getProps(), getServletContext(), getConnection(), httpRequest);
    }

    /**
     * this method executes the analysis of the report
     *
     * @param in             query info
     * @param lContext       thread local context
     * @param user           user
     * @param decoder        decoder
     * @param props          the system properties
     * @param applicationDir QM application folder
     * @param con            SQL connection to QM DB
     * @param request        request
     * @throws TechException if there are no queries or on technical errors
     */
    static public ProcessQueryResponse processQuery(ProcessQueryInput in, /* in */
                                                    LContext lContext, LUser user, LDecoder decoder, LProperties props, ServletContext applicationDir, Connection con, HttpServletRequest request
    ) throws TechException {

        // input data
        List<Query> queries = in.queries;
        String reportId = in.reportId;
        String reportName = in.reportName;

        // Clears SERVICE_query keys left by an earlier run. Without this, a tokenized filter from
        // a previous request would stay active when the current filter is too short to be stored
        // below.
        lContext.eliminaPrefisso("SERVICE_query");
        ProcessQueryResponse response = new ProcessQueryResponse();

        AnalisiCoda analisiCoda = new AnalisiCoda();
        // Only the count is checked here. Every value below comes from the first query, and any
        // further queries are ignored.
        int numQueries = queries.size();

        if (numQueries > 0) {

            Date now = new Date();

            // Both ends are resolved against the same now, so a relative range cannot shift
            // between the two calls.
            Date fromDate = queries.get(0).getTimeRange().processFromDate(decoder, now);
            Date toDate = queries.get(0).getTimeRange().processToDate(decoder, now);
            String type = queries.get(0).getTimeRange().getType();
            List<String> queues = queries.get(0).getQueues();
            String filter = queries.get(0).getFilters();
            // Bracketed filters are rewritten for the query engine, so [a][b] becomes (a)(b).
            filter = parseFilterStringFromJsonToGarlevanFormat(filter);

            logger.info("==================================================\nPROCESSING QUERY REQUEST FROM REPORT PAGE:\nQUEUES: \n");
            if (queues != null) queues.stream().forEach(i -> logger.info(i));
            logger.info("FROM: " + fromDate);
            logger.info("TO: " + toDate);
            logger.info("TYPE: " + type);
            logger.info("FILTER: " + filter);
            logger.info("==================================================");
            try {
                // queues
                if (queues != null && queues.size() > 0) {
                    StringBuilder sb = new StringBuilder();

                    for (String queue : queues) {
                        // Each queue is mapped through the DATI_code table kept in the context
                        // before it is joined.
                        String queueName = FA.decodificaDaLTable(queue, lContext.getLt("DATI_code"), 2, 1, true);
                        sb.append(queueName);
                        sb.append("|");
                    }
                    // Names are joined with | and the last separator is cut off, so q1 and q2 give
                    // q1|q2.
                    lContext.putS("CODA_queuesIn", sb.toString().substring(0, sb.toString().length() - 1));
                }

                lContext.putS("CODA_dtInizio", U.gtData("yyyy-MM-dd HH:mm:ss", fromDate));

                lContext.putS("CODA_dtFine", U.gtData("yyyy-MM-dd HH:mm:ss", toDate));

                lContext.putI("CODA_infer_agent_set_from_filter", 1);

                Settings s = queries.get(0).getSettings();

                // Boolean.TRUE.equals turns a null flag into 0 instead of failing.
                lContext.putI("CODA_filter_empty_hour", (Boolean.TRUE.equals(s.isFilterEmptyHourEnabled())) ? 1 : 0);
                // Only settings present in the query are written here. Null ones are left to the
                // property defaults, which are applied afterwards through setIfNotDefined.
                if (s.getHourlySlot() != null) lContext.putS("CODA_hourly_slot", String.valueOf(s.getHourlySlot()));
                if (s.getSlaInitialInterval() != null) lContext.putS("CODA_sla_initial_int", String.valueOf(s.getSlaInitialInterval()));
                if (s.getSlaInterval() != null) lContext.putS("CODA_sla_int", String.valueOf(s.getSlaInterval()));
                if (s.getSlaMaxInitialDelay() != null) lContext.putS("CODA_sla_initial_max", String.valueOf(s.getSlaMaxInitialDelay()));
                if (s.getSlaMaxMonitoredDelay() != null) lContext.putS("CODA_sla_max", String.valueOf(s.getSlaMaxMonitoredDelay()));
                if (s.getShortcallWaitLimit() != null) lContext.putS("CODA_F_shortcall_wait", String.valueOf(s.getShortcallWaitLimit()));
                if (s.getShortcallTalkLimit() != null) lContext.putS("CODA_F_shortcall_talk", String.valueOf(s.getShortcallTalkLimit()));
                if (s.getShortcallAttemptWaitLimit() != null) lContext.putS("CODA_F_shortcall_attempt", String.valueOf(s.getShortcallAttemptWaitLimit()));
                if (s.getSupervised() != null) lContext.putS("CODA_F_supervision", String.valueOf(s.getSupervised()));
                if (s.getDataSource() != null) lContext.putS("CODA_file", s.getDataSource());
                if (s.getMultiStint() != null) lContext.putS("CODA_multistint", String.valueOf(s.getMultiStint()));

                // defaults from the system properties
                FA.setIfNotDefined(lContext, "CODA_hourly_slot", Props.defaultHourlySlot(props));
                FA.setIfNotDefined(lContext, "CODA_sla_initial_int", Props.slaInitialInterval(props));
                FA.setIfNotDefined(lContext, "CODA_sla_int", Props.slaInterval(props));
                FA.setIfNotDefined(lContext, "CODA_sla_initial_max", Props.slaMaxInitialDelay(props));
                FA.setIfNotDefined(lContext, "CODA_sla_max", Props.slaMaxMonitoredDelay(props));
                FA.setIfNotDefined(lContext, "CODA_F_shortcall_wait", Props.defaultShortcallsWait(props));
                FA.setIfNotDefined(lContext, "CODA_F_shortcall_talk", Props.defaultShortcallsTalk(props));
                FA.setIfNotDefined(lContext, "CODA_F_shortcall_attempt", Props.defaultShortcallsAttempts(props));
                // Supervision has no property default and falls back to 0.
                FA.setIfNotDefined(lContext, "CODA_F_supervision", "0");
                FA.setIfNotDefined(lContext, "CODA_file", Props.defaultQueueLogFile(props));
                // The boolean property is stored as 1 or 0.
                FA.setIfNotDefined(lContext, "CODA_multistint", Props.defaultJoinMultiStintCalls(props) ? "1" : "0");


                // An explicit area-code digit count overwrites the context value, while the
                // default is only offered through setIfNotDefined. The starting position falls
                // back to 1 in the same way.
                if (s.getAreaCodeDigitNumber() != null) {
                    lContext.putS("PCODA_select_prefisso", String.valueOf(s.getAreaCodeDigitNumber()));
                } else {
                    FA.setIfNotDefined(lContext, "PCODA_select_prefisso", Props.defaultAreacodeDigits(props));
                }
                if (s.getAreaCodeStartingPosition() != null) {
                    lContext.putS("PCODA_select_startpoint", String.valueOf(s.getAreaCodeStartingPosition()));
                } else {
                    FA.setIfNotDefined(lContext, "PCODA_select_startpoint", "1");
                }

                // check for self reporting enabled
                if (FA.isSelfServiceReportingEnabled(user, lContext)) {
                    // With self-service reporting, the agent filter is set to the user's own
                    // login, replacing any earlier value.
                    lContext.putS("CODA_F_agenteFiltro", user.getLogin());
                }

                // Only filters longer than two characters are stored, so an empty [] (turned into
                // ()) adds no tokenized filter.
                if (filter.length() > 2) {
                    lContext.putS("SERVICE_query_tokenized", filter);
                }


                // The analysis reads the context keys set above and leaves its result tables
                // there, read next as CODA_ltOK and CODA_ltKO.
                analisiCoda.runDataAnalysis(lContext, con, user, decoder, request, applicationDir, props);

                response.setup(OutputReply.Status.OK, 0);
                LTable ltOk = (LTable) lContext.getLt("CODA_ltOK");
                LTable ltKo = (LTable) lContext.getLt("CODA_ltKO");

                DateTimeLocalizer dtor = new DateTimeLocalizer(decoder);
                // Taken is read from column 3 of the OK table and lost from column 0 of the KO
                // table, and offered is their sum.
                int taken = logCodeLib.getNumLt(ltOk, 3);
                int lost = logCodeLib.getNumLt(ltKo, 0);
                int offered = taken + lost;
                // A zero offered gives 0 instead of a division by zero. The numbers are formatted
                // by a DateTimeLocalizer built from the decoder, so 30 taken and 10 lost give 40
                // offered, 75% and 25%.
                String pTaken = dtor.getNumber(offered == 0 ? 0f : ((float) taken / (float) offered) * 100f) + "%";
                String pLost = dtor.getNumber(offered == 0 ? 0f : ((float) lost / (float) offered) * 100f) + "%";

                QueryInfo info = new QueryInfo();
                info.taken = taken;
                info.lost = lost;
                info.offered = taken + lost;
                info.pTaken = pTaken;
                info.pLost = pLost;
                // Gives each reply a random number from 0 up to 99,999,999.
                info.cacheBreaker = ThreadLocalRandom.current().nextInt(0, 100000000);

                response.queryInfo.add(info);

            } catch (UserException | TechException ue) {
                // notify error
                QmErrorTracker.notifyError(ue, lContext);
                // Only UserException and TechException become an ERROR reply, and its queryInfo
                // stays empty. Other exceptions propagate to the caller.
                response.setup(OutputReply.Status.ERROR, 0, ((TpfException) ue).toString());
            }

            return response;

        } else {
            // Thrown rather than answered, so an empty query list never yields a reply object.
            throw new TechException("There are no queries to process. Please make sure the report still exists.");
        }
    }

    /**
     * Translates the filter data according to the query engine to fix the discrepancies between the UI/JSON save and Garlevan.
     *
     * @param filter the filter string.
     * @return filter query.
     */
    public static String parseFilterStringFromJsonToGarlevanFormat(String filter) {
        // Only a filter that starts with [ is converted, and then every [ and ] in it is replaced.
        // A filter starting with ( is returned unchanged.
        if (filter.startsWith("[")) {
            String aux = Str.replace(filter, "[", "(");
            filter = Str.replace(aux, "]", ")");
        }
        return filter;
    }


    public static class ProcessQueryResponse extends OutputReply implements Serializable {
        public ArrayList<QueryInfo> queryInfo = new ArrayList<>();

        /**
         * Stamps srvTime with the server clock when the status is set.
         */
        public void setup(Status status, int runTimeMs, String message) {
            this.status = status;
            this.runTimeMs = runTimeMs;
            this.message = message;
            this.srvTime = System.currentTimeMillis();
        }

    }

    /**
     * One entry is added per successful run, and its percentages are already formatted strings.
     */
    private static class QueryInfo implements Serializable {
        public String queryId;
        public int taken;
        public int lost;
        public int offered;
        public String pTaken;
        public String pLost;
        public int cacheBreaker;

    }

    /**
     * reportId and reportName are used only for the syslog entry, while queries drives the
     * analysis.
     */
    public static class ProcessQueryInput implements Serializable {
        public List<Query> queries;
        public String reportId;
        public String reportName;

    }
}
