/*
 * Builds the JSON configuration that a reports page needs, for the user held in the HTTP session.
 * A logged-out user only gets a redirection set up and SYS_DESTINAZIONE set to NOAUTH. For a
 * logged-in user, doRun fills a ReportsSystemSettings with configuration values and many preload
 * lists, then chooses the report to open from REALTIME_AGENT_QUERY and the TPF_XPAR1 parameters.
 * It then works out permissions and stores the settings and translation labels as JSON in the
 * context. Each preload helper returns a new list, kept only where the user holds the row's key or
 * where the row's code is not empty; the nested classes are plain serializable holders for those
 * rows.
 */
package ch.garlevan.app.queuemetrics.svc.reports;

import ch.garlevan.app.queuemetrics.Props;
import ch.garlevan.app.queuemetrics.gwt.server.BaseJsonService;
import ch.garlevan.app.queuemetrics.gwt.server.tpf.LoadAgentPageGwt;
import ch.garlevan.app.queuemetrics.reports.ReportsStorage;
import ch.garlevan.app.queuemetrics.reports.dataStructures.DataBlockView;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Query;
import ch.garlevan.app.queuemetrics.reports.dataStructures.ReactGraphRecipe;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Report;
import ch.garlevan.app.queuemetrics.reports.filters.rewriters.FindFiltersBasedOnVariables;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.vars.VariableDecoder;
import it.garlevan.app.queuemetrics.autenticazione.UrlSignature;
import it.garlevan.app.queuemetrics.caricamento.dynPage.QmReport;
import it.garlevan.app.queuemetrics.caricamento.dynPage.ReportList;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LRow;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.io.Serializable;
import java.sql.Connection;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Request processor whose only entry point is doRun; it hands its results to the page through
 * context keys, not through a return value.
 */
public class TpfLoadPageReports implements TpfProcessorInterface {

