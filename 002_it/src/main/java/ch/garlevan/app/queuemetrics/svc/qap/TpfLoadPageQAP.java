/*
 * Builds the settings for the agent page of a logged-on user and stores them, with the language
 * labels, as JSON strings in the session context. doRun reads the context, decoder and user from
 * the session. If the numeric user id is 0, it sets up a redirection and stops. Otherwise it fills
 * a fresh QAPSystemSettings from the user, the user's row in agenti_noti and many property values.
 * It then calls setupPlatformFeatures and setupPhoneAudioSrcs, and only after those runs the two
 * JSON conversions, so their values end up in QAP_cfg.
 */
package ch.garlevan.app.queuemetrics.svc.qap;

import ch.garlevan.app.queuemetrics.Keys;
import ch.garlevan.app.queuemetrics.Props;
import ch.garlevan.app.queuemetrics.gwt.server.BaseJsonService;
import ch.garlevan.app.queuemetrics.gwt.server.tpf.LoadAgentPageGwt;
import ch.garlevan.app.queuemetrics.gwt.shared.containers.AgentVisibleGroup;
import ch.garlevan.app.queuemetrics.gwt.shared.containers.AgentVisibleUser;
import ch.garlevan.app.queuemetrics.misc.UrlExpando;
import ch.garlevan.app.queuemetrics.platform.PBXConsole;
import ch.garlevan.app.queuemetrics.platform.Platform;
import ch.garlevan.app.queuemetrics.platform.PlatformFactory;
import ch.garlevan.app.queuemetrics.svc.general.TpfUtils;
import ch.garlevan.app.queuemetrics.svc.memo.TpfLoadPageMemo;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.AnalizzaLogCodeFactory;
import it.garlevan.app.queuemetrics.autenticazione.UrlSignature;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;
import it.garlevan.tpf.transaction.servlets.ClassRunnerLite;

import java.sql.Connection;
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
 * Processor called with the request, the servlet context and an open database connection; all its
 * work happens inside doRun.
 */
public class TpfLoadPageQAP implements TpfProcessorInterface {
    
    private static final Logger logger = LoggerFactory.getLogger(TpfLoadPageQAP.class);

    /**
     * Holds the request of the current doRun call; it is assigned as the first step and read again
     * when the class runner is initialised.
     */
    HttpServletRequest request;
            
