/*
 * Builds a navigation bar of links whose entries depend on the current menu section and on the
 * keys the user holds, then renders it as an HTML list. generateQmFlipMenu reads the section from
 * the request and creates a menu named "MENU_main". It fills the menu through addChoice,
 * addChoiceIfKey or addDescendingMenu, which all end in addChoice appending a row to the shared
 * LTable. drawHtml later walks those rows in insertion order and marks an entry active when its
 * reference matches the request value stored under the menu's name.
 */
package it.garlevan.app.queuemetrics.html;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;

/**
 * One instance collects the choices for a single menu and is drawn once they are all added, since
 * drawHtml only sees rows present at the time it runs.
 */
public class QmFlipMenu
{

    /**
     * Request parameter name that drawHtml reads to learn which entry is currently selected.
     */
    String stName = "";
    String stCssClass = "";
    /**
     * One row per choice: column 0 holds the label, column 1 the link URL, column 2 the reference
     * compared against the selected entry.
     */
    LTable ltMenu = new LTable();
    /**
     * Becomes true once addDescendingMenu has been called on this menu and is never set back to
     * false.
     */
    boolean boDescendingMode = false;

    /**
     * st_name is the request parameter whose value picks the highlighted entry in drawHtml.
     */
    public QmFlipMenu( String st_name, String stCssClass ) {
        stName = st_name;
        this.stCssClass = stCssClass;
    }

    /**
     * Performs no permission check; st_key is only the reference stored for highlighting. The
     * current row count is used as the new row index, so choices stay in call order.
     */
    public void addChoice( String st_string, String st_url, String st_key ) {
        int iRow = ltMenu.numRows();
        ltMenu.putS( iRow, 0, st_string );
        ltMenu.putS( iRow, 1, st_url );
        ltMenu.putS( iRow, 2, st_key );
    }

    /**
     * st_key is the permission key checked on the user, while st_ref is what gets stored as the
     * row's reference. Nothing is added when the key is missing.
     */
    public void addChoiceIfKey( LUser user, String st_key, String st_string, String st_url, String st_ref ) {
        if ( user.hasKey( st_key ) ) {
            addChoice( st_string, st_url, st_ref );
        }
    }

    /**
     * Entries are added in order as long as the user holds each key.
     * After the first entry whose key is missing, only the following entries
     * of the same family (the ref up to the first dot) are still added when
     * the user holds their key; from the first entry of another family on,
     * nothing more is added.
     */
    public void addDescendingMenu( LUser user, String[][] stArr ) {
        // State 1 adds rows while keys are held. State 2 only admits rows of the family remembered
        // at the first missing key. State 3 has no case, so every later row is ignored. Example
        // refs "A.1", "A.2", "B.1" with the key of "A.1" missing: state 2 remembers "A", "A.2" is
        // added if its key is held, and "B.1" switches to state 3.
        int iState = 1;
        // Only compared in state 2, which is entered only after this value has been replaced by a
        // real family.
        String stLastFamily = "-----";
        boDescendingMode = true;
        // Each row must have at least four columns, or the indexing below throws
        // ArrayIndexOutOfBoundsException.
        for ( int iRow = 0; iRow < stArr.length; iRow++ ) {
            String stCode = stArr[iRow][0];
            String stLabel = stArr[iRow][1];
            String stUrl = stArr[iRow][2];
            String stRef = stArr[iRow][3];
            String stFam = getFamily( stRef );
            switch ( iState ) {
                case 1:
                    if ( user.hasKey( stCode ) ) {
                        addChoice( stLabel, stUrl, stRef );
                    } else {
                        // The row whose key is missing is itself skipped. Its family is remembered
                        // so that only its siblings can still appear.
                        iState = 2;
                        stLastFamily = stFam;
                    }
                    break;
                case 2:
                    if ( stFam.equals( stLastFamily ) ) {
                        if ( user.hasKey( stCode ) ) {
                            addChoice( stLabel, stUrl, stRef );
                        }
                    } else {
                        // The row that ends the family is not added, and neither is anything after
                        // it, whatever keys the user holds.
                        iState = 3;
                    }
                    break;
            }
        }
    }

    /**
     * Returns the text before the first dot, so "QA.R" gives "QA". A ref with no dot, or one
     * starting with a dot such as ".X", is returned whole because iPos must be above zero. A null
     * ref throws NullPointerException.
     */
    private String getFamily( String stRef ) {
        int iPos = stRef.indexOf( "." );
        if ( iPos > 0 ) {
            return stRef.substring( 0, iPos );
        } else {
            return stRef;
        }
    }