    private static final Logger logger = LoggerFactory.getLogger(TpfLoadPageReports.class);
    /**
     * Reads the context, decoder and user from the session, then either prepares a login redirect
     * or fills the context keys REPORTS_cfg and REPORTS_LanguageLabels. The settings are gathered
     * first because the report lookups below search settings.availableReports.
     */
    @Override
    public void doRun(HttpServletRequest request, ServletContext application, Connection dbConn) throws UserException, OptiLockException, TechException {

        // The whole method relies on TPF_CONTESTO, TPF_DECODER and TPF_USER already being in the
        // session; the user is dereferenced straight away.
        HttpSession session = request.getSession();
        LContext contesto = (LContext)session.getAttribute("TPF_CONTESTO");
        LDecoder decoder = (LDecoder)session.getAttribute("TPF_DECODER");
        LUser user = (LUser)session.getAttribute("TPF_USER"); 

        // The current webapp URI is passed to the redirection setup, so that a login can return
        // the user to this page.
        String destination = Web.getWebappURI( request );

        // A numeric user id of 0 is taken to mean that nobody is logged in; that branch sets up
        // only the redirect and the NOAUTH marker, and builds no settings.
        if (user.getNumericUserId() == 0) {
            logger.info("User not logged on");
            UrlSignature.setupRedirectionInContext(contesto, destination);
            contesto.putS("SYS_DESTINAZIONE","NOAUTH");
        } else {
            contesto.putS("SYS_DESTINAZIONE","AUTH");

            // setupUser comes from the GwtEnvironmentSetup parent class and is run before any
            // field of this subclass is filled.
            ReportsSystemSettings settings = new ReportsSystemSettings();
            settings.setupUser(user);

            // preload system settings
            final LProperties globalProperties = FA.props( application );
            // Every value is turned into a string, by prefixing "" where needed, so the page gets
            // one uniform string-to-string map; the queue log file setting is stored as it is
            // returned.
            Map<String, String> configurationProperties = new HashMap<>();
            configurationProperties.put("default.hourly_slot", ""+ Props.defaultHourlySlot(globalProperties));
            configurationProperties.put("sla.initial_interval", ""+ Props.slaInitialInterval(globalProperties));
            configurationProperties.put("sla.interval", "" + Props.slaInterval(globalProperties));
            configurationProperties.put("sla.max_initial_delay", "" + Props.slaMaxInitialDelay(globalProperties));
            configurationProperties.put("sla.max_monitored_delay", "" + Props.slaMaxMonitoredDelay(globalProperties));
            configurationProperties.put("default.shortcalls_wait", "" + Props.defaultShortcallsWait(globalProperties));
            configurationProperties.put("default.shortcalls_talk", "" + Props.defaultShortcallsTalk(globalProperties));
            configurationProperties.put("default.shortcalls_attempts", "" + Props.defaultShortcallsAttempts(globalProperties));
            configurationProperties.put("default.queue_log_file", Props.defaultQueueLogFile(globalProperties));
            configurationProperties.put("default.joinMultiStintCalls", "" + Props.defaultJoinMultiStintCalls(globalProperties));
            configurationProperties.put("default.areacode_digits", "" + Props.defaultAreacodeDigits(globalProperties));
            settings.configurationProperties = configurationProperties;

            // preload other data
            settings.availableAgents = preLoadAvaialableAgentsForUser(user, dbConn);
            // Queues come either from the self-service table in the context or from the database,
            // depending on whether self-service reporting is enabled for this user (see
            // preloadAvailableQueuesForUser).
            settings.availableQueues = preloadAvailableQueuesForUser(user, dbConn, contesto);
            settings.availableDataBlockViews = preloadAvailableDataBlockViewsForUser(dbConn, user);
            // The reports must be loaded here, before the parameter parsing below, because
            // findReportId searches this list for the "RT" title and for any reportName parameter.
            settings.availableReports = preloadAvailableReportsForUser(user, dbConn, contesto, globalProperties, decoder);

            settings.disconnectionCauses = preloadDisconnectionCauses(contesto);
            settings.pauseCodes = preloadPauseCodes(contesto);
            settings.locations = preloadLocations(contesto);
            settings.agentGroups = preloadAgentGroups(contesto);
            settings.servers = preloadServers(contesto);
            settings.outcomes = preloadOutcomes(contesto);
            settings.featureCodes = preloadFeatureCodes(contesto);
            settings.skills = preloadSkills(contesto);
            settings.tags = preloadTags(contesto);
            settings.ivrs = preloadIvrs(contesto);
            settings.users = preloadUsers(contesto);
            // The DOs list is taken as it is from ReportList.REPORTS_DO, with no per-user
            // filtering.
            settings.DOs = ReportList.REPORTS_DO;
            // Text direction is derived from the decoder, which is the same object that supplies
            // the labels saved at the end.
            settings.ltr = FA.isLtrLanguage( decoder );

            //  analyze the xpar1
            //   for position arguments containing data
            String[] paramList = contesto.getS("TPF_XPAR1").split("\\&");

            // "-1" means that no report has been chosen yet; it is the same value that
            // findReportId returns when no title matches.
            String reportId = "-1";
            // An empty string means that there is no external query; the code tests this by
            // length, not against null.
            String externalQuery = "";

            // Check if we have the known REALTIME_AGENT_QUERY argument
            // passed in the context
            if (contesto.defined("REALTIME_AGENT_QUERY")) {
                // Any realtime agent query marks the page as a throwaway, even when serializing it
                // to JSON fails.
                ObjectMapper mapper = new ObjectMapper();
                settings.isThrowAway = true;
                try {
                    // The context object is turned into a JSON string, so that it travels in the
                    // same form as a "query" URL parameter would.
                    Object realtime = contesto.get("REALTIME_AGENT_QUERY");
                    externalQuery = mapper.writeValueAsString(realtime);
                    // The realtime entry is dropped from the context once it has been copied, so
                    // that the context no longer holds it.
                    contesto.eliminaPrefisso("REALTIME_AGENT_QUERY");
                    // A saved report titled exactly "RT" is reused if one exists; otherwise the
                    // throwaway report is given the title "RT".
                    reportId = findReportId ("RT", settings.availableReports);
                    if ( reportId.equals("-1")) {
                        settings.externalTitle = "RT";
                    }
                } catch (JsonProcessingException e) {
                    // If serialization fails, externalQuery stays empty, but isThrowAway remains
                    // true.
                    logger.error("REALTIME Query cannot be parsed to JSON. invalid.");
                }
            }


            // Now, cycle and see if we have other command parameters
            for (String tt : paramList) {
                // Only pieces of the form name=value are used: "reportId=" splits into 1 part and
                // "query=a=b" into 3, so both are ignored. Parameters are read after the realtime
                // query, so a "query" or "reportId" given here overrides it, and of repeated names
                // the last one wins.
                String[] param = tt.split("=");
                if (param.length == 2) {
                    String id = param[0];
                    String value = param[1];
                    switch (id) {
                        case "reportId":
                            reportId = value;
                            break;
                        case "reportName":
                            reportId = findReportId(value, settings.availableReports);
                            break;
                        case "query":
                            // Only the query value is URL-decoded; reportId and reportName are
                            // used exactly as they appear.
                            externalQuery = Str.urldecode(value);
                            break;
                    }
                }
            }



            // The page becomes a throwaway when an external query is present or the id is not
            // positive. For example, with no parameters and no realtime query, reportId is still
            // "-1", so isThrowAway becomes true and reportId becomes "R1". With query=... and
            // reportId=12, the id 12 is kept but the page is still a throwaway.
            if (externalQuery.length() > 0 || U.cint(reportId) <= 0) {
                settings.isThrowAway = true;
                if (externalQuery.length() > 0) {
                    settings.externalQuery = externalQuery;
                }
                if (U.cint(reportId) <= 0) {
                    reportId = "R1";
                }
            }

            settings.reportId = reportId;
            // The public base URL ends with a slash, so the page can append relative paths to it
            // directly.
            settings.baseQmUrl = FA.getPublicQmBaseUrlWithSlash(request, globalProperties);

            // A second storage instance is built here, for a lookup by id; the one inside
            // preloadAvailableReportsForUser is not kept.
            ReportsStorage storage = ReportsStorage.build(dbConn, user, globalProperties, contesto, decoder);
            ReportsStorage.ManyReports manyReports = storage.fetchCompleteReportById(U.cint(reportId));

            Report report = null;

            // The numeric id is sent to the page as a string, matching the other string fields of
            // the settings.
            settings.currentUser = "" + user.getNumericUserId();

            settings.isSSAR = FA.isSelfServiceReportingEnabled(user, contesto);
            // Ownership means that the logged-in user's numeric id equals the owner value read
            // from the database for reportId, after conversion with U.cint.
            settings.isOwner = user.getNumericUserId() == U.cint(FA.getReportOwner( reportId, dbConn ));

            // Publishing needs SQUERY_FORALL; creating needs either SQUERY_ADD or USR_REPORTS.
            settings.canPublish = user.hasKey("SQUERY_FORALL");
            settings.canCreate = user.hasKey("SQUERY_ADD") || user.hasKey("USR_REPORTS");
            // When the lookup finds reports, only the first one is used; edit rights come either
            // from ownership or from holding both USR_REPORTS and that report's own editing key.
            if (manyReports.reports != null && manyReports.reports.size() > 0) {
                report = manyReports.reports.get(0);
                settings.canEdit = settings.isOwner || (user.hasKey("USR_REPORTS") && user.hasKey(report.getEditingKey()));

                // Preload data on query if present
                FindFiltersBasedOnVariables.VarsInFilter varsDecoded = preloadDecodedVariables(dbConn, report.getQuery() );
                // The clients and cases referred to by variables in the report's filters are
                // decoded now, so the page can show their labels; without a report these keep
                // their empty defaults.
                settings.decodedCases = varsDecoded.cases;
                settings.decodedClients = varsDecoded.clients;

            } else {
                // throwaway reports are editable, for the currently logged user
                settings.canEdit = settings.isThrowAway;
            }

            // Save into the page
            contesto.putS("REPORTS_cfg", BaseJsonService.toJson( settings ));

            // The decoder's full translation map is extended with the locale's decimal and
            // grouping separators. For an Italian locale, for example, these would be ',' and '.'.
            Map<String, String> decodedLabels = decoder.getCompleteTranslation();
            DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols( decoder.getLocale() );
            decodedLabels.put("__dateformat_decsep", ""+otherSymbols.getDecimalSeparator());
            decodedLabels.put("__dateformat_thosep", ""+otherSymbols.getGroupingSeparator());
            contesto.putS("REPORTS_LanguageLabels", BaseJsonService.toJson( decodedLabels ));
        }
    }


