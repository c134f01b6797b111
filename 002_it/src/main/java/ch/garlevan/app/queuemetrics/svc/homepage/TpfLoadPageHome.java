/*
 * Builds the data the homepage needs and stores it in the session's context as two JSON strings.
 * It reads the context, decoder and user from session attributes, then fills a HomeSystemSettings
 * with three info box lists: the user's chosen boxes, the fixed catalogue of boxes and the
 * administration boxes. It also adds a news URL and an admin-access flag, then serializes the
 * settings under "HOME_cfg". It then serializes the translated labels for several key prefixes,
 * plus the locale's number separators, under "HOME_LanguageLabels". doRun saves the request in a
 * field, and every info box generator later receives that request.
 */
package ch.garlevan.app.queuemetrics.svc.homepage;

import ch.garlevan.app.queuemetrics.Keys;
import ch.garlevan.app.queuemetrics.gwt.server.BaseJsonService;
import ch.garlevan.app.queuemetrics.gwt.server.tpf.LoadAgentPageGwt;
import ch.garlevan.app.queuemetrics.homepage.InfoBox;
import ch.garlevan.app.queuemetrics.homepage.InfoBoxFactory;
import ch.garlevan.app.queuemetrics.homepage.InfoBoxGenerator;
import ch.garlevan.app.queuemetrics.homepage.InfoBoxType;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.preferences.PreferencePersister;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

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
 * Preloads the Homepage
 */
public class TpfLoadPageHome implements TpfProcessorInterface {

    private static final Logger logger = LoggerFactory.getLogger(TpfLoadPageHome.class);

    /**
     * One factory per processor instance; preloadInfoBox asks it for a generator for each
     * InfoBoxType.
     */
    InfoBoxFactory infoBoxFactory = new InfoBoxFactory();
    /**
     * Holds the request of the current doRun call so that preloadInfoBox can pass it to each
     * generator's setup.
     */
    HttpServletRequest request;

    @Override
    public void doRun(HttpServletRequest rqst, ServletContext context, Connection conn) throws UserException, OptiLockException, TechException {

        // Must be assigned before any preload method runs, because preloadInfoBox reads this field
        // rather than taking the request as a parameter.
        request = rqst;

        HttpSession session = rqst.getSession();

        // Precondition: the session already holds these three attributes; the casts let null
        // through, but lctx, l and u are all dereferenced further down.
        LContext lctx = (LContext) session.getAttribute("TPF_CONTESTO");
        LDecoder l = (LDecoder) session.getAttribute("TPF_DECODER");
        LUser u = (LUser) session.getAttribute("TPF_USER");


        HomeSystemSettings preloadedSettings = new HomeSystemSettings();
        preloadedSettings.setupUser(u);


        LProperties props = FA.props(context);
        // Replaces the immutable empty default with a mutable map; nothing is put into it here, so
        // it serializes as an empty object.
        preloadedSettings.configurationProperties = new HashMap<String, String>();
        // The three lists are built independently, so one box type can appear in more than one
        // list; each list contains only boxes that pass GetInfoBoxesFor.isInfoBoxAvailableToUser.
        preloadedSettings.infoBoxes = preloadInfoBoxes(u, lctx, conn, props);
        preloadedSettings.availableInfoBoxes = preloadAvailableInfoBoxes(u, lctx, conn, props);
        preloadedSettings.administrationInfoBoxes = preloadAdministrationInfoBoxes(u, lctx, conn, props);

        preloadedSettings.newsUrl = FA.newsfeedJson(lctx);

        preloadedSettings.hasAdministrativeAccess = Keys.canAccessRightHomepageMenu(u);

        // The settings are serialized only after every field has been set; later changes to
        // preloadedSettings would not reach the stored JSON.
        lctx.putS("HOME_cfg", BaseJsonService.toJson(preloadedSettings));


        // Now let's get the labels
        Map<String, String> labels = l.getTranslation(
                new String[]{
                    "home_",
                    "rt3_",
                    "td_",
                    "open_",
                    "notification_"
                }
        );

        // Separators come from the decoder's locale; for example, a German locale gives ',' as the
        // decimal separator and '.' as the grouping separator. Each char is turned into a
        // one-character string by the concatenation with "".
        DecimalFormatSymbols dfs = new DecimalFormatSymbols(l.getLocale());
        labels.put("__dateformat_decsep", "" + dfs.getDecimalSeparator());
        labels.put("__dateformat_thosep", "" + dfs.getGroupingSeparator());

        // The labels map is stored after the two separator keys are added, so the JSON holds both
        // the translations and the separators.
        lctx.putS("HOME_LanguageLabels", BaseJsonService.toJson(labels));

    }

    /**
     * Container with all setting for the main homepage
     */
    public static class HomeSystemSettings extends LoadAgentPageGwt.GwtEnvironmentSetup {

        /**
         * Each list and map defaults to an empty collection, so a field that is never assigned
         * serializes as empty rather than null.
         */
        public Map<String, String> configurationProperties = Collections.emptyMap();
        public List<InfoBox> availableInfoBoxes = Collections.emptyList();
        public List<InfoBox> infoBoxes = Collections.emptyList();
        public List<InfoBox> administrationInfoBoxes = Collections.emptyList();
        public String newsUrl = "";
        public boolean hasAdministrativeAccess = false;
    }

