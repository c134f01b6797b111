/*
 * Builds the home-page box of one InfoBoxType for the user whose session objects setup stores.
 * InfoBoxFactory returns a new generator on each call, and setup must run before createInfoBox,
 * which reads the decoder, user, context and connection without checking them. createInfoBox first
 * adds the links that only its type has (the wallboards or the news feed), then the rows of the
 * static table for its type. Each link goes through add, which applies the selector filter, so the
 * box keeps its links in that order.
 */
package ch.garlevan.app.queuemetrics.homepage;

import ch.garlevan.app.queuemetrics.svc.rt3.SvcListWallboards;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Builds the box of one type for the user of the request's session: its title (text
 * home_box_&lt;type&gt;) and the pages of that part of the app whose key the user holds, as the menus
 * offer them. The wallboards box lists the wallboards the user may open, the news box the
 * address of the news feed. A selector text keeps only the links whose label holds it.
 */
public class InfoBoxGenerator {

    /** Links of the boxes: box, key the user must hold, label (a text key), address */
    private static final String[][] LINKS = {
        {"REALTIME", "REALTIME", "hdr_realtime", "qm_realtime2.do"},
        {"REALTIME", "RTLIVE", "hdr_live", "qm_realtime_live.do"},
        {"REALTIME", "BRO_MSG", "hdr_broadcast", "qm_broadcast_input_list.do"},
        {"ICON", "AGENT", "home_box_agentpage", "LoadAgentPageGwt.do"},
        {"REPORTS", "QUEUE_AN", "home_box_reportspage", "TpfLoadPageReports.do"},
        {"REPORTS", "USER", "hdr_customreports", "qm_custom_report.do"},
        {"SSAR", "SSAREPORT", "home_box_reportspage", "TpfLoadPageReports.do"},
        {"QA", "QA_REPORT", "hdr_qa", "qm_qa_report_input.do"},
        {"QA", "QA_REPORT", "qa_menu_grader_search", "qm_qa_grader_search.do"},
        {"QA", "QA_REPORT", "qa_menu_perftracker_search", "qm_qa_perftrack_search.do"},
        {"QA", "QA_CALREP", "hdr_qa_calibration", "qm_qa_calib_report_show.do"},
        {"QA", "TASK_PUSH_TC", "hdr_tc", "qm_qa_training_coaching.do"},
        {"QA", "TASKS", "tsk_menu_list", "qm_memo_load.do?E"},
        {"PAYROLL", "PAYROLL", "prl_menu_search", "qm_payroll_search.do"},
        {"SYNCHRONIZER", "SYNCHRONIZER", "home_box_synchronizer", "SynchronizerHandler.do"},
        {"CONFIGURATION", "USRADMIN", "hdr_users", "qm_cfg2_users_list.do"},
        {"CONFIGURATION", "USRADMIN", "hdr_classes", "qm_cfg2_classes_list.do"},
        {"CONFIGURATION", "USR_QUEUE", "hdr_queues", "qm_cfg2_queues_list.do"},
        {"CONFIGURATION", "USR_AMO", "hdr_amo", "qm_cfg2_amo_campaigns_list.do"},
        {"CONFIGURATION", "USR_AGENT", "hdr_agents", "qm_cfg2_agents_list.do"},
        {"CONFIGURATION", "USR_AGROUPS", "hdr_groups", "qm_cfg2_agentgroups_list.do"},
        {"CONFIGURATION", "USR_LOCATION", "hdr_locations", "qm_cfg2_locations_list.do"},
        {"CONFIGURATION", "USR_OUTCOME", "hdr_outcomes", "qm_cfg2_outcomes_list.do"},
        {"CONFIGURATION", "USR_OUTCOME", "hdr_features", "qm_cfg2_features_list.do"},
        {"CONFIGURATION", "USR_CALLTAG", "hdr_tags", "qm_cfg2_calltags_list.do"},
        {"CONFIGURATION", "USR_PCODE", "hdr_pauses", "qm_cfg2_pcodes_list.do"},
        {"CONFIGURATION", "USR_QAEDIT", "hdr_qa", "qm_cfg2_qa_forms_list.do"},
        {"CONFIGURATION", "USR_QAEDIT", "hdr_qa_items", "qm_cfg2_qa_items_list.do"},
        {"CONFIGURATION", "QA_PERF_RULES", "hdr_performancetrack", "qm_cfg2_qa_perftrack_rulegroups_list.do"},
        {"CONFIGURATION", "USR_REPORTS_EXPORT_EDIT", "hdr_exports", "qm_cfg2_reports_export_list.do"},
        {"CONFIGURATION", "USR_CRONJOBS_EDIT", "hdr_cronjobs", "qm_cfg2_cronjobs_list.do"},
        {"CONFIGURATION", "USR_CUSTOMBLOCKS_EDIT", "hdr_customblocks", "qm_cfg2_customblocks_list.do"},
        {"CONFIGURATION", "USR_CLIENTS_EDIT", "hdr_clients", "qm_cfg2_clients_list.do"},
        {"CONFIGURATION", "USR_CASES_EDIT", "hdr_cases", "qm_cfg2_cases_list.do"},
        {"CONFIGURATION", "USR_IVR", "hdr_ivr", "qm_cfg2_ivr_list.do"},
        {"CONFIGURATION", "USR_CBTS", "hdr_cbt", "qm_cfg2_cbts_list.do"},
        {"CONFIGURATION", "USR_DNIS", "hdr_dnis", "qm_cfg2_dnis_list.do"},
        {"CONFIGURATION", "USR_SKILLS", "hdr_skills", "qm_cfg2_skills_list.do"},
        {"CONFIGURATION", "USR_KNUMBERS", "hdr_numbers", "qm_cfg2_known_numbers_list.do"},
        {"SYSADMIN", "EDIT_CFG", "propedit_edit_label", "qm_props_editor.do"},
        {"SYSADMIN", "USR_SYSLOG", "home_box_auditlog", "show_audit_log.do"},
        {"SYSADMIN", "KEYUPDATE", "menu_licence_page", "qm_licence.do"},
        {"DIAGNOSTICS", "USR_DIAGNOSTICS", "hdr_dbtest_db_inspector", "dbtest_inspector.do"},
        {"DIAGNOSTICS", "USR_DIAGNOSTICS", "hdr_dbtest_configuration", "dbtest_viewconfig.do"},
        {"DIAGNOSTICS", "USR_DIAGNOSTICS", "hdr_dbtest_ami_queue", "dbtest_ami_queue.do"},
        {"DIAGNOSTICS", "USR_DIAGNOSTICS", "hdr_dbtest_ram_cache", "dbtest_cache.do"},
        {"DIAGNOSTICS", "USR_DIAGNOSTICS", "hdr_dbtest_ami", "dbtest_ami_choose.do"},
        {"DIAGNOSTICS", "USR_DIAGNOSTICS", "hdr_dbtest_smtp", "dbtest_smtp.do?N"},
    };