    /**
     * Returns the id of the first report in the list, or "-1" when the list is empty, the same
     * "nothing found" value used elsewhere in this class.
     */
    private String getFirstReportForUser(ReportsStorage.ManyReports allMyReports) throws TechException {
        if (allMyReports.reports.size() > 0) {
            return allMyReports.reports.get(0).getReportId();
        } else {
            return "-1";
        }
    }


    /**
     * Reads every known agent, sorted by name, and keeps only those whose chiave_agente is a key
     * that the user holds; a user with none of those keys gets an empty list.
     */
    public static List<AgentInfo> preLoadAvaialableAgentsForUser(LUser user, Connection dbConn ) throws TechException {
        List<AgentInfo> res = new ArrayList<>();
        String sql =
                "SELECT "
                        + "id_agente"
                        + " , nome_agente"
                        + " , descr_agente"
                        + ", chiave_agente"
                        + " FROM agenti_noti"
                        + " ORDER BY nome_agente ASC";

        // The raw cast lets the untyped rows() list be iterated as LRow.
        for (LRow dbrig : (List<LRow>) (List) SQL.selectLtt(dbConn, sql).rows()) {
            AgentInfo ai = new AgentInfo();
            ai.id_agente = dbrig.getS("id_agente");
            ai.nome_agente = dbrig.getS("nome_agente");
            ai.descr_agente = dbrig.getS("descr_agente");
            ai.chiave_agente = dbrig.getS("chiave_agente");

            // Add only if the system users can see this agent...
            if (user.hasKey(ai.chiave_agente)) {

                res.add(ai);
            }
        }
        return res;
    }