    @Override
    public void doRun(HttpServletRequest request, ServletContext servletContext, Connection dbConn) throws UserException, OptiLockException, TechException {
        this.request = request;
        
        HttpSession session = request.getSession();
        // The code expects the context, decoder and user attributes to be present in the session,
        // and uses them without checks.
        LContext ctx = (LContext) session.getAttribute("TPF_CONTESTO");
        LDecoder lCoder = (LDecoder) session.getAttribute("TPF_DECODER");
        LUser user = (LUser) session.getAttribute("TPF_USER");
        String baseUrl = Web.getWebappURI(request);
        
        // A numeric id of 0 counts as not logged on: SYS_DESTINAZIONE becomes NOAUTH and the
        // method returns before any query or JSON is written, while logged-on users get AUTH.
        if (user.getNumericUserId() == 0) {
            logger.info("User not logged on");
            UrlSignature.setupRedirectionInContext(ctx, baseUrl);
            ctx.putS("SYS_DESTINAZIONE", "NOAUTH");
            return;
        } else {
            ctx.putS("SYS_DESTINAZIONE", "AUTH");
        }
    
        // Complete translation map of the session decoder, turned into JSON at the end as
        // QAP_LanguageLabels.
        Map translation = lCoder.getCompleteTranslation();
        LProperties props = FA.props(servletContext);
        
        QAPSystemSettings cfg = new QAPSystemSettings();
        // setupUser from the parent settings class runs first, then the login fields are copied
        // one by one from the same user.
        cfg.setupUser(user);
        cfg.baseName = Web.getWebApp(request);
        cfg.login_name = user.getLogin();
        cfg.login_fullname = user.getRealName();
        cfg.login_email = user.getEmail();
        cfg.login_id = user.getNumericUserId();
        cfg.login_keys = user.getSetOfActiveKeys();
        cfg.masterkey = user.getMasterkey();
        // Keeps the part of the login after its last slash, so "sip/101" gives "101"; with no
        // slash, lastIndexOf returns -1, the start becomes 0 and the whole login is kept.
        cfg.agentCode = user.getLogin().substring( user.getLogin().lastIndexOf('/') + 1);
        
        // Looks up the agent whose nome_agente equals the full login, with the login passed
        // through SQL.quoteString before it is placed in the query text.
        LTitledTable ltAgente = SQL.selectLtt(dbConn, 
                                   "  SELECT `id_agente`, `nome_agente`, `descr_agente`," +
                                   "        `aliases`, `location`, `group_by`, `current_terminal`," +
                                   "        `vnc_url`, `supervised_by`, `xmpp_address`, `default_server`" +
                                   "   FROM agenti_noti A" +
                                   "  WHERE nome_agente = '" + SQL.quoteString(user.getLogin()) + "'");

        // Agent fields are filled only when exactly one row matches; zero or several rows leave
        // the defaults (agent_id 0, empty strings), and these defaults then feed the URL expansion
        // below.
        if (ltAgente.numRows() == 1) {
            cfg.agent_id = ltAgente.getI(0, "id_agente");
            cfg.agent_name = ltAgente.getS(0, "descr_agente");
            cfg.agent_aliases = ltAgente.getS(0, "aliases");
            cfg.agent_server = ltAgente.getS(0, "default_server");
            cfg.agent_extension = ltAgente.getS(0, "current_terminal");
        }

    
        // A single expander is reused: agent code, extension and server are set once, and each
        // later setUrlToExpand only swaps the template, so the CRM, web1 and web2 URLs all expand
        // with the same agent values.
        UrlExpando urle = new UrlExpando();
        cfg.user_id = ""+user.getNumericUserId();
        // Lowercased so the page sees one spelling, with "all" when the property is absent.
        cfg.cfg_queuemode = props.getS("realtime.dynamicLoginQueues", "all").toLowerCase();
        cfg.agent_nodialout = Keys.canDialout(user);
        cfg.can_use_hid = Keys.canUseHID(user);
        cfg.cfg_autoopenurl = props.getB("realtime.agent_autoopenurl", false);
        // Polling delay read as text with default "5" and converted with U.cint.
        cfg.cfg_activepolling_rate = U.cint(props.getS("realtime.ajaxPollingDelay", "5"));
        cfg.cfg_agentRegexp = props.getS("realtime.agentRegexp","");
        cfg.cfg_extensionRegexp = props.getS("realtime.extensionRegexp", "");
        cfg.cfg_lockedAgentPopup = props.getB("default.lockedAgentPopupCode", false);
        cfg.cfg_preventLoggedAgentInfoChanges = props.getB("realtime.preventLoggedAgentInfoChanges", true);
        cfg.cfg_hotdesking = Props.isHotdesking(props);
        cfg.cfg_clustermode = FA.isClusterMode(ctx);
        cfg.cfg_pauseCodeReqd = props.getB("default.pausecoderequired", false);
        // QA tracking needs both the QA_TRACK key and a non-empty DATI_QAE_ltForms table in the
        // context; because of the short-circuit, the table is read only when the key is present.
        cfg.cfg_trackQAEnabled = user.hasKey("QA_TRACK") 
        	&& ctx.getLt("DATI_QAE_ltForms").numRows() != 0;

        cfg.cfg_rememberLastExtension = props.getB("default.rememberLastExtension", true);
        cfg.cfg_qmlogo_url = props.getS("default.agent_qmlogo_url", "");
        urle.setUrlToExpand(Props.defaultCrmApp(props))
                .setStAgent(cfg.agentCode)
                .setStExtension(cfg.agent_extension)
                .setStServerID(cfg.agent_server);
        
        cfg.crmapp = urle.expandUrl(true);
        cfg.agent_openUrlInPopup = props.getB("agent.openUrlInPopup", false);
        cfg.agent_leaveAllQueuesOnLogoff = props.getB("agent.leaveAllQueuesOnLogoff", false);
        cfg.default_callStatusTimeout = props.getS("default.callStatusTimeout");
        cfg.crmlabel = props.getS("default.crmlabel","");
        // A label is made up only when a CRM URL resolved but no label is set: an empty label with
        // a non-empty crmapp gives "CRM", while two empty values stay empty.
        if (cfg.crmlabel.equals("") && !cfg.crmapp.equals("")) {
            cfg.crmlabel = "CRM";
        }

        // Same expander as the CRM URL, with a new template, so each agent URL is expanded with
        // the agent code, extension and server set earlier.
        cfg.agent_web1_url = urle.setUrlToExpand( props.getS("realtime.agent_web1_url", "")).expandUrl(true);
        cfg.agent_web1_label = props.getS("realtime.agent_web1_label", "");
        cfg.agent_web2_url = urle.setUrlToExpand( props.getS("realtime.agent_web2_url", "")).expandUrl(true);
        cfg.agent_web2_label = props.getS("realtime.agent_web2_label", "");
        cfg.agent_webpanel1_url = props.getS("realtime.agent_webpanel1_url", "");
        cfg.agent_webpanel1_label = props.getS("realtime.agent_webpanel1_label", "");
        cfg.agent_background_url = props.getS("realtime.agent_background_url", "");
        cfg.agent_outcomeListVisibleSize = U.cint(props.getS("agent.outcome_size", "15"));
        cfg.agent_pauseDialout = props.getB("agent.pause_dialout", false);
        // set it to the default if not customized
        if (cfg.agent_background_url.isEmpty()) {
            // The public base URL already ends in a slash, so the relative path is appended
            // without one.
            cfg.agent_background_url = FA.getPublicQmBaseUrlWithSlash(request, props) + "qm/agent_page_gwt_background.jsp";
        }
        
        cfg.realtime_use_row_cache = props.getB("realtime.useRowCache", false);
        cfg.realtime_use_active_polling = props.getB("realtime.useActivePolling", false);
        // Tells the page whether the configured queue log source can be used by the agent page, as
        // decided by AnalizzaLogCodeFactory.
        cfg.qlog_uri_is_valid_for_agent_page = AnalizzaLogCodeFactory.isValidForAgentPage( Props.defaultQueueLogFile(props));

        // Both limits are read with no default value and converted with U.cint.
        cfg.maxOngoingWaitTime = U.cint(props.getS("default.maxOngoingWaitTime"));
        cfg.maxOngoingTalkTime = U.cint(props.getS("default.maxOngoingTalkTime"));
        cfg.agentCanAmendPause = props.getB("default.agentCanAmendPause", true);
        cfg.wombatPreviewDialingUrl =   props.getS("wombat.previewDialingUrl", "");
        cfg.wombatRecallEnabled =  props.getB("default.wombat.agent_recall_enabled",false);


        // Must run before the JSON conversion below, since the PBX feature flags, the user and
        // group lists and the audio sources are all written into cfg.
        setupPlatformFeatures(cfg, user, props, dbConn);
        setupPhoneAudioSrcs(cfg, props);
        
        //Precaricamento XPAR1
        String xpar1 = TpfUtils.decodeURIComponent(ctx.getS("TPF_XPAR1"));
        // Splits XPAR1 on "&" and then each piece on "="; only pieces with exactly two parts are
        // kept, so "a=b&c&d=e=f" yields just a→b, and a repeated key keeps its last value.
        String [] line = xpar1.split("\\&");
        
        Map xpar1map = new HashMap();
        
        for (String val : line) {
            String pair[] = val.split("=");
            if (pair.length == 2) xpar1map.put(pair[0], pair[1]);
        }

        // The page reads its labels and settings from these two context keys as JSON strings.
        ctx.putS("QAP_LanguageLabels", BaseJsonService.toJson(translation));
        ctx.putS("QAP_cfg", BaseJsonService.toJson(cfg));
        
        // The runner is initialised with the request saved in the field, its servlet context and
        // the same connection.
        ClassRunnerLite cr = new ClassRunnerLite();
        cr.init(this.request, this.request.getServletContext(), dbConn);

    }

