/*
 * Runs a queue analysis for a report page and returns its taken, lost and offered call counts.
 * setRequest stores the servlet request and loads the JSON "parameters" into a ProcessQueryInput.
 * processRequest then logs the report run and hands everything to the static processQuery. That
 * method reads only the first query of the list and copies its time range, queues, filter and
 * settings into the shared LContext under CODA_ and related keys. It then calls
 * AnalisiCoda.runDataAnalysis with that same context and reads the OK and KO tables back from it,
 * turning checked TPF errors into an ERROR reply.
 */
package ch.garlevan.app.queuemetrics.svc.reports;

import ch.garlevan.app.queuemetrics.Props;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Query;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Settings;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.DO.SearchQuery;
import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.logCodeLib;
import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.app.queuemetrics.caricamento.AnalisiCoda;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.BasicDO;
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

public class ProcessQuery extends JsonSvcV2_InSessionSvc<ProcessQuery.ProcessQueryInput> {

    private SysLog syslog = new SysLog();

    private static final Logger logger = LoggerFactory.getLogger(ProcessQuery.class);
    HashMap<String, BasicDO> hmCacheDO;
    /**
     * Set by setRequest and read by processRequest. setRequest has to run first, or the syslog
     * init and the analysis receive a null request.
     */
    HttpServletRequest httpRequest = null;

    @Override
    public String[] withSecurityKeys() {
        return new String[0];
    }

    public void setRequest(HttpServletRequest request) throws TpfException {
        httpRequest = request;
        // Binds the JSON in the "parameters" request parameter to ProcessQueryInput, which
        // getInput returns later in processRequest.
        doLoadFromJsonParm(request,"parameters",ProcessQueryInput.class);
    }

    public Object processRequest() throws TechException {
        syslog.init(getUser(),httpRequest,getServletContext());

        ProcessQueryInput inn = (ProcessQueryInput) getInput();
        // The run is logged before the analysis starts, so it is recorded even when processQuery
        // later answers with an ERROR reply.
        syslog.logReportProcessed(getConnection(),inn.reportId,inn.reportName);

        return processQuery(inn,getLContext(),getUser(),getDecoder(),getProps(),getServletContext(),getConnection(),httpRequest);
    }