    /**
     * One row of agenti_noti, read by column name, as sent to the page in availableAgents.
     */
    public static class AgentInfo implements Serializable {
        public String id_agente;
        public String nome_agente ;
        public String descr_agente ;
        public String chiave_agente ;

        @Override
        public String toString() {
            return "AgentInfo{" +
                    "id_agente='" + id_agente + '\'' +
                    ", nome_agente='" + nome_agente + '\'' +
                    ", descr_agente='" + descr_agente + '\'' +
                    ", chiave_agente='" + chiave_agente + '\'' +
                    '}';
        }
    }

    /**
     * Compares titles for exact, case-sensitive equality; when two reports share a title, the
     * first in list order wins. It returns "-1" when nothing matches.
     */
    public String findReportId(String reportName, ReportsStorage.ManyReports manyReports) {
        for (Report report: manyReports.reports) {
            if (reportName.equals(report.getTitle()) ) {
                return report.getReportId();
            }
        }

        return "-1";
    }

    /**
     * Both branches keep only queues whose visibility_key the user holds, but they read different
     * sources. The self-service branch reads the DATI_code table from the context by position and
     * never sets visible_in_frontpage, which therefore stays false. The other branch runs the SQL
     * query and reads each column by name.
     */
    public static List<QueueInfo> preloadAvailableQueuesForUser(LUser user, Connection dbConn, LContext contesto) throws TechException {
        List<QueueInfo> res = new ArrayList<>();
        String sql =
                "SELECT "
                        + "id_coda , nome_coda , composizione_coda, visibility_key , q_direction, q_frontpage"
                        + " FROM code_possibili"
                        + " ORDER BY nome_coda ASC";

        boolean useSSAR = false;
        if (FA.isSelfServiceReportingEnabled(user, contesto)) {
            useSSAR = true;
        }

        if (useSSAR) {
            // use self-service: the filtered table is read by column position
            for (LRow dbrig : (List<LRow>) (List) FA.filterSelectableQueuesForSSARep(user, contesto.getLt("DATI_code")).rows()) {
                // Column order in the filtered table: 0 is the name, 1 the composition, 2 the id,
                // 3 the visibility key, 4 the direction.
                QueueInfo qi = new QueueInfo();
                qi.id_coda = dbrig.getS(2);
                qi.nome_coda = dbrig.getS(0);
                qi.composizione_coda = dbrig.getS(1);
                qi.visibility_key = dbrig.getS(3);
                qi.q_direction = dbrig.getS(4);

                 if (user.hasKey(qi.visibility_key)) {
                    res.add(qi);
                }
            }

        } else {
            // use all queues
            for (LRow dbrig : (List<LRow>) (List) SQL.selectLtt(dbConn, sql).rows()) {
                QueueInfo qi = new QueueInfo();
                qi.id_coda = dbrig.getS("id_coda");
                qi.nome_coda = dbrig.getS("nome_coda");
                qi.composizione_coda = dbrig.getS("composizione_coda");
                qi.visibility_key = dbrig.getS("visibility_key");
                qi.q_direction = dbrig.getS("q_direction");
                // Only the exact string "1" makes a queue visible on the front page; any other
                // value, "0" included, gives false.
                qi.visible_in_frontpage = dbrig.getS("q_frontpage").equals("1");
                if (user.hasKey(qi.visibility_key)) {
                    res.add(qi);
                }
            }
        }


        return res;
    }