    /**
     * Asks the PBX console built for the agent page whether each PBX feature is enabled and stores
     * every answer in the matching flag. It also loads the visible users and the groups visible to
     * this user, and asks the dialer console about scheduled recalls. A TechException from any of
     * these calls reaches doRun and stops it before serialization.
     */
    private void setupPlatformFeatures(QAPSystemSettings cfg, LUser user, LProperties props, Connection conn) throws TechException {
        PBXConsole pbxConsole = PlatformFactory.getPbxConsole(user, props, conn, PlatformFactory.Page.AGENT);
        cfg.platform_feature_ADDFEATURECODE = pbxConsole.isEnabled(Platform.PbxFeature.ADDFEATURECODE);
        cfg.platform_feature_ADDMEMBER = pbxConsole.isEnabled(Platform.PbxFeature.ADDMEMBER);
        cfg.platform_feature_AGENTLOGIN = pbxConsole.isEnabled(Platform.PbxFeature.AGENTLOGIN);
        cfg.platform_feature_AGENTLOGOUT = pbxConsole.isEnabled(Platform.PbxFeature.AGENTLOGOUT);
        cfg.platform_feature_CALLOUTCOME = pbxConsole.isEnabled(Platform.PbxFeature.CALLOUTCOME);
        cfg.platform_feature_CUSTOMDIAL = pbxConsole.isEnabled(Platform.PbxFeature.CUSTOMDIAL);
        cfg.platform_feature_PAUSE = pbxConsole.isEnabled(Platform.PbxFeature.PAUSE);
        cfg.platform_feature_REMOVEFEATURECODE = pbxConsole.isEnabled(Platform.PbxFeature.REMOVEFEATURECODE);
        cfg.platform_feature_REMOVEMEMBER = pbxConsole.isEnabled(Platform.PbxFeature.REMOVEMEMBER);
        cfg.platform_feature_SENDTEXT = pbxConsole.isEnabled(Platform.PbxFeature.SENDTEXT);
        cfg.platform_feature_SOFTHANGUP = pbxConsole.isEnabled(Platform.PbxFeature.SOFTHANGUP);
        cfg.platform_feature_SPY_INBOUND = pbxConsole.isEnabled(Platform.PbxFeature.SPY_INBOUND);
        cfg.platform_feature_SPY_OUTBOUND = pbxConsole.isEnabled(Platform.PbxFeature.SPY_OUTBOUND);
        cfg.platform_feature_TRANSFER = pbxConsole.isEnabled(Platform.PbxFeature.TRANSFER);
        cfg.platform_feature_UNPAUSE = pbxConsole.isEnabled(Platform.PbxFeature.UNPAUSE);
        cfg.platform_feature_WRITE_INFO_VAR = pbxConsole.isEnabled(Platform.PbxFeature.WRITE_INFO_VAR);
        
        // These lists replace the empty-list defaults of the settings object.
        cfg.utentiPossibili = TpfLoadPageMemo.getAllUsers(conn);
        cfg.gruppiPossibili = TpfLoadPageMemo.getAllGroups(conn, user);
        
        // Unlike the other flags, this one comes from the dialer console, not the PBX console.
        cfg.platform_dialer_SCHEDULE_RECALLS = PlatformFactory.getDialerConsole(user, props, conn).isEnabled(Platform.DialerFeature.SCHEDULE_RECALLS);
    }

