/*
 * Builds the settings the agent page starts with and stores them in the session context. doRun
 * takes the context, decoder and user that the session holds under TPF_ keys and fills an
 * AgentGwtEnvironmentSetup. The data comes in order from the user, the agenti_noti row matching
 * the login, the properties file and the PBX and dialer consoles. It then writes that object as
 * JSON under AGENT_gwtEnv, with translated labels and the user's saved preferences beside it. The
 * two nested classes are holders with public fields, so any field nothing loads keeps its declared
 * default.
 */
package ch.garlevan.app.queuemetrics.gwt.server.tpf;

import ch.garlevan.app.queuemetrics.Props;
import ch.garlevan.app.queuemetrics.gwt.server.BaseJsonService;
import ch.garlevan.app.queuemetrics.gwt.shared.GwtPage;
import ch.garlevan.app.queuemetrics.platform.PBXConsole;
import ch.garlevan.app.queuemetrics.platform.Platform;
import ch.garlevan.app.queuemetrics.platform.PlatformFactory;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.AnalizzaLogCodeFactory;
import it.garlevan.app.queuemetrics.autenticazione.preferences.PreferencePersister;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoadAgentPageGwt implements TpfProcessorInterface {

    private static final Logger logger = LoggerFactory.getLogger(LoadAgentPageGwt.class);

    /**
     * Writes its results only into the session context; nothing is returned to the caller.
     */
    @Override
    public void doRun(
            HttpServletRequest request, ServletContext context, 
            Connection con)
            throws UserException, OptiLockException, TechException {
        // All three objects come from the session with no null check here, so a session without
        // them fails at their first use.
        HttpSession session = request.getSession();
        LContext ctx = (LContext) session.getAttribute("TPF_CONTESTO");
        LDecoder decoder = (LDecoder) session.getAttribute("TPF_DECODER");
        LUser user = (LUser) session.getAttribute("TPF_USER");

        // setupUser runs before the query, so a missing user stops here with a TechException
        // instead of failing inside the SQL string built from user.getLogin().
        AgentGwtEnvironmentSetup setup = new AgentGwtEnvironmentSetup();
        setup.setupUser(user);

        // Load agent information
        LTitledTable lt = SQL.selectLtt(con, ""
                + "  SELECT `id_agente`, `nome_agente`, `descr_agente`,"
                + "        `aliases`, `location`, `group_by`, `current_terminal`, "
                + "       `vnc_url`, `supervised_by`, `xmpp_address`, `default_server` "
                + "  FROM agenti_noti A "
                + " WHERE nome_agente = '" + SQL.quoteString(user.getLogin()) + "'");

        // Only an exact single match fills the agent fields; zero or several rows leave agent_id
        // at 0 and the strings empty. The display name comes from descr_agente, not nome_agente.
        if (lt.numRows() == 1) {
            setup.agent_id = lt.getI(0, "id_agente");
            setup.agent_name = lt.getS(0, "descr_agente");
            setup.agent_aliases = lt.getS(0, "aliases");
            setup.agent_server = lt.getS(0, "default_server");
            setup.agent_extension = lt.getS(0, "current_terminal");
        }

        // Load data from the properties file
        LProperties p = FA.props(context);
        // Lowercased so that values such as "ALL" and "all" reach the page alike; an absent key
        // gives "all".
        setup.cfg_queuemode = p.getS("realtime.dynamicLoginQueues", "all").toLowerCase();
        setup.cfg_autoopenurl = p.getB("realtime.agent_autoopenurl", false);
        // The delay is read as text and converted with U.cint; an absent key gives "5", matching
        // the field's default of 5.
        setup.cfg_activepolling_rate = U.cint(p.getS("realtime.ajaxPollingDelay", "5"));
        setup.cfg_agentRegexp = p.getS("realtime.agentRegexp", "");
        setup.cfg_extensionRegexp = p.getS("realtime.extensionRegexp", "");
        setup.cfg_lockedAgentPopup = p.getB("default.lockedAgentPopupCode", false);
        setup.cfg_preventLoggedAgentInfoChanges = p.getB("realtime.preventLoggedAgentInfoChanges", true);
        setup.cfg_hotdesking = Props.isHotdesking(p);
        setup.cfg_clustermode = FA.isClusterMode(ctx);
        setup.cfg_pauseCodeReqd = p.getB("default.pausecoderequired", false);
        // Both parts must hold: the user owns the QA_TRACK key and the context table
        // DATI_QAE_ltForms has at least one row. The && skips the table lookup when the key is
        // missing.
        setup.cfg_trackQAEnabled = user.hasKey("QA_TRACK")
                && ctx.getLt("DATI_QAE_ltForms").numRows() != 0;

        setup.cfg_rememberLastExtension = p.getB("default.rememberLastExtension", true);
        setup.cfg_qmlogo_url = p.getS("default.agent_qmlogo_url", "");
        setup.crmapp = Props.defaultCrmApp(p);


        setup.agent_openUrlInPopup = p.getB("agent.openUrlInPopup", false);
        setup.default_callStatusTimeout = p.getS("default.callStatusTimeout");

        setup.crmlabel = p.getS("default.crmlabel", "");
        // Gives a label whenever a CRM app is set. Example: crmlabel "" with crmapp set gives
        // "CRM", while an empty crmapp leaves the label empty.
        if (setup.crmlabel.equals("") && !setup.crmapp.equals("")) {
            setup.crmlabel = "CRM";
        }
        setup.agent_web1_url = p.getS("realtime.agent_web1_url", "");
        setup.agent_web1_label = p.getS("realtime.agent_web1_label", "");
        setup.agent_web2_url = p.getS("realtime.agent_web2_url", "");
        setup.agent_web2_label = p.getS("realtime.agent_web2_label", "");
        setup.agent_webpanel1_url = p.getS("realtime.agent_webpanel1_url", "");
        setup.agent_webpanel1_label = p.getS("realtime.agent_webpanel1_label", "");
        setup.agent_background_url = p.getS("realtime.agent_background_url", "");
        setup.agent_outcomeListVisibleSize = U.cint(p.getS("agent.outcome_size", "15"));
        setup.agent_pauseDialout = p.getB("agent.pause_dialout", false);

        // With no configured background, it falls back to the JSP at the public base URL. That
        // base ends in a slash, so the relative path is appended as is.
        if (setup.agent_background_url.isEmpty()) {
            setup.agent_background_url = FA.getPublicQmBaseUrlWithSlash(request, p)
                    + "qm/agent_page_gwt_background.jsp";
        }

        // Signal if we're adopting the row caching evaluation environment
        setup.realtime_use_row_cache = p.getB("realtime.useRowCache", false);
        setup.realtime_use_active_polling = p.getB("realtime.useActivePolling", false);

        // Signal if the URI matches a supported log file name or not
        setup.qlog_uri_is_valid_for_agent_page = 
                AnalizzaLogCodeFactory.isValidForAgentPage(Props.defaultQueueLogFile(p));

        setup.maxOngoingWaitTime = U.cint(p.getS("default.maxOngoingWaitTime"));
        setup.maxOngoingTalkTime = U.cint(p.getS("default.maxOngoingTalkTime"));
        setup.agentCanAmendPause = p.getB("default.agentCanAmendPause", true);

        // Runs after the properties are loaded and reuses the same properties and connection.
        setupPlatformFeatures(setup, user, p, con);
        setupPhoneAudioSrcs(setup, p);

        // Serialization happens here, after every field has been set. A field set after this line
        // would not reach the stored JSON.
        ctx.putS("AGENT_gwtEnv", BaseJsonService.toJson(setup));

        // Only labels whose keys use one of these four prefixes are sent to the page.
        ctx.putS("USER_LanguageLabels", BaseJsonService.toJson(
                decoder.getTranslation(new String[]{"dateformat_", "art_", "phone_", "td_"})));

        // Loads the preferences stored for this user through the same connection.
        ctx.putLt("USER_Prefs", new PreferencePersister().loadPrefs(con, user));

    }

    /**
     * Gets the PBX console for the AGENT page and copies each PbxFeature it answers into a
     * matching boolean flag. The dialer console is asked separately for scheduled recalls.
     */
    private void setupPlatformFeatures(
            AgentGwtEnvironmentSetup setup, LUser user, LProperties p, Connection con)
            throws TechException {

        PBXConsole cons = PlatformFactory.getPbxConsole(user, p, con, PlatformFactory.Page.AGENT);
        setup.platform_feature_ADDFEATURECODE = cons.isEnabled(Platform.PbxFeature.ADDFEATURECODE );
        setup.platform_feature_ADDMEMBER = cons.isEnabled(Platform.PbxFeature.ADDMEMBER );
        setup.platform_feature_AGENTLOGIN = cons.isEnabled(Platform.PbxFeature.AGENTLOGIN );
        setup.platform_feature_AGENTLOGOUT = cons.isEnabled(Platform.PbxFeature.AGENTLOGOUT );
        setup.platform_feature_CALLOUTCOME = cons.isEnabled(Platform.PbxFeature.CALLOUTCOME );
        setup.platform_feature_CUSTOMDIAL = cons.isEnabled(Platform.PbxFeature.CUSTOMDIAL );
        setup.platform_feature_PAUSE = cons.isEnabled(Platform.PbxFeature.PAUSE );
        setup.platform_feature_REMOVEFEATURECODE = cons.isEnabled(Platform.PbxFeature.REMOVEFEATURECODE );
        setup.platform_feature_REMOVEMEMBER = cons.isEnabled(Platform.PbxFeature.REMOVEMEMBER );
        setup.platform_feature_SENDTEXT = cons.isEnabled(Platform.PbxFeature.SENDTEXT );
        setup.platform_feature_SOFTHANGUP = cons.isEnabled(Platform.PbxFeature.SOFTHANGUP );
        setup.platform_feature_SPY_INBOUND = cons.isEnabled(Platform.PbxFeature.SPY_INBOUND );
        setup.platform_feature_SPY_OUTBOUND = cons.isEnabled(Platform.PbxFeature.SPY_OUTBOUND );
        setup.platform_feature_TRANSFER = cons.isEnabled(Platform.PbxFeature.TRANSFER );
        setup.platform_feature_UNPAUSE = cons.isEnabled(Platform.PbxFeature.UNPAUSE );
        
        // The dialer console comes from its own factory call with no page argument, unlike the PBX
        // console above.
        setup.platform_dialer_SCHEDULE_RECALLS = PlatformFactory.getDialerConsole(user, p, con)
                .isEnabled(Platform.DialerFeature.SCHEDULE_RECALLS);
    }

    /**
     * Base holder for the logged-in user's identity. login_id starts at -1 and masterkey at "0"
     * until setupUser fills them.
     */
    public static class GwtEnvironmentSetup {

        public String mode = "";
        public int login_id = -1;
        public String login_name = "";
        public String login_fullname = "";
        public String login_email = "";
        public String login_keys = "";
        public String masterkey = "0";

        /**
         * Copies the login data from the user. A NullPointerException from a null user, or from
         * any of these getters, is turned into a TechException. Fields assigned before the failure
         * keep their new values.
         */
        public void setupUser(LUser user) throws TechException {
            try {
                login_name = user.getLogin();
                login_fullname = user.getRealName();
                login_id = user.getNumericUserId();
                login_keys = user.getSetOfActiveKeys();
                masterkey = user.getMasterkey();
            } catch (NullPointerException ne) {
                throw new TechException("The agent is null. This usually means the agent session is expired");
            }


        }
    }

    /**
     * Settings holder for the agent page, adding agent, config, platform and softphone fields to
     * the login fields.
     */
    public static class AgentGwtEnvironmentSetup extends GwtEnvironmentSetup {

        /**
         * Fixes mode to the AGENT_PANEL page name, so every instance identifies itself as the
         * agent page.
         */
        public AgentGwtEnvironmentSetup() {
            this.mode = GwtPage.AGENT_PANEL.name();
        }
        /**
         * These agent fields keep their defaults unless exactly one agenti_noti row matches the
         * login.
         */
        public int agent_id = 0;
        public String agent_name = "";
        public String agent_server = "";
        public String agent_extension = "";
        public String agent_aliases = "";
        public boolean agent_autologin = false;
        public boolean cfg_autoopenurl = false;
        public String cfg_queuemode = "";
        public int cfg_activepolling_rate = 5;
        public String cfg_agentRegexp = "";
        public String cfg_extensionRegexp = "";
        public boolean cfg_lockedAgentPopup = false;
        public boolean cfg_preventLoggedAgentInfoChanges = true;
        public boolean cfg_pauseCodeReqd = false;
        public boolean cfg_trackQAEnabled = false;
        public boolean cfg_rememberLastExtension = true;
        public String cfg_qmlogo_url = "";
        public int agent_outcomeListVisibleSize = 0;
        public boolean agent_pauseDialout = false;
        public boolean cfg_hotdesking = false;
        public boolean cfg_clustermode = false;
        public String crmlabel = "";
        public String crmapp = "";
        public boolean agent_openUrlInPopup = false;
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
        /**
         * Every platform flag stays false until setupPlatformFeatures copies the console's answer.
         */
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
        public boolean platform_dialer_SCHEDULE_RECALLS = false;
        public int maxOngoingWaitTime = 0;
        public int maxOngoingTalkTime = 0;
        public boolean agentCanAmendPause = true;
        
        /**
         * Audio sources stay empty unless the matching qap.* property is set.
         */
        public String softphone_ringtone_src = "";
        public String softphone_dialtone_src = "";
        public String softphone_answer_src = "";
        public String softphone_hangup_src = "";
    }

    /**
     * Turns column 2 of each row into a key and column 3 into its value, then returns the map as
     * JSON. The map is seeded with "x" mapped to "", so an empty table still gives one entry.
     * Duplicate keys keep the last row's value, and a row keyed "x" replaces the seed. Example:
     * rows (…,"a","1") and (…,"a","2") give {"x":"","a":"2"}.
     */
    public static String persistLTable(LTable table) throws TechException {
        Map<String, String> map = new HashMap<String, String>();

        map.put("x", "");

        for (int i = 0; i < table.numRows(); i++) {
            map.put(table.getS(i, 2), table.getS(i, 3));
        }

        return FA.toJson(map);
    }

    /**
     * Reads the four softphone sound sources from qap.* properties, each defaulting to empty.
     */
    private void setupPhoneAudioSrcs(AgentGwtEnvironmentSetup setup, LProperties p) {

        // Optional audio sources for the softphone sounds
        setup.softphone_answer_src = p.getS("qap.answer_src", "");
        setup.softphone_dialtone_src = p.getS("qap.dialtone_src", "");
        setup.softphone_hangup_src = p.getS("qap.hangup_src", "");
        setup.softphone_ringtone_src = p.getS("qap.ringtone_src", "");

    }
}