    /**
     * Turns each QmReport flagged as visible in reports into a DataBlockView. Ids are numbered
     * only over the visible entries: if only the 1st and 3rd entries are visible, they get "t0"
     * and "t1". The description reads "shortCode - dataObject.method".
     */
    public static List<DataBlockView> preloadAvailableDataBlockViewsForUser(Connection dbConn, LUser user) {
        List<DataBlockView> views = new ArrayList<>();
        ArrayList allViews = (ArrayList) ReportList.getAllReportsAsList(dbConn, user);
        int viewNumber = 0;
        for (Object xview: allViews) {
            QmReport oneView = (QmReport) xview;
            if (oneView.isVisibleInReports() ) {
                String descr = oneView.getShortCode() + " - " +
                        oneView.getStDataObject() + "." + oneView.getStMethod();

                DataBlockView block = DataBlockView.build(
                        "t"+viewNumber,
                        oneView.getStDataObject(),
                        oneView.getStMethod(),
                        oneView.getShortCode(),
                        oneView.getStDefaultTitle(),
                        descr,
                        oneView.getStProperties());
                // The graph recipe is attached after build because buildFromDataBlockView takes
                // the finished block as its input.
                block.setReactGraphRecipe(
                    ReactGraphRecipe.buildFromDataBlockView(block, dbConn, user)
                );

                views.add(block);
                viewNumber++;
            }
        }
        return views;
    }


    /**
     * Returns every complete report that the storage fetches for this user; doRun then uses this
     * result for the title lookups.
     */
    public ReportsStorage.ManyReports preloadAvailableReportsForUser(LUser user, Connection dbConn, LContext contesto, LProperties globalProperties, LDecoder decoder) throws TechException {
        ReportsStorage storage = ReportsStorage.build(dbConn, user, globalProperties, contesto, decoder);
        ReportsStorage.ManyReports manyReports = storage.fetchCompleteReportsForThisUser();
        return manyReports;
    }

    /**
     * One queue as sent to the page; visible_in_frontpage is only filled when the list comes from
     * the database.
     */
    public static class QueueInfo implements Serializable {
        public String id_coda;
        public String nome_coda;
        public String composizione_coda;
        public String visibility_key;
        public String q_direction;
        public boolean visible_in_frontpage;

        @Override
        public String toString() {
            return "QueueInfo{" +
                    "id_coda='" + id_coda + '\'' +
                    ", nome_coda='" + nome_coda + '\'' +
                    ", composizione_coda='" + composizione_coda + '\'' +
                    ", visibility_key='" + visibility_key + '\'' +
                    ", visible_in_frontpage='" + visible_in_frontpage + '\'' +
                    '}';
        }
    }


    /**
     * Reads column 0 as the code and column 1 as the description from the context table; rows with
     * an empty code are skipped, but a code of "0" is kept.
     */
    public List<DisconnectionCause> preloadDisconnectionCauses(LContext contesto) {
        List<DisconnectionCause> res = new ArrayList<>();
        for (LRow r : (List<LRow>) (List) contesto.getLt("DATI_cause_sconnessione_selectable").rows()) {
            String code = r.getS(0);
            String description = r.getS(1);
            if (code.length() > 0) {
               res.add( DisconnectionCause.build(code, description) );
            }
        }
        return res;
    }