    /**
     * Builds the markup fresh on every call from the rows added so far. The selected reference is
     * read from the request once and reused for every row.
     */
    public String drawHtml( LContext request ) {
        StringBuilder stHtml = new StringBuilder();
        String stMenu = request.getS( stName );
        String stHighlight = "";
        String stUrl;
        String stLabel;

        stHtml.append("<!-- garlevan-navbar START -->\n");
        stHtml.append("<nav class=\"garlevan-navbar\">\n");
        stHtml.append("<ul class=\"garlevan-navbar-nav\">\n");
        for( int iRow=0; iRow<ltMenu.numRows(); iRow++ ) {
            stLabel = ltMenu.getS( iRow, 0 );
            stUrl = ltMenu.getS( iRow, 1 );
            // The match ignores case, and every row sharing the selected reference gets the active
            // class, not just the first.
            if ( ltMenu.getS( iRow, 2 ).equalsIgnoreCase( stMenu ) ) stHighlight = " active"; else stHighlight = "";
            stHtml.append("<li class=\"garlevan-nav-item" + stHighlight + "\"><a href=\"" + stUrl + "\">" + stLabel + "</a></li>\n");
        }

        stHtml.append("</ul>\n");
        stHtml.append("</nav>\n");
        stHtml.append("<!-- garlevan-navbar END -->\n");

        return stHtml.toString();
    }

