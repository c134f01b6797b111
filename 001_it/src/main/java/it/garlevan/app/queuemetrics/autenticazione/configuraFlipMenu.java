/*
 * Picks which menu tab to highlight for the current request, based on the transaction verb stored
 * in the session context. doRun reads the verb from TPF_CONTESTO, runs it through several chains
 * of verb comparisons that each set a menu item code and a section code, and always writes the
 * resulting pair back into the context as MENU_main and MENU_section. For dynamic page verbs it
 * also builds a menu table through createDynapageMenu and stores it as MENU_dynamicMenu before
 * choosing the item. The chains are separate statements, so a later chain can overwrite what an
 * earlier one set.
 */
package it.garlevan.app.queuemetrics.autenticazione;

import it.garlevan.app.queuemetrics.caricamento.dynPage.DynamicPages;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Flip the menu to the requested tab group
 */
public class configuraFlipMenu implements TpfProcessorInterface {
    /**
     * Used only by createDynapageMenu, to record failures while building the dynamic menu.
     */
    private static final Logger logger = LoggerFactory.getLogger(configuraFlipMenu.class);

    /**
    * Main method: flip the menu to the requested tab group
    *
    */
    @Override
    public void doRun(HttpServletRequest request, ServletContext ac, Connection conn) throws UserException, OptiLockException, TechException {

        // --- 1: Setup the processor
        HttpSession sess = request.getSession();
        // The same context object is both read, for the verb and the dynamic page settings, and
        // written, for the menu selection, so later steps see the result through the session
        // attribute TPF_CONTESTO.
        LContext cx = (LContext) sess.getAttribute("TPF_CONTESTO");
        LDecoder dec = (LDecoder) sess.getAttribute("TPF_DECODER");
        LUser us = (LUser) sess.getAttribute("TPF_USER");
        // Compared mostly with equalsIgnoreCase, but the qm_cfg2_ prefix branches further down use
        // case-sensitive startsWith.
        String verbo = cx.getS("TPF_VERBO");
        // Both codes start empty, so a verb that no branch recognises still ends with empty
        // MENU_main and MENU_section being stored in step 3.
        String menuItem = "";
        String menuSection = "";

        // ---- 2: Flip the menu accordingly to the requested transaction and store resp to the correct var
        if ((verbo.equalsIgnoreCase("qm_start") || verbo.equalsIgnoreCase("qm_start2")) && cx.getS("SYS_DESTINAZIONE").equalsIgnoreCase("USER")) {
            // The start verbs select the home tab only when SYS_DESTINAZIONE is USER; with any
            // other destination they match no branch and both codes stay empty.
            menuItem = "HO";
            menuSection = "";
        } else if (verbo.equalsIgnoreCase("qm_autentica")) {
            // qm_autentica selects the same home tab as the start verbs, with no destination
            // check.
            menuItem = "HO";
            menuSection = "";
        } else if (verbo.equalsIgnoreCase("qm_custom_report") || verbo.equalsIgnoreCase("qm_custom_report_from_stats")) {
            // The item code alone does not identify a tab: the same codes appear under different
            // sections, such as QAS under G and PT, or C1 under A and CL, so item and section must
            // be read together.
            menuItem = "CR";
            menuSection = "C";
        } else if (verbo.equalsIgnoreCase("qm_qa_report_input") ) {
            menuItem = "QA";
            menuSection = "Q";
        } else if (verbo.equalsIgnoreCase("qm_qa_report_calc") || verbo.equalsIgnoreCase("qm_qa_report_calc_show")) {
            menuItem = "QAR";
            menuSection = "Q";
        } else if (verbo.equalsIgnoreCase("qm_qa_report_detail" )) {
            menuItem = "QARD";
            menuSection = "Q";
        } else if (verbo.equalsIgnoreCase("qm_qa_summary_calc") || verbo.equalsIgnoreCase("qm_qa_summary_calc_show")) {
            menuItem = "QARS";
            menuSection = "QS";
        }
        // A separate if rather than an else-if, so it is tested whatever the chain above matched;
        // it only assigns for the two calibration verbs, which no earlier branch compares.
        if (verbo.equalsIgnoreCase("qm_qa_calib_report_calc") || verbo.equalsIgnoreCase("qm_qa_calib_report_show") ) {
            menuItem = "QACR";
            menuSection = "QC";
        }
        // Starts another independent chain that runs down to the customblocks branch, so it is
        // tested even after the first chain or the calibration check has set values, and its
        // assignment replaces theirs.
        if (verbo.equalsIgnoreCase("qm_qa_grader_search") ) {
            menuItem = "QAS";
            menuSection = "G";
        } else if (verbo.equalsIgnoreCase("qm_qa_grader_compute") || verbo.equalsIgnoreCase( "qm_qa_grader_compute_show")) {
            menuItem = "QAG";
            menuSection = "G";
        } else if (verbo.equalsIgnoreCase("qm_qa_perftrack_search") ) {
            menuItem = "QAS";
            menuSection = "PT";
        } else if (verbo.equalsIgnoreCase("qm_qa_perftrack_compute" )) {
            menuItem = "QAG";
            menuSection = "PT";
        } else if (verbo.equalsIgnoreCase("qm_qa_perftrack_agent_detail") || verbo.equalsIgnoreCase( "qm_qa_perftrack_agent_detail_bytarget" )) {
            menuItem = "QAD";
            menuSection = "PT";
        } else if (verbo.equalsIgnoreCase("qm_qa_training_coaching") || verbo.equalsIgnoreCase("qm_tasks_search_agents") || verbo.equalsIgnoreCase("qm_tasks_send_met_for_agents")
                || verbo.equalsIgnoreCase("qm_tasks_send_cbt_for_agents")) {
            menuItem = "PTC";
            menuSection = "TC";
        } else if (verbo.equalsIgnoreCase("qm_res_all" )) {
            menuItem = "CA";
            menuSection = "A";
        } else if (verbo.equalsIgnoreCase("qm_res_ans") || verbo.equalsIgnoreCase("qm_mostra_coda_fast")) {
            menuItem = "C1";
            menuSection = "A";
        } else if (verbo.equalsIgnoreCase("qm_res_unans")) {
            menuItem = "C2";
            menuSection = "A";
        } else if (verbo.equalsIgnoreCase("qm_res_distrib")) {
            menuItem = "C3";
            menuSection = "A";
        } else if (verbo.equalsIgnoreCase("qm_res_agents")) {
            menuItem = "C4";
            menuSection = "A";
        } else if (verbo.equalsIgnoreCase("qm_res_agatt")) {
            menuItem = "C5";
            menuSection = "A";
        } else if (verbo.equalsIgnoreCase("qm_res_outcomes")) {
            menuItem = "C6";
            menuSection = "A";
        } else if (verbo.equalsIgnoreCase("qm_area_analysis")) {
            menuItem = "C7";
            menuSection = "A";
        } else if (verbo.equalsIgnoreCase("qm_coda_ok")) {
            menuItem = "C8";
            menuSection = "A";
        } else if (verbo.equalsIgnoreCase("qm_coda_ko")) {
            menuItem = "C9";
            menuSection = "A";
        } else if (verbo.equalsIgnoreCase("qm_mostra_coda")) {
            // Let's create the dynaMenu (if possible)
            LTable menuDyna = createDynapageMenu(cx.getLt("CODA_dynaPage"));
            // Place it inside the context, for later usage when creating the menu item
            cx.putLt("MENU_dynamicMenu", menuDyna);
            // Select the correct dynapage as required
            if (cx.getS("CODA_dynaPageSel").length() != 0) {
                // An explicit dynamic page selection wins: with CODA_dynaPageSel set to "X",
                // menuItem becomes "X"; only when it is empty is the first entry of the generated
                // menu used.
                menuItem = cx.getS("CODA_dynaPageSel");
            } else {
                // Takes row 0, column index 2 of the generated menu table; if menu generation
                // failed, this is the empty table returned by createDynapageMenu.
                menuItem = menuDyna.getS(0, 2);
            }
            menuSection = "ADYN";
        } else if (verbo.equalsIgnoreCase("qm_mostra_coda_fast_dyn") || verbo.equalsIgnoreCase("qm_ssar_coda_fast_dyn")) {
            // Let's create the dynaMenu (if possible)
            LTable menuDyna = createDynapageMenu(cx.getLt("CODA_dynaPage"));
            // Place it inside the context, for later usage when creating the menu item
            cx.putLt("MENU_dynamicMenu", menuDyna);
            // The fast dynamic verbs ignore CODA_dynaPageSel and always select the first entry of
            // the generated menu.
            menuItem = menuDyna.getS(0, 2);
            menuSection = "ADYN";
        } else if (verbo.equalsIgnoreCase("qm_dynapage_selector")) {
            // Let's create the dynaMenu (if possible)
            LTable menuDyna = createDynapageMenu(cx.getLt("CODA_dynaPage"));
            // Place it inside the context, for later usage when creating the menu item
            cx.putLt("MENU_dynamicMenu", menuDyna);
            // The selector uses CODA_dynaPageSel as it is, with no fallback to the first menu
            // entry, so an empty selection gives an empty menuItem.
            menuItem = cx.getS("CODA_dynaPageSel");
            menuSection = "ADYN";
        } else if (verbo.equalsIgnoreCase("qm_calllist_mostra_coda" )) {
            menuItem = "C1";
            menuSection = "CL";
        } else if (verbo.equalsIgnoreCase("qm_calllist_coda_ok")) {
            // Showing the call list queue and its ok view both select the same item, C1.
            menuItem = "C1";
            menuSection = "CL";
        } else if (verbo.equalsIgnoreCase("qm_calllist_coda_ko")) {
            menuItem = "C2";
            menuSection = "CL";
        } else if (verbo.equalsIgnoreCase("qm_realtime") || verbo.equalsIgnoreCase("qm_realtime2") || verbo.equalsIgnoreCase("qm_realtime2_fromhome")) {
            menuItem = "RO";
            menuSection = "R";
        } else if (verbo.equalsIgnoreCase("qm_realtime_live" )) {
            menuItem = "RL";
            menuSection = "R";
        } else if (verbo.equalsIgnoreCase("qm_broadcast_input_list" )) {
            menuItem = "RB";
            menuSection = "R";
        } else if (verbo.equalsIgnoreCase("qm_realtime_visitor")) {
            menuItem = "RO";
            menuSection = "VSPG";
        } else if (verbo.equalsIgnoreCase("qm_user_page" ) || verbo.equalsIgnoreCase("qm_user_change_password" )) {
            menuItem = "UP";
            menuSection = "LICOTH";
        } else if (verbo.equalsIgnoreCase("qm_licence" )) {
            menuItem = "LP";
            menuSection = "LICOTH";
        } else if (verbo.equalsIgnoreCase("qm_payroll_search" )) {
            menuItem = "SR";
            menuSection = "P";
        } else if (verbo.equalsIgnoreCase("qm_payroll_report_calc" ) || verbo.equalsIgnoreCase("qm_payroll_report_calc_view")) {
            menuItem = "SL";
            menuSection = "P";
        } else if (verbo.equalsIgnoreCase("qm_payroll_session_detail" )) {
            menuItem = "SD";
            menuSection = "P";
        } else if (verbo.equalsIgnoreCase("qm_payroll_edit_session" ) || verbo.equalsIgnoreCase( "qm_payroll_edit_session_view")) {
            menuItem = "ES";
            menuSection = "P";
        } else if (verbo.equalsIgnoreCase("qm_payroll_edit_pause" ) || verbo.equalsIgnoreCase("qm_payroll_edit_pause_view" )) {
            menuItem = "EP";
            menuSection = "P";
        } else if (verbo.equalsIgnoreCase("qm_cfg_queues") || verbo.equalsIgnoreCase("qm_cfg2_queues_list")) {
            menuItem = "EQ";
            menuSection = "E";
        } else if (verbo.equalsIgnoreCase("qm_cfg_agents") || verbo.equalsIgnoreCase("qm_cfg2_agents_list")) {
            menuItem = "EA";
            menuSection = "E";
        } else if (verbo.equalsIgnoreCase("qm_cfg_outbound" )) {
            menuItem = "EO";
            menuSection = "E";
        } else if (verbo.equalsIgnoreCase("qm_cfg2_amo_campaigns_list" ) || verbo.equalsIgnoreCase("qm_cfg2_amo_lists_list")
                || verbo.equalsIgnoreCase("qm_cfg2_amo_numbers_list")) {
            menuItem = "EAMO";
            menuSection = "E";
        } else if (verbo.equalsIgnoreCase("usradmin_ricerca_utenti") || verbo.equalsIgnoreCase("qm_cfg2_users_list") || verbo.equalsIgnoreCase("qm_cfg2_classes_list")) {
            menuItem = "EU";
            menuSection = "E";
        } else if (verbo.equalsIgnoreCase("qm_cfg_locations" ) || verbo.equalsIgnoreCase("qm_cfg2_locations_list" )) {
            menuItem = "LO";
            menuSection = "E";
        } else if (verbo.equalsIgnoreCase("qm_cfg_agentgroups" ) || verbo.equalsIgnoreCase("qm_cfg2_agentgroups_list" )) {
            menuItem = "AG";
            menuSection = "E";
        } else if (verbo.equalsIgnoreCase("qm_cfg_outcomes") || verbo.equalsIgnoreCase("qm_cfg2_outcomes_list")) {
            menuItem = "OU";
            menuSection = "E";
        } else if (verbo.equalsIgnoreCase("qm_cfg2_known_numbers_list" )) {
            menuItem = "KN";
            menuSection = "E";
        } else if (verbo.equalsIgnoreCase("qm_cfg2_features_list" )) {
            menuItem = "FE";
            menuSection = "E";
        } else if (verbo.equalsIgnoreCase("qm_cfg2_calltags_list" )) {
            menuItem = "CT";
            menuSection = "E";
        } else if (verbo.equalsIgnoreCase("qm_cfg2_cbts_list" )) {
            menuItem = "CB";
            menuSection = "E";
        } else if (verbo.startsWith("qm_cfg2_qa_perftrack_rulegroups_list" )) {
            // Tested before the broader qm_cfg2_qa prefix below, which would also match it:
            // "qm_cfg2_qa_perftrack_rulegroups_list" gives QP, while any other verb starting with
            // qm_cfg2_qa gives QA.
            menuItem = "QP";
            menuSection = "E";
        } else if (verbo.startsWith("qm_cfg2_qa" )) {
            // Catches every remaining verb that begins with qm_cfg2_qa, including ones with extra
            // suffixes, because the match is by prefix.
            menuItem = "QA";
            menuSection = "E";
        } else if (verbo.startsWith("qm_cfg2_ivr" )) {
            menuItem = "IV";
            menuSection = "E";
        } else if (verbo.startsWith("qm_cfg2_skills" )) {
            menuItem = "SK";
            menuSection = "E";
        } else if (verbo.startsWith("qm_cfg2_dnis" )) {
            menuItem = "DN";
            menuSection = "E";
        } else if (verbo.equalsIgnoreCase("qm_cfg_pcodes" ) || verbo.equalsIgnoreCase("qm_cfg2_pcodes_list" )) {
            menuItem = "PC";
            menuSection = "E";
        } else if (verbo.equalsIgnoreCase("qm_cfg2_reports_export_edit" ) || verbo.equalsIgnoreCase("qm_cfg2_reports_export_list" )) {
            menuItem = "RX";
            menuSection = "E";
        } else if (verbo.equalsIgnoreCase("qm_cfg2_cronjobs_edit" ) || verbo.equalsIgnoreCase("qm_cfg2_cronjobs_list" )) {
            menuItem = "CJ";
            menuSection = "E";
        } else if (verbo.equalsIgnoreCase("qm_cfg2_customblocks_edit" ) || verbo.equalsIgnoreCase("qm_cfg2_customblocks_list" )) {
            menuItem = "CBL";
            menuSection = "E";
        }
        // Another independent if: it is tested after the long chain and overwrites both codes only
        // for the clients verbs.
        if (verbo.equalsIgnoreCase("qm_cfg2_clients_edit" ) || verbo.equalsIgnoreCase("qm_cfg2_clients_list" )) {
            menuItem = "CL";
            menuSection = "E";
        }
        // This if heads the last else-if chain, so the property editor, third-party, dbtest and
        // task branches below are tested only when the verb is not one of the cases verbs.
        if (verbo.equalsIgnoreCase("qm_cfg2_cases_edit" ) || verbo.equalsIgnoreCase("qm_cfg2_cases_list" )) {
            menuItem = "CS";
            menuSection = "E";
        }
        else if (verbo.equalsIgnoreCase("qm_props_editor" )) {
            // Item E here lives in section PE, unrelated to section E used by the configuration
            // pages.
            menuItem = "E";
            menuSection = "PE";
        } else if (verbo.equalsIgnoreCase("qm_props_editor_wizard" )) {
            menuItem = "W";
            menuSection = "PE";
        } else if (verbo.equalsIgnoreCase("qm_3p_menu" )) {
            menuItem = "EP";
            menuSection = "3P";
        } else if (verbo.equalsIgnoreCase("qm_3p_export_list" )) {
            menuItem = "EL";
            menuSection = "3P";
        } else if (verbo.equalsIgnoreCase("qm_3p_export_calls_list" )) {
            menuItem = "EC";
            menuSection = "3P";
        } else if (verbo.equalsIgnoreCase("dbtest_viewconfig" )) {
            menuItem = "CFG";
            menuSection = "DBTS";
        } else if (verbo.equalsIgnoreCase("dbtest_ami_choose" ) || verbo.equalsIgnoreCase( "dbtest_ami_run")) {
            menuItem = "AMI";
            menuSection = "DBTS";
        } else if (verbo.equalsIgnoreCase("dbtest_ami_queue")) {
            menuItem = "CMDQ";
            menuSection = "DBTS";
        } else if (verbo.equalsIgnoreCase("dbtest_inspector") || verbo.equalsIgnoreCase("dbtest_table_size")) {
            menuItem = "INSP";
            menuSection = "DBTS";
        } else if (verbo.equalsIgnoreCase("dbtest_cache")) {
            menuItem = "CACH";
            menuSection = "DBTS";
        } else if (verbo.equalsIgnoreCase("dbtest_smtp")) {
            menuItem = "SMTP";
            menuSection = "DBTS";
        } else if (verbo.equalsIgnoreCase("qm_memo_load" )) {
            menuItem = "TL";
            menuSection = "TK";
        } else if (verbo.equalsIgnoreCase("qm_tasks_search" ) || verbo.equalsIgnoreCase("qm_tasks_report" )) {
            menuItem = "TA";
            menuSection = "TK";
        } else if (verbo.equalsIgnoreCase("qm_task_detail" ) || verbo.equalsIgnoreCase( "qm_task_detail_view" ) || verbo.equalsIgnoreCase("qm_task_process")) {
            menuItem = "TD";
            menuSection = "TK";
        } else if (verbo.equalsIgnoreCase("qm_tasks_report_details" ) || verbo.equalsIgnoreCase("qm_tasks_report_details_view" )) {
            menuItem = "TR";
            menuSection = "TK";
        }
        // ---- 3: Store the menu selection within the context
        cx.putS("MENU_main", menuItem);
        // Both keys are written on every call, replacing any earlier values even when the verb
        // matched nothing and both codes are empty.
        cx.putS("MENU_section", menuSection);
    }

    /**
     * Builds the dynamic page menu from the CODA_dynaPage table by loading it into DynamicPages
     * and asking it to generate the menu; it never throws, so doRun can always store a table in
     * MENU_dynamicMenu.
     */
    private LTable createDynapageMenu(LTable tabella) {
        try {
            DynamicPages dp = new DynamicPages();
            dp.setTree(tabella);
            return dp.generateMenu();
        } catch (Throwable t) {
            // Any Throwable, including errors, is logged with its stringified stack and replaced
            // by an empty table instead of being passed up.
            logger.error(U.stringifyException(t));
            return new LTable();
        }
    }

}