    /**
     * Finds custom user preferences for the homepage
     */
    private ArrayList<InfoBox> preloadInfoBoxes(LUser u, LContext lctx, Connection conn, LProperties props) throws TechException {
        // Result order follows the order of the codes, and a code listed twice produces two boxes.
        ArrayList<InfoBox> result = new ArrayList<InfoBox>();

        PreferencePersister pp = new PreferencePersister();
        // Loads all of the user's preference rows; column 2 holds the preference key and column 3
        // holds its value.
        LTable prefs = pp.loadPrefs(conn, u);

        String prefkey = "homepage.infoboxes";
        String infoboxes = "";
        boolean found = false;

        // Scans every row without stopping, so if the key occurs more than once, the last matching
        // row's value wins.
        for (int i = 0; i < prefs.numRows(); i++) {
            String code = prefs.getS(i, 2);
            if (code.equals(prefkey)) {
                infoboxes = prefs.getS(i, 3);
                found = true;
            }
        }

        String[] infoboxCodes = null;
        // Defaults apply only when the key is absent. A stored empty value splits to [""], and the
        // length check below skips that entry, so the user gets no boxes rather than the defaults.
        if (found) {
            // For example, "A,,B" splits into "A", "" and "B"; the empty middle entry is skipped
            // below.
            infoboxCodes = infoboxes.split(",");
        } else {
            infoboxCodes = InfoBoxFactory.getDefaultInfoBoxes();
        }

        for (String inf_ : infoboxCodes) {
            InfoBoxType it = InfoBoxType.decode(inf_);
            if (inf_.length() > 0) {
                // A code the user chose is still dropped if the user may not see that box type.
                if (GetInfoBoxesFor.isInfoBoxAvailableToUser(it, u, lctx, props)) {
                    result.add(preloadInfoBox(it, conn,props));
                }
            }
        }

        return result;
    }

    /**
     * Builds the administration info boxes the user can access
     */
    private ArrayList<InfoBox> preloadAdministrationInfoBoxes(LUser u, LContext lctx, Connection conn, LProperties props) throws TechException {
        // Fixed order: configuration, then system administration, then diagnostics, each included
        // only if available to the user.
        ArrayList<InfoBox> result = new ArrayList<InfoBox>();

        if (GetInfoBoxesFor.isInfoBoxAvailableToUser(InfoBoxType.CONFIGURATION, u, lctx, props)) {
            result.add(preloadInfoBox(InfoBoxType.CONFIGURATION, conn,props));
        }

        if (GetInfoBoxesFor.isInfoBoxAvailableToUser(InfoBoxType.SYSADMIN, u, lctx, props)) {
            result.add(preloadInfoBox(InfoBoxType.SYSADMIN, conn,props));
        }

        if (GetInfoBoxesFor.isInfoBoxAvailableToUser(InfoBoxType.DIAGNOSTICS, u, lctx, props)) {
            result.add(preloadInfoBox(InfoBoxType.DIAGNOSTICS, conn,props));
        }

        return result;
    }

    /**
     * Builds all the info boxes the user can access
     */
    private ArrayList<InfoBox> preloadAvailableInfoBoxes(LUser u, LContext lctx, Connection conn, LProperties props) throws TechException {

        // The catalogue does not depend on preferences: the nine types below are checked in this
        // fixed order, and each available one is built.
        ArrayList<InfoBox> result = new ArrayList<InfoBox>();

        if (GetInfoBoxesFor.isInfoBoxAvailableToUser(InfoBoxType.WALLBOARDS, u, lctx, props)) {
            result.add(preloadInfoBox(InfoBoxType.WALLBOARDS, conn,props));
        }

        if (GetInfoBoxesFor.isInfoBoxAvailableToUser(InfoBoxType.REALTIME, u, lctx, props)) {
            result.add(preloadInfoBox(InfoBoxType.REALTIME, conn,props));
        }

        if (GetInfoBoxesFor.isInfoBoxAvailableToUser(InfoBoxType.ICON, u, lctx, props)) {
            result.add(preloadInfoBox(InfoBoxType.ICON, conn,props));
        }

        if (GetInfoBoxesFor.isInfoBoxAvailableToUser(InfoBoxType.REPORTS, u, lctx, props)) {
            result.add(preloadInfoBox(InfoBoxType.REPORTS, conn,props));
        }

        if (GetInfoBoxesFor.isInfoBoxAvailableToUser(InfoBoxType.QA, u, lctx, props)) {
            result.add(preloadInfoBox(InfoBoxType.QA, conn,props));
        }

        if (GetInfoBoxesFor.isInfoBoxAvailableToUser(InfoBoxType.PAYROLL, u, lctx, props)) {
            result.add(preloadInfoBox(InfoBoxType.PAYROLL, conn,props));
        }

        if (GetInfoBoxesFor.isInfoBoxAvailableToUser(InfoBoxType.SYNCHRONIZER, u, lctx, props)) {
            result.add(preloadInfoBox(InfoBoxType.SYNCHRONIZER, conn,props));
        }

        if (GetInfoBoxesFor.isInfoBoxAvailableToUser(InfoBoxType.SSAR, u, lctx, props)) {
            result.add(preloadInfoBox(InfoBoxType.SSAR, conn,props));
        }

        if (GetInfoBoxesFor.isInfoBoxAvailableToUser(InfoBoxType.NEWS, u, lctx, props)) {
            result.add(preloadInfoBox(InfoBoxType.NEWS, conn,props));
        }

        return result;
    }

    /**
     * Creates an info box of the given type
     */
    private InfoBox preloadInfoBox(InfoBoxType t, Connection conn, LProperties props) throws TechException {

        // A new generator is set up for every box built, with the properties, the connection and
        // the request saved by doRun.
        InfoBoxGenerator b = infoBoxFactory.getInfoBoxGenerator(t);
        b.setup(props, conn, request);
        // Called with an empty string as its argument.
        InfoBox i = b.createInfoBox("");
        return i;
    }
}