    /**
     * The section name from MENU_section is matched ignoring case, and at most one branch runs. An
     * unknown section leaves a menu holding at most the home entry.
     */
    public static QmFlipMenu generateQmFlipMenu( LContext request, LUser user, LDecoder lang ) {
        QmFlipMenu qmFlipMenu = new QmFlipMenu( "MENU_main", "menu1" );
        String stMenu = request.getS( "MENU_main" );
        String stSection = request.getS( "MENU_section" );
        // The home entry is gated by one role key. Later ifs override earlier ones, so VISITOR
        // wins over USER, and USER wins over AGENT.
        if ( user.hasKey( "AGENT" ) || user.hasKey( "USER" ) || user.hasKey( "VISITOR" ) ) {
            String stKey = "AGENT";
            if ( user.hasKey( "USER" ) ) stKey = "USER";
            if ( user.hasKey( "VISITOR" ) ) stKey = "VISITOR";
            // The key passed here was chosen from keys the user holds, so the home entry is always
            // added whenever the guard above is true.
            qmFlipMenu.addChoiceIfKey( user, stKey, lang.k( "hdr_home" ), "qm_start.do", "HO" );
        }
        if ( stSection.equalsIgnoreCase( "ADYN" ) ) {
            // Dynamic menu section
            String stKey = "USER";
            if ( user.hasKey( "SSAREPORT" ) || user.hasKey( "USER" ) ) stKey = "USER";
            // A user holding neither SSAREPORT nor USER keeps the key USER and therefore gets no
            // dynamic entries.
            if ( user.hasKey( "SSAREPORT" ) && !user.hasKey( "USER" ) ) stKey = "SSAREPORT";
            // Each row supplies a label key decoded through FA.dec in column 0, the URL in column
            // 1 and the reference in column 2. Every row is gated by the same key.
            LTable ltDynamicMenu = request.getLt( "MENU_dynamicMenu" );
            for ( int iRow = 0; iRow < ltDynamicMenu.numRows(); iRow++ ) {
                qmFlipMenu.addChoiceIfKey(
                        user, stKey,
                        FA.dec( lang, ltDynamicMenu.getS( iRow, 0 ) ),
                        ltDynamicMenu.getS( iRow, 1 ),
                        ltDynamicMenu.getS( iRow, 2 )
                );
            }
        } else if ( stSection.equalsIgnoreCase( "E" ) ) {
            // Master menu
            qmFlipMenu.addChoiceIfKey( user, "USRADMIN", lang.k( "hdr_users" ), "qm_cfg2_users_list.do", "EU" );
            qmFlipMenu.addChoiceIfKey( user, "USR_QUEUE", lang.k( "hdr_queues" ), "qm_cfg2_queues_list.do", "EQ" );
            qmFlipMenu.addChoiceIfKey( user, "USR_AMO", lang.k( "hdr_amo" ), "qm_cfg2_amo_campaigns_list.do", "EAMO" );
            qmFlipMenu.addChoiceIfKey( user, "USR_AGENT", lang.k( "hdr_agents" ), "qm_cfg2_agents_list.do", "EA" );
            qmFlipMenu.addChoiceIfKey( user, "USR_AGROUPS", lang.k( "hdr_groups" ), "qm_cfg2_agentgroups_list.do", "AG" );
            qmFlipMenu.addChoiceIfKey( user, "USR_LOCATION", lang.k( "hdr_locations" ), "qm_cfg2_locations_list.do", "LO" );
            qmFlipMenu.addChoiceIfKey( user, "USR_OUTCOME", lang.k( "hdr_outcomes" ), "qm_cfg2_outcomes_list.do", "OU" );
            // The features entry reuses the USR_OUTCOME key, so the outcomes and features entries
            // always appear or vanish together.
            qmFlipMenu.addChoiceIfKey( user, "USR_OUTCOME", lang.k( "hdr_features" ), "qm_cfg2_features_list.do", "FE" );
            qmFlipMenu.addChoiceIfKey( user, "USR_CALLTAG", lang.k( "hdr_tags" ), "qm_cfg2_calltags_list.do", "CT" );
            qmFlipMenu.addChoiceIfKey( user, "USR_PCODE", lang.k( "hdr_pauses" ), "qm_cfg2_pcodes_list.do", "PC" );
            qmFlipMenu.addChoiceIfKey( user, "USR_QAEDIT", lang.k( "hdr_qa" ), "qm_cfg2_qa_forms_list.do", "QA" );
            qmFlipMenu.addChoiceIfKey( user, "QA_PERF_RULES", lang.k( "hdr_performancetrack" ), "qm_cfg2_qa_perftrack_rulegroups_list.do", "QP" );
            qmFlipMenu.addChoiceIfKey( user, "USR_REPORTS_EXPORT_EDIT", lang.k( "hdr_exports" ), "qm_cfg2_reports_export_list.do", "RX" );
            qmFlipMenu.addChoiceIfKey( user, "USR_CRONJOBS_EDIT", lang.k( "hdr_cronjobs" ), "qm_cfg2_cronjobs_list.do", "CJ" );
            qmFlipMenu.addChoiceIfKey( user, "USR_CUSTOMBLOCKS_EDIT", lang.k( "hdr_customblocks" ), "qm_cfg2_customblocks_list.do", "CBL" );
            qmFlipMenu.addChoiceIfKey( user, "USR_CLIENTS_EDIT", lang.k( "hdr_clients" ), "qm_cfg2_clients_list.do", "CL" );
            qmFlipMenu.addChoiceIfKey( user, "USR_CASES_EDIT", lang.k( "hdr_cases" ), "qm_cfg2_cases_list.do", "CS" );
            qmFlipMenu.addChoiceIfKey( user, "USR_IVR", lang.k( "hdr_ivr" ), "qm_cfg2_ivr_list.do", "IV" );
            qmFlipMenu.addChoiceIfKey( user, "USR_CBTS", lang.k( "hdr_cbt" ), "qm_cfg2_cbts_list.do", "CB" );
            qmFlipMenu.addChoiceIfKey( user, "USR_DNIS", lang.k( "hdr_dnis" ), "qm_cfg2_dnis_list.do", "DN" );
            qmFlipMenu.addChoiceIfKey( user, "USR_SKILLS", lang.k( "hdr_skills" ), "qm_cfg2_skills_list.do", "SK" );
            qmFlipMenu.addChoiceIfKey( user, "USR_KNUMBERS", lang.k( "hdr_numbers" ), "qm_cfg2_known_numbers_list.do", "KN" );
        } else if ( stSection.equalsIgnoreCase( "R" ) ) {
            // Each realtime entry is checked on its own key, so any subset of the three can
            // appear.
            qmFlipMenu.addChoiceIfKey( user, "REALTIME", lang.k( "hdr_realtime" ), "qm_realtime2.do", "RO" );
            qmFlipMenu.addChoiceIfKey( user, "RTLIVE", lang.k( "hdr_live" ), "qm_realtime_live.do", "RL" );
            qmFlipMenu.addChoiceIfKey( user, "BRO_MSG", lang.k( "hdr_broadcast" ), "qm_broadcast_input_list.do", "RB" );
        } else if ( stSection.equalsIgnoreCase( "Q" ) ) {
            // QA Menu
            qmFlipMenu.addDescendingMenu( user, new String[][] {
                { "QA_REPORT", lang.k( "hdr_qa" ), "qm_qa_report_input.do", "QA" },
                { "QA_REPORT", lang.k( "hdr_qa_report" ), "qm_qa_report_calc_show.do", "QAR" },
                { "QA_REPORT", lang.k( "hdr_qa_details" ), "qm_qa_report_detail.do", "QARD" }
            } );
        } else if ( stSection.equalsIgnoreCase( "G" ) ) {
            // Grader menu
            qmFlipMenu.addDescendingMenu( user, new String[][] {
                { "QA_REPORT", lang.k( "qa_menu_grader_search" ), "qm_qa_grader_search.do", "QAS" },
                { "QA_REPORT", lang.k( "qa_menu_grader_report" ), "qm_qa_grader_compute_show.do", "QAG" }
            } );
        } else if ( stSection.equalsIgnoreCase( "PT" ) ) {
            // perftracker menu
            qmFlipMenu.addDescendingMenu( user, new String[][] {
                { "QA_REPORT", lang.k( "qa_menu_perftracker_search" ), "qm_qa_perftrack_search.do", "QAS" },
                { "QA_REPORT", lang.k( "qa_menu_perftracker_report" ), "qm_qa_perftrack_compute.do", "QAG" },
                { "QA_REPORT", lang.k( "qa_menu_perftracker_detail" ), "qm_qa_perftrack_agent_detail_bytarget.do", "QAD" }
            } );
        } else if ( stSection.equalsIgnoreCase( "QS" ) ) {
            // QASummary Menu
            qmFlipMenu.addDescendingMenu( user, new String[][] {
                { "QA_REPORT", lang.k( "hdr_qa" ), "qm_qa_report_input.do", "QA" },
                { "QA_REPORT", lang.k( "hdr_qa_summary" ), "qm_qa_summary_calc_show.do", "QARS" }
            } );
        } else if ( stSection.equalsIgnoreCase( "QC" ) ) {
            // QA Menu
            qmFlipMenu.addDescendingMenu( user, new String[][] {
                { "QA_REPORT", lang.k( "hdr_qa" ), "qm_qa_report_input.do", "QA" },
                { "QA_CALREP", lang.k( "hdr_qa_calibration" ), "qm_qa_calib_report_show.do", "QACR" }
            } );
        } else if ( stSection.equalsIgnoreCase( "TC" ) ) {
            // Tasks/coaching Menu
            qmFlipMenu.addDescendingMenu( user, new String[][] {
                { "TASK_PUSH_TC", lang.k( "hdr_tc" ), "qm_qa_training_coaching.do", "PTC" }
            } );
        } else if ( stSection.equalsIgnoreCase( "VSPG" ) ) {
            // Visitor menu
            qmFlipMenu.addChoiceIfKey( user, "VISITOR", lang.k( "agent_menu_realtime" ), "qm_realtime_visitor.do", "RO" );
        } else if ( stSection.equalsIgnoreCase( "LICOTH" ) ) {
            // License/user/other stuff
            qmFlipMenu.addChoice( lang.k( "menu_user_page" ), "qm_user_page.do", "UP" );
            // LICOTH entries are added for every user with no key check.
            qmFlipMenu.addChoice( lang.k( "menu_licence_page" ), "qm_licence.do", "LP" );
        } else if ( stSection.equalsIgnoreCase( "P" ) ) {
            // payroll menu
            if ( request.getS( "MENU_main" ).equalsIgnoreCase( "EP" ) ) {
                // All refs here lack dots, so each is its own family. A user without PAYROLL makes
                // the first row start state 2, the second row end it, and gets no entries; a user
                // holding PAYROLL gets all four. The final entry is edit-pause when MENU_main is
                // "EP" and edit-session otherwise.
                qmFlipMenu.addDescendingMenu( user, new String[][] {
                    { "PAYROLL", lang.k( "prl_menu_search" ), "qm_payroll_search.do", "SR" },
                    { "PAYROLL", lang.k( "prl_menu_sesslist" ), "qm_payroll_report_calc_view.do", "SL" },
                    { "PAYROLL", lang.k( "prl_menu_sessdetail" ), "qm_payroll_session_detail.do", "SD" },
                    { "PAYROLL", lang.k( "prl_menu_editpaus" ), "qm_payroll_edit_pause_view.do", "EP" }
                } );
            } else {
                qmFlipMenu.addDescendingMenu( user, new String[][] {
                    { "PAYROLL", lang.k( "prl_menu_search" ), "qm_payroll_search.do", "SR" },
                    { "PAYROLL", lang.k( "prl_menu_sesslist" ), "qm_payroll_report_calc_view.do", "SL" },
                    { "PAYROLL", lang.k( "prl_menu_sessdetail" ), "qm_payroll_session_detail.do", "SD" },
                    { "PAYROLL", lang.k( "prl_menu_editsess" ), "qm_payroll_edit_session_view.do", "ES" }
                } );
            }
        } else if ( stSection.equalsIgnoreCase( "3P" ) ) {
            // 3p extension menu
            qmFlipMenu.addDescendingMenu( user, new String[][] {
                { "BATCH_ADM", lang.k( "expc_exportcalls" ), "qm_3p_menu.do", "EP" },
                { "BATCH_ADM", lang.k( "expc_exportlist" ), "qm_3p_export_list.do", "EL" },
                { "BATCH_ADM", lang.k( "expc_exportcallist" ), "qm_3p_export_calls_list.do", "EC" }
            } );
        } else if ( stSection.equalsIgnoreCase( "TK" ) ) {
            // Without TASKS_REP, only the task list and task detail entries are offered, both
            // gated by TASKS.
            if ( !user.hasKey( "TASKS_REP" ) ) {
                qmFlipMenu.addDescendingMenu( user, new String[][] {
                    { "TASKS", lang.k( "tsk_menu_list" ), "qm_memo_load.do?E", "TL" },
                    { "TASKS", lang.k( "tsk_menu_tdetail" ), "qm_task_detail_view.do", "TD" }
                } );
            } else {
                // Reached only when the user holds TASKS_REP, so both report entries below are
                // always added.
                if ( request.getS( "MENU_main" ).equalsIgnoreCase( "TR" ) ) {
                    qmFlipMenu.addDescendingMenu( user, new String[][] {
                        { "TASKS_REP", lang.k( "tsk_menu_reportpage" ), "qm_tasks_search.do", "TA" },
                        { "TASKS_REP", lang.k( "tsk_menu_report_details" ), "qm_tasks_report_details_view.do", "TR" }
                    } );
                } else {
                    // The report page is always added because TASKS_REP is held here. If TASKS is
                    // missing, "TL" starts state 2 and "TD", a different family, ends the menu, so
                    // neither task entry appears.
                    qmFlipMenu.addDescendingMenu( user, new String[][] {
                        { "TASKS_REP", lang.k( "tsk_menu_reportpage" ), "qm_tasks_search.do", "TA" },
                        { "TASKS", lang.k( "tsk_menu_list" ), "qm_memo_load.do?E", "TL" },
                        { "TASKS", lang.k( "tsk_menu_tdetail" ), "qm_task_detail_view.do", "TD" }
                    } );
                }
            }
        } else if ( stSection.equalsIgnoreCase( "PE" ) ) {
            // props editor menu
            qmFlipMenu.addChoiceIfKey( user, "EDIT_CFG", lang.k( "propedit_edit_label" ), "qm_props_editor.do", "E" );
            // Both props editor entries share EDIT_CFG and appear together.
            qmFlipMenu.addChoiceIfKey( user, "EDIT_CFG", lang.k( "propedit_explore_label" ), "qm_props_editor_wizard.do", "W" );
        } else if ( stSection.equalsIgnoreCase( "DBTS" ) ) {
            // DB tests
            qmFlipMenu.addChoiceIfKey( user, "USR_DIAGNOSTICS", lang.k( "hdr_dbtest_db_inspector" ), "dbtest_inspector.do", "INSP" );
            // Every diagnostics entry uses USR_DIAGNOSTICS, so the user sees either all six or
            // none.
            qmFlipMenu.addChoiceIfKey( user, "USR_DIAGNOSTICS", lang.k( "hdr_dbtest_configuration" ), "dbtest_viewconfig.do", "CFG" );
            qmFlipMenu.addChoiceIfKey( user, "USR_DIAGNOSTICS", lang.k( "hdr_dbtest_ami_queue" ), "dbtest_ami_queue.do", "CMDQ" );
            qmFlipMenu.addChoiceIfKey( user, "USR_DIAGNOSTICS", lang.k( "hdr_dbtest_ram_cache" ), "dbtest_cache.do", "CACH" );
            qmFlipMenu.addChoiceIfKey( user, "USR_DIAGNOSTICS", lang.k( "hdr_dbtest_ami" ), "dbtest_ami_choose.do", "AMI" );
            qmFlipMenu.addChoiceIfKey( user, "USR_DIAGNOSTICS", lang.k( "hdr_dbtest_smtp" ), "dbtest_smtp.do?N", "SMTP" );
        }
        // Returned before any HTML is produced; the caller is expected to call drawHtml with a
        // request that holds "MENU_main".
        return qmFlipMenu;
    }


}