    /**
     * Static and driven only by its arguments, so it can be called without a service instance. It
     * writes into c and leaves the analysis results there for later reads.
     */
    public static ProcessQueryResponse processQuery(ProcessQueryInput inn,LContext c, LUser u, LDecoder d, LProperties props,ServletContext sc,Connection conn,HttpServletRequest request) throws TechException{

        List<Query> queries = inn.queries;
        String reportId = inn.reportId;
        String reportName = inn.reportName;

        c.eliminaPrefisso("SERVICE_query");
        c.eliminaPrefisso("SQUERY_"); // a saved query edited before is not the one run now
        SearchQuery.reset(c);
        ProcessQueryResponse rsp = new ProcessQueryResponse();

        AnalisiCoda analisiCoda = new AnalisiCoda();

        // Checked after the eliminaPrefisso and SearchQuery.reset calls, so those run even when
        // the list is empty and the TechException follows.
        if (queries.size() <= 0) {
            throw new TechException("There are no queries to process. Please make sure the report still exists.");
        }

        Date now = new Date();
        // Both bounds are resolved against the same now, so from and to come from one instant and
        // don't drift between the two calls.
        Date from = queries.get(0).getTimeRange().processFromDate(d,now);
        Date to = queries.get(0).getTimeRange().processToDate(d,now);
        String rangeType = queries.get(0).getTimeRange().getType();
        // From here on only the first query is read. Any further entries in queries are ignored.
        List<String> queuesToParse = queries.get(0).getQueues();
        String jsonStringFilter = queries.get(0).getFilters();

        // For example, "[ETSTART GT 886]" becomes "(ETSTART GT 886)" before it is logged and
        // stored.
        jsonStringFilter = parseFilterStringFromJsonToGarlevanFormat(jsonStringFilter);

        logger.info("==================================================" +
                "\nPROCESSING QUERY REQUEST FROM REPORT PAGE:\n" +
                "QUEUES: \n");
        if (queuesToParse != null) {
            queuesToParse.stream().forEach(e->logger.info(e));
        }
        logger.info("FROM: "+from);
        logger.info("TO: "+to);
        logger.info("TYPE: "+rangeType);
        logger.info("FILTER: "+jsonStringFilter);
        logger.info("==================================================");

        try {
            // Each queue entry goes through FA.decodificaDaLTable against the DATI_code table and
            // is joined with "|". The substring drops the trailing separator, so two entries give
            // "A|B" and not "A|B|". A null or empty list leaves CODA_queuesIn unwritten.
            if ((queuesToParse != null) && (queuesToParse.size() > 0)) {
                StringBuilder sb = new StringBuilder();
                for (String entry : queuesToParse) {
                    sb.append(FA.decodificaDaLTable(entry, c.getLt("DATI_code"), 2, 1, true));
                    sb.append("|");
                }
                c.putS("CODA_queuesIn", sb.toString().substring(0, sb.toString().length() - 1));
            }
            // Both bounds are written as yyyy-MM-dd HH:mm:ss text, the form the analysis keys
            // hold.
            c.putS("CODA_dtInizio", U.gtData("yyyy-MM-dd HH:mm:ss", from));
            c.putS("CODA_dtFine", U.gtData("yyyy-MM-dd HH:mm:ss", to));
            c.putI("CODA_infer_agent_set_from_filter", 1);

            Settings set = queries.get(0).getSettings();
            // String.valueOf turns each numeric or boolean setting into text. All of these are
            // written to the context before the Props values below are offered for the same keys.
            String hourlySlot = String.valueOf(set.getHourlySlot());
            String slaInitialInt = String.valueOf(set.getSlaInitialInterval());
            String slaInt = String.valueOf(set.getSlaInterval());
            String slaInitialMax = String.valueOf(set.getSlaMaxInitialDelay());
            String slaMax = String.valueOf(set.getSlaMaxMonitoredDelay());
            String shortcall_wait = String.valueOf(set.getShortcallWaitLimit());
            String shortcall_talk = String.valueOf(set.getShortcallTalkLimit());
            String shortcall_attempt = String.valueOf(set.getShortcallAttemptWaitLimit());
            String supervision = String.valueOf(set.getSupervised());
            String file = set.getDataSource();
            String multistint = String.valueOf(set.getMultiStint());
            String prefix = String.valueOf(set.getAreaCodeDigitNumber());
            String startpoint = String.valueOf(set.getAreaCodeStartingPosition());


            c.putS("CODA_hourly_slot", hourlySlot);
            c.putS("CODA_sla_initial_int", slaInitialInt);
            c.putS("CODA_sla_int", slaInt);
            c.putS("CODA_sla_initial_max", slaInitialMax);
            c.putS("CODA_sla_max", slaMax);
            c.putS("CODA_F_shortcall_wait", shortcall_wait);
            c.putS("CODA_F_shortcall_talk", shortcall_talk);
            c.putS("CODA_F_shortcall_attempt", shortcall_attempt);
            c.putS("CODA_F_supervision", supervision);
            c.putS("CODA_file", file);
            c.putS("CODA_multistint", multistint);
            c.putS("PCODA_select_prefisso", prefix);
            c.putS("PCODA_select_startpoint", startpoint);
            // Each key already holds a settings value here. These calls pass the Props value, or a
            // literal "0" or "1", for the same keys, and they must stay after the writes above.
            FA.setIfNotDefined(c, "CODA_hourly_slot", Props.defaultHourlySlot(props));
            FA.setIfNotDefined(c, "CODA_sla_initial_int", Props.slaInitialInterval(props));
            FA.setIfNotDefined(c, "CODA_sla_int", Props.slaInterval(props));
            FA.setIfNotDefined(c, "CODA_sla_initial_max", Props.slaMaxInitialDelay(props));
            FA.setIfNotDefined(c, "CODA_sla_max", Props.slaMaxMonitoredDelay(props));
            FA.setIfNotDefined(c, "CODA_F_shortcall_wait", Props.defaultShortcallsWait(props));
            FA.setIfNotDefined(c, "CODA_F_shortcall_talk", Props.defaultShortcallsTalk(props));
            FA.setIfNotDefined(c, "CODA_F_shortcall_attempt", Props.defaultShortcallsAttempts(props));
            FA.setIfNotDefined(c, "CODA_F_supervision", "0");
            FA.setIfNotDefined(c, "CODA_file", Props.defaultQueueLogFile(props));
            FA.setIfNotDefined(c, "CODA_multistint", Props.defaultJoinMultiStintCalls(props) ? "1" : "0");
            FA.setIfNotDefined(c, "PCODA_select_prefisso", Props.defaultAreacodeDigits(props));
            FA.setIfNotDefined(c, "PCODA_select_startpoint", "1");

            // Filtro "self-service reporting" se previsto dal profilo di utenza
            if (FA.isSelfServiceReportingEnabled(u, c)) {
                // With self-service enabled, the agent filter key takes the user's login before
                // the analysis runs.
                c.putS("CODA_F_agenteFiltro", u.getLogin());
            }
            // Filters of two characters or fewer, such as "()" coming from "[]", are not stored,
            // so the analysis runs without SERVICE_query_tokenized.
            if (jsonStringFilter.length() > 2) {
                c.putS("SERVICE_query_tokenized", jsonStringFilter);
            }
            // Reads the CODA_ and PCODA_ keys written above from the same context. It must run
            // after all of them and before the result tables are read below.
            analisiCoda.runDataAnalysis(c, conn, u, d, request,sc,props);

            // Marked OK before the counts are computed. An exception in the following steps
            // overwrites this with ERROR in the catch.
            rsp.setup(OutputReply.Status.OK, 0);

            //Leggo i due parametri che mi servono dall'LContext
            LTable okTable = c.getLt("CODA_ltOK");
            LTable koTable = c.getLt("CODA_ltKO");
            DateTimeLocalizer mdtl = new DateTimeLocalizer(d);

            //Creo i parametri offered,taken,lost
            int numOk = logCodeLib.getNumLt(okTable, 3);
            int numKo = logCodeLib.getNumLt(koTable, 0);
            int globalOffered = numOk + numKo;
            float flostCallPerc = globalOffered == 0 ? 0f : ((float) numOk / (float) globalOffered) * 100;
            String sLostCallPerc = mdtl.getNumber(flostCallPerc) + "%";
            float flostTakenCallPerc = globalOffered == 0 ? 0f : ((float) numKo / (float) globalOffered) * 100;
            String sLostTakenCallPerc = mdtl.getNumber(flostTakenCallPerc) + "%";

            //Creo l'elemento della ArrayList
            QueryInfo qi = new QueryInfo();
            qi.taken=numOk;
            qi.lost=numKo;
            qi.offered=numOk+numKo;
            qi.pTaken=sLostCallPerc;
            qi.pLost=sLostTakenCallPerc;
            // A random value from 0 to 99,999,999 for each reply, so two runs with identical
            // counts still produce different bodies.
            qi.cacheBreaker = ThreadLocalRandom.current().nextInt(0, 100000000);

            rsp.queryInfo.add(qi);
        } catch (UserException | TechException e) {
            logger.error("",e);
            rsp.setup(OutputReply.Status.ERROR, 0, ((TpfException)e).toString());
        }

        return rsp;
    }