    public static class DisconnectionCause implements Serializable {
        public String code;
        public String description;

        public static DisconnectionCause build(String code, String descr) {
            DisconnectionCause cause = new DisconnectionCause();
            cause.code = code;
            cause.description = descr;
            return cause;
        }

        @Override
        public String toString() {
            return "DisconnectionCause{" +
                    "code='" + code + '\'' +
                    ", description='" + description + '\'' +
                    '}';
        }
    }



    /**
     * Same rule as for disconnection causes: only an empty code is skipped, so "0" is kept.
     */
    public static List<PauseCode> preloadPauseCodes(LContext contesto) {
        List<PauseCode> res = new ArrayList<>();
        for (LRow r : (List<LRow>) (List) contesto.getLt("DATI_pause_codes").rows()) {
            String code = r.getS(0);
            String description = r.getS(1);
            if (code.length() > 0) {
                res.add( PauseCode.build(code, description) );
            }
        }
        return res;
    }

    public static class PauseCode implements Serializable {
        public String code;
        public String description;

        public static PauseCode build(String code, String descr) {
            PauseCode cause = new PauseCode();
            cause.code = code;
            cause.description = descr;
            return cause;
        }

        @Override
        public String toString() {
            return "PauseCode{" +
                    "code='" + code + '\'' +
                    ", description='" + description + '\'' +
                    '}';
        }
    }


    /**
     * Skips rows whose id is empty or exactly "0", so an id of "00" would still be kept.
     */
    public static List<Location> preloadLocations(LContext contesto) {
        List<Location> res = new ArrayList<>();
        for (LRow r : (List<LRow>) (List) contesto.getLt("DATI_locations_selectable").rows()) {
            String id = r.getS(0);
            String description = r.getS(1);
            if (id.length() > 0 && ! id.equals("0")) {
                res.add( Location.build(id, description) );
            }
        }
        return res;
    }

    public static class Location implements Serializable {
        public String id;
        public String description;

        public static Location build(String id, String descr) {
            Location loc = new Location();
            loc.id = id;
            loc.description = descr;
            return loc;
        }

        @Override
        public String toString() {
            return "Location{" +
                    "id='" + id + '\'' +
                    ", description='" + description + '\'' +
                    '}';
        }
    }


    /**
     * Uses the same filter as for locations: ids that are empty or "0" are dropped, and column 1
     * becomes the description.
     */
    public static List<AgentGroup> preloadAgentGroups(LContext contesto) {
        List<AgentGroup> res = new ArrayList<>();
        for (LRow r : (List<LRow>) (List) contesto.getLt("DATI_agentgroups_selectable").rows()) {
            String id = r.getS(0);
            String description = r.getS(1);
            if (id.length() > 0 && ! id.equals("0")) {
                res.add( AgentGroup.build(id, description) );
            }
        }
        return res;
    }

    public static class AgentGroup implements Serializable {
        public String id;
        public String description;

        public static AgentGroup build(String id, String descr) {
            AgentGroup loc = new AgentGroup();
            loc.id = id;
            loc.description = descr;
            return loc;
        }

        @Override
        public String toString() {
            return "AgentGroup{" +
                    "id='" + id + '\'' +
                    ", description='" + description + '\'' +
                    '}';
        }
    }


    /**
     * Servers are filtered with the same empty-or-"0" rule, read from DATI_servers_selectable.
     */
    public static List<Server> preloadServers(LContext contesto) {
        List<Server> res = new ArrayList<>();
        for (LRow r : (List<LRow>) (List) contesto.getLt("DATI_servers_selectable").rows()) {
            String id = r.getS(0);
            String description = r.getS(1);
            if (id.length() > 0 && ! id.equals("0")) {
                res.add( Server.build(id, description) );
            }
        }
        return res;
    }

    public static class Server implements Serializable {
        public String id;
        public String description;

        public static Server build(String id, String descr) {
            Server res = new Server();
            res.id = id;
            res.description = descr;
            return res;
        }
    }