    /**
     * Fixed at construction; the four fields below stay null until setup runs.
     */
    private final InfoBoxType type;
    private Connection conn;
    private LContext ctx;
    private LDecoder dec;
    private LUser user;

    /**
     * Package-private: code outside the package gets a generator through
     * InfoBoxFactory.getInfoBoxGenerator.
     */
    InfoBoxGenerator(InfoBoxType type) {
        this.type = type;
    }

    public void setup(LProperties props, Connection conn, HttpServletRequest request) {
        // getSession creates a session when the request has none, and then the three attributes
        // read below come back null.
        HttpSession s = request.getSession();
        this.conn = conn;
        this.ctx = (LContext) s.getAttribute("TPF_CONTESTO");
        this.dec = (LDecoder) s.getAttribute("TPF_DECODER");
        this.user = (LUser) s.getAttribute("TPF_USER");
    }

    public InfoBox createInfoBox(String selectorValue) throws TechException {
        InfoBox box = new InfoBox();
        box.type = type.name();
        // The title's text key is "home_box_" plus the type's name in lower case, e.g. QA gives
        // home_box_qa.
        box.title = dec.k("home_box_" + Str.lc(type.name()));
        // The trimmed selector; when it is empty, add keeps every link.
        String filter = Str.s(selectorValue).trim();
        if (type == InfoBoxType.WALLBOARDS) {
            // Each wallboard the user may open becomes a link to the realtime loader, with the
            // wallboard's id as the whole query string, e.g. id 7 gives
            // qm_realtime3_load_fromhome.do?7.
            for (SvcListWallboards.WBEntry e : SvcListWallboards.loadPossibleWallboards(user, conn)) {
                add(box, filter, e.title, "qm_realtime3_load_fromhome.do?" + e.id);
            }
        } else if (type == InfoBoxType.NEWS) {
            // The news link appears only when the feed address is not empty, and it uses the box's
            // own title key as its label.
            String url = FA.newsfeedJson(ctx);
            if (!url.isEmpty()) {
                add(box, filter, dec.k("home_box_news"), url);
            }
        }
        // The table has no rows for WALLBOARDS, NEWS or UNKNOWN, so those boxes hold only the
        // links added above; an UNKNOWN box ends with no links at all.
        for (String[] l : LINKS) {
            // A row is kept when its box matches the type's name and the user holds its key. One
            // key can open several rows: a user with QA_REPORT gets three QA links from it.
            if (l[0].equals(box.type) && user.hasKey(l[1])) {
                add(box, filter, dec.k(l[2]), l[3]);
            }
        }
        return box;
    }

    /**
     * The filter is matched against the translated label, not the key or address, so the same
     * selector can keep different links in different languages.
     */
    private static void add(InfoBox box, String filter, String label, String url) {
        if (filter.isEmpty() || Str.containsIgnoreCase(label, filter)) {
            InfoBox.Link l = new InfoBox.Link();
            l.label = label;
            l.url = url;
            box.links.add(l);
        }
    }
}