    /**
     * Copies the four softphone sound sources from qap.* properties; an unset property gives an
     * empty string.
     */
    private void setupPhoneAudioSrcs(QAPSystemSettings cfg, LProperties props) {
        cfg.softphone_answer_src = props.getS("qap.answer_src", "");
        cfg.softphone_dialtone_src = props.getS("qap.dialtone_src", "");
        cfg.softphone_hangup_src = props.getS("qap.hangup_src", "");
        cfg.softphone_ringtone_src = props.getS("qap.ringtone_src", "");
    }
    
    /**
     * Settings for the agent page whose public fields are all turned into JSON by
     * BaseJsonService.toJson. The defaults here remain whenever doRun leaves a field unset, for
     * example the agent fields when no single agenti_noti row matches.
     */
    public static class QAPSystemSettings extends LoadAgentPageGwt.GwtEnvironmentSetup {
        public String baseName = "";
        public String login = "";       
        public String agentCode = "";
        public int agent_id = 0;
        /**
         * String form of the numeric user id; doRun builds it by concatenation with an empty
         * string.
         */
        public String user_id = "0";
        public String agent_name = "";
        public String agent_server = "";
        public String agent_extension = "";
        public String agent_aliases = "";
        public boolean agent_autologin = false;
        public boolean agent_nodialout = false;
        public boolean cfg_autoopenurl = false;
        public String cfg_queuemode = "";
        /**
         * Same value as the default of realtime.ajaxPollingDelay used in doRun.
         */
        public int    cfg_activepolling_rate = 5;
        public String cfg_agentRegexp = "";
        public String cfg_extensionRegexp = "";
        public boolean cfg_lockedAgentPopup = false;
        public boolean cfg_preventLoggedAgentInfoChanges = true;
        public boolean cfg_pauseCodeReqd = false;
        public boolean cfg_trackQAEnabled = false;
        public boolean cfg_rememberLastExtension = true;
        public String cfg_qmlogo_url = "";
        