    /**
     * Call outcomes come from DATI_call_status_selectable; the id ends up in the field named
     * outcome.
     */
    public static List<Outcome> preloadOutcomes(LContext contesto) {
        List<Outcome> res = new ArrayList<>();
        for (LRow r : (List<LRow>) (List) contesto.getLt("DATI_call_status_selectable").rows()) {
            String id = r.getS(0);
            String description = r.getS(1);
            if (id.length() > 0 && ! id.equals("0")) {
                res.add( Outcome.build(id, description) );
            }
        }
        return res;
    }

    /**
     * The code is stored in the field named outcome, not in id.
     */
    public static class Outcome implements Serializable {
        public String outcome;
        public String description;

        public static Outcome build(String code, String descr) {
            Outcome res = new Outcome();
            res.outcome = code;
            res.description = descr;
            return res;
        }
    }


    /**
     * Feature codes are read from DATI_call_features_selectable, with ids that are empty or "0"
     * removed.
     */
    public static List<FeatureCode> preloadFeatureCodes(LContext contesto) {
        List<FeatureCode> res = new ArrayList<>();
        for (LRow r : (List<LRow>) (List) contesto.getLt("DATI_call_features_selectable").rows()) {
            String id = r.getS(0);
            String description = r.getS(1);
            if (id.length() > 0 && ! id.equals("0")) {
                res.add( FeatureCode.build(id, description) );
            }
        }
        return res;
    }

    public static class FeatureCode implements Serializable {
        public String featureCode;
        public String description;

        public static FeatureCode build(String code, String descr) {
            FeatureCode res = new FeatureCode();
            res.featureCode = code;
            res.description = descr;
            return res;
        }
    }


    /**
     * Skills are filtered with the same empty-or-"0" rule as the other selectable lists.
     */
    public static List<Skill> preloadSkills(LContext contesto) {
        List<Skill> res = new ArrayList<>();
        for (LRow r : (List<LRow>) (List) contesto.getLt("DATI_skills_selectable").rows()) {
            String id = r.getS(0);
            String description = r.getS(1);
            if (id.length() > 0 && ! id.equals("0")) {
                res.add( Skill.build(id, description) );
            }
        }
        return res;
    }

    public static class Skill implements Serializable {
        public String skill;
        public String description;

        public static Skill build(String skill, String descr) {
            Skill res = new Skill();
            res.skill = skill;
            res.description = descr;
            return res;
        }
    }


    /**
     * Tags come from DATI_call_tags_selectable; the id ends up in the tag field.
     */
    public static List<Tag> preloadTags(LContext contesto) {
        List<Tag> res = new ArrayList<>();
        for (LRow r : (List<LRow>) (List) contesto.getLt("DATI_call_tags_selectable").rows()) {
            String id = r.getS(0);
            String description = r.getS(1);
            if (id.length() > 0 && ! id.equals("0")) {
                res.add( Tag.build(id, description) );
            }
        }
        return res;
    }

    public static class Tag implements Serializable {
        public String tag;
        public String description;

        public static Tag build(String skill, String descr) {
            Tag res = new Tag();
            res.tag = skill;
            res.description = descr;
            return res;
        }
    }


    /**
     * Only empty keys are skipped here, so an IVR key of "0" is kept, unlike for most other lists.
     */
    public static List<Ivr> preloadIvrs(LContext contesto) {
        List<Ivr> res = new ArrayList<>();
        for (LRow r : (List<LRow>) (List) contesto.getLt("DATI_decode_ivr").rows()) {
            String id = r.getS(0);
            String description = r.getS(1);
            if (id.length() > 0 ) {
                res.add( Ivr.build(id, description) );
            }
        }
        return res;
    }

    /**
     * Holds the IVR code in key and its description in value.
     */
    public static class Ivr implements Serializable {
        public String key;
        public String value;

        public static Ivr build(String key, String descr) {
            Ivr res = new Ivr();
            res.key = key;
            res.value = descr;
            return res;
        }
    }