    public static class ProcessQueryResponse extends OutputReply implements Serializable {
        /**
         * Gets one entry on a successful run and stays empty when the catch fires first.
         */
        public ArrayList<QueryInfo> queryInfo = new ArrayList<>();

        public void setup(Status newStatus, int newRunTimeMs, String newMessage) {
            status = newStatus;
            runTimeMs = newRunTimeMs;
            message = newMessage;
            srvTime = System.currentTimeMillis();
        }
    }

    /**
     * Counts for one run. pTaken and pLost hold localized percentage text that already ends in %.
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

    public static class ProcessQueryInput implements Serializable {
        public List<Query> queries;
        public String reportId;
        public String reportName;
    }

    /**
     * Replaces every [ with ( and every ] with ), and changes nothing else. replaceAll treats its
     * first argument as a regex, hence the escaped brackets. For example, "[A GT 1]+[B LT 2]"
     * becomes "(A GT 1)+(B LT 2)".
     */
    public static String parseFilterStringFromJsonToGarlevanFormat(String jsonFilterQuery){
        //Garlevan(ETSTART GT 886)+(ETSTART LT 886)

        String garlevan;
        garlevan = jsonFilterQuery.replaceAll("\\[","(");
        garlevan = garlevan.replaceAll("\\]",")");

        return garlevan;
    }
}