        /**
         * The default here is 0, but doRun always sets it, falling back to 15 when
         * agent.outcome_size is unset.
         */
        public int agent_outcomeListVisibleSize = 0;
        public boolean agent_pauseDialout = false;
        
        public boolean cfg_hotdesking = false;
        public boolean cfg_clustermode = false;
        
        public String crmlabel = "";
        public String crmapp = "";
        
        public boolean agent_openUrlInPopup = false;
        public boolean agent_leaveAllQueuesOnLogoff = false;
        public String default_callStatusTimeout = "";
        public String agent_web1_label = "";
        public String agent_web1_url = "";
        public String agent_web2_label = "";
        public String agent_web2_url = "";
        public String agent_background_url = "";
        public String agent_webpanel1_url = "";
        public String agent_webpanel1_label = "";
        
        public boolean realtime_use_row_cache = false;
        public boolean realtime_use_active_polling = false;
        public boolean qlog_uri_is_valid_for_agent_page = false;
        
        public String softphone_ringtone_src = "";
        public String softphone_dialtone_src = "";
        public String softphone_answer_src = "";
        public String softphone_hangup_src = "";
        
        // Vari
        public boolean can_use_hid = false;
        
        // Possibili funzioni
        public boolean platform_feature_AGENTLOGIN = false;
        public boolean platform_feature_AGENTLOGOUT = false;
        public boolean platform_feature_ADDMEMBER = false;
        public boolean platform_feature_REMOVEMEMBER = false;
        public boolean platform_feature_PAUSE = false;
        public boolean platform_feature_UNPAUSE = false;
        public boolean platform_feature_CALLOUTCOME = false;
        public boolean platform_feature_ADDFEATURECODE = false;
        public boolean platform_feature_REMOVEFEATURECODE = false;
        public boolean platform_feature_CUSTOMDIAL = false;
        public boolean platform_feature_SENDTEXT = false;
        public boolean platform_feature_SOFTHANGUP = false;
        public boolean platform_feature_TRANSFER = false;
        public boolean platform_feature_SPY_INBOUND = false;
        public boolean platform_feature_SPY_OUTBOUND = false;
        public boolean platform_feature_WRITE_INFO_VAR = false;
        /**
         * Set from the dialer console in setupPlatformFeatures, apart from the PBX feature flags
         * above.
         */
        public boolean platform_dialer_SCHEDULE_RECALLS =false;

        public int maxOngoingWaitTime = 0;
        public int maxOngoingTalkTime = 0;
        public boolean agentCanAmendPause = true;
        
        /**
         * Both lists start as the shared immutable empty list and are replaced by the lists loaded
         * in setupPlatformFeatures.
         */
        public List<AgentVisibleUser> utentiPossibili = Collections.EMPTY_LIST;
        public List<AgentVisibleGroup> gruppiPossibili = Collections.EMPTY_LIST;
        public String wombatPreviewDialingUrl = "";
        public boolean wombatRecallEnabled = false;

    }
}