    /**
     * Users with an empty id or an id of "0" are left out; column 1 becomes the name.
     */
    public static List<User> preloadUsers(LContext contesto) {
        List<User> res = new ArrayList<>();
        for (LRow r : (List<LRow>) (List) contesto.getLt("DATI_users").rows()) {
            String id = r.getS(0);
            String description = r.getS(1);
            if (id.length() > 0 && ! id.equals("0") ) {
                res.add( User.build(id, description) );
            }
        }
        return res;
    }

    public static class User implements Serializable {
        public String user;
        public String name;

        public static User build(String code, String descr) {
            User res = new User();
            res.user = code;
            res.name = descr;
            return res;
        }
    }

    /**
     * The variable decoder reads filters only in the text format, so query.filters is converted
     * from JSON first. The cases and clients in the result are what doRun stores in the settings.
     */
    public static FindFiltersBasedOnVariables.VarsInFilter preloadDecodedVariables(Connection dbConn, Query query) throws TechException {
        // the decoder expects the filter in the text format, so convert it from JSON first
        String filterInGarlevan = ProcessQuery.parseFilterStringFromJsonToGarlevanFormat( query.filters );
        FindFiltersBasedOnVariables.VarsInFilter varsDecoded = VariableDecoder.decodeAllVarsInFilter(dbConn, filterInGarlevan  );
        return varsDecoded;
    }

    /**
     * The object that doRun serializes into REPORTS_cfg. Every field starts as an empty string, an
     * empty immutable collection or false, so an unset field is never null. Because the default
     * collections are immutable, code must assign a new collection to a field rather than add to
     * the default one.
     */
    public static class ReportsSystemSettings extends LoadAgentPageGwt.GwtEnvironmentSetup {
        /**
         * Holds the configuration values that doRun fills, with each value already turned into a
         * string.
         */
        public Map<String, String> configurationProperties = Collections.emptyMap();

        /**
         * Filled only when a stored report is found, from the variables decoded in its filters.
         */
        public Map<String, String> decodedClients = Collections.emptyMap();
        public Map<String, String> decodedCases = Collections.emptyMap();

        // User's list of available agents
        public List<AgentInfo> availableAgents = Collections.emptyList();

        // User's list of available queues
        public List<QueueInfo> availableQueues = Collections.emptyList();

        // Available Datablocks
        public List<DataBlockView> availableDataBlockViews = Collections.emptyList();

        // Available Reports
        public ReportsStorage.ManyReports availableReports = new ReportsStorage.ManyReports();

        // Other lists
        public List<DisconnectionCause> disconnectionCauses = Collections.emptyList();
        public List<PauseCode> pauseCodes = Collections.emptyList();
        public List<Location> locations = Collections.emptyList();
        public List<AgentGroup> agentGroups = Collections.emptyList();
        public List<Server> servers = Collections.emptyList();
        public List<Outcome> outcomes = Collections.emptyList();
        public List<FeatureCode> featureCodes = Collections.emptyList();
        public List<Skill> skills = Collections.emptyList();
        public List<Tag> tags = Collections.emptyList();
        public List<Ivr> ivrs = Collections.emptyList();
        public List<User> users = Collections.emptyList();

        /**
         * Holds the REPORTS_DO list of ReportList, as copied by doRun.
         */
        public List<String> DOs = Collections.emptyList();

        // EXTERNAL INTERFACE.. pre-selected report
        public String reportId = "";

        /**
         * The public base URL, which always ends with a slash.
         */
        public String baseQmUrl = "";

        /**
         * Set only when a non-empty query came from the URL or from the realtime context entry.
         */
        public String externalQuery="";
        /**
         * Set to "RT" only for a realtime query that has no saved report with that title.
         */
        public String externalTitle = "";

        /**
         * The logged-in user's numeric id, as a string.
         */
        public String currentUser = "";

        public boolean isOwner = false;
        public boolean canEdit = false;
        public boolean canPublish = false;
        public boolean canCreate = false;
        public boolean isSSAR = false;
        /**
         * True when the page shows an unsaved, ad-hoc report; when no stored report is found, this
         * flag alone decides canEdit.
         */
        public boolean isThrowAway = false;
        /**
         * True means left-to-right text; doRun overwrites it from the decoder's language.
         */
        public boolean ltr = true;
    }
}
