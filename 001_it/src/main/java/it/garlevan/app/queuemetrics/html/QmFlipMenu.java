/*
 * Builds a per-section navigation menu filtered by the user's keys and renders it as an HTML nav
 * list. The static factory reads the section from the context value MENU_section, picks one branch
 * of entries and adds them either one at a time through key checks or as an ordered array through
 * addDescendingMenu. Every accepted entry becomes a row of label, link and code in the shared
 * table. drawHtml then walks that table in insertion order and marks as active each row whose code
 * matches the context value stored under the menu's name, which the factory sets to MENU_main.
 */
package it.garlevan.app.queuemetrics.html;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;

public class QmFlipMenu {
    
    /**
     * Context key that drawHtml reads to learn which menu code is currently selected.
     */
    String stName = "";
    String stCssClass = "";
    /**
     * Menu rows in insertion order: column 0 is the label, column 1 the link, column 2 the code.
     * The constructor replaces this null, so drawHtml can iterate it on an empty menu.
     */
    LTable ltMenu = null;
    boolean boDescendingMode = false;
    
    
    /**
     * Constructor
     */
    public QmFlipMenu(String stName, String stCssClass) {
        ltMenu = new LTable();
        this.stName = stName;
        this.stCssClass = stCssClass;
    }
    
    
    /**
     * Adds a row without any key check or duplicate check, so the same code can appear twice.
     */
    public void addChoice(String stText, String stHref, String stCode) {
    	// The current row count is the next free index, so each call appends after the last row.
    	// With 2 rows present, the new entry goes to row 2, and rows render in the order they were
    	// added.
    	int row = ltMenu.numRows();
    	ltMenu.putS(row,0,stText);
    	ltMenu.putS(row,1,stHref);
    	ltMenu.putS(row,2,stCode);
    }
    
    
    public void addChoiceIfKey(LUser usrInfo, String stKey, String stText, String stHref, String stCode) {
    	// When the user lacks the key, the entry is dropped with no placeholder row, so later
    	// entries simply move up.
    	if (usrInfo.hasKey(stKey)) {
            addChoice(stText, stHref, stCode);
    	}
    }
    
    /**
     * Add a series of menu items only if the current user is authorized to
     * take them AND they are part of the naming code family.
     */
    public void addDescendingMenu(LUser usrInfo, String mnu[][]) {
        // State 1 adds entries while the user holds each key. State 2 starts at the first refused
        // entry and only looks at entries whose code family matches that entry's family. State 3
        // ignores everything left. Array order therefore decides the result.
        int state = 1;
        // Placeholder that is overwritten before state 2 first compares against it.
        String refColumn = "-----";
        this.boDescendingMode = true;
        
        for (int i=0; i<mnu.length; i++) {
            String stKey = mnu[i][0];
            String stText = mnu[i][1];
            String stHref = mnu[i][2];
            String stCode = mnu[i][3];
            String stCodeFam;
            
            stCodeFam = getFamily(stCode);
            
            switch (state) {
            case 1:
                // On the first refused entry the state switches and control falls into case 2 (no
                // break here). There the entry's own family equals refColumn, the key check fails
                // again, and the entry is skipped.
                if (!usrInfo.hasKey(stKey)) {
                    // note that this construct relies on order of selection !
                    state = 2;
                    refColumn = stCodeFam;
                }
                else {
                    addChoice(stText, stHref, stCode);
                    break;
                }
                
            case 2:
                // Trace with codes QA, QAR and QARD, all under one key that the user lacks. QA
                // moves to state 2 with family "QA". QAR has family "QAR", which differs, so the
                // state becomes 3 and nothing is added. With a single key shared by every row, the
                // result is therefore all rows or none.
                if (stCodeFam.equals(refColumn)) {
                    if (usrInfo.hasKey(stKey)) {
                        addChoice(stText, stHref, stCode);
                    }
                    break;
                }
                else {
                    // Falls through to case 3. From here on every remaining row is ignored, even
                    // one that would match refColumn again.
                    state = 3;
                }
                
            case 3:
                break;
            }
        }
    }
    
    private String getFamily(String stCode) {
        // The family is the text before the first dot: "QA.R" gives "QA". A code without a dot, or
        // one starting with a dot (p is 0), is its own family: "QAR" gives "QAR" and ".X" gives
        // ".X".
        int p = stCode.indexOf(".");
        if (p>0) return stCode.substring(0,p);
        else return stCode;
    }
    
    
    public String drawHtml(LContext ctx) {
        StringBuilder sb = new StringBuilder();

        // For menus built by the factory this reads MENU_main. If it matches no row's code, no
        // item is marked active.
        String stCurrent = ctx.getS(stName);

        sb.append("<!-- garlevan-navbar START -->\n");
        sb.append("<nav class=\"garlevan-navbar\">\n");
        sb.append("<ul class=\"garlevan-navbar-nav\">\n");

        for (int i = 0; i < ltMenu.numRows(); i++) {
            String stText = ltMenu.getS(i, 0);
            String stHref = ltMenu.getS(i, 1);
            String stCode = ltMenu.getS(i, 2);

            // The comparison ignores case, so "ro" activates the row coded "RO". Any row whose
            // code matches this way is marked.
            if (stCode.equalsIgnoreCase(stCurrent)) {
                sb.append("<li class=\"garlevan-nav-item active\"><a href=\"").append(stHref).append("\">").append(stText).append("</a></li>\n");
            } else {
                sb.append("<li class=\"garlevan-nav-item\"><a href=\"").append(stHref).append("\">").append(stText).append("</a></li>\n");
            }
        }

        sb.append("</ul>\n");
        sb.append("</nav>\n");
        sb.append("<!-- garlevan-navbar END -->\n");

        return sb.toString();
    }
    
    
    /**
     * This is the factory for standard QM flip menu: it builds the entries
     * for the current section, filtered by the keys of the user.
     */
    public static QmFlipMenu generateQmFlipMenu(LContext ctx, LUser usrInfo, LDecoder dec) {
        LTable ltDyna = null;
        
        // The name "MENU_main" makes drawHtml highlight the row whose code equals the context's
        // MENU_main value.
        QmFlipMenu ldt = new QmFlipMenu("MENU_main", "menu1");
        
        ctx.getS("MENU_main");
        // The section is compared ignoring case against the else-if chain below, and only the
        // first matching branch runs. An unknown section leaves at most the home entry.
        String stSection = ctx.getS("MENU_section");

        // Standard menu items, out of categories

        if (usrInfo.hasKey("AGENT") || usrInfo.hasKey("USER") || usrInfo.hasKey("VISITOR")) {
        	// The key passed below is VISITOR if held, otherwise USER if held, otherwise AGENT.
        	// The enclosing condition guarantees the user holds the chosen key, so the home entry
        	// is always added in this branch.
        	String stActiveKey=usrInfo.hasKey("USER")? "USER":"AGENT";
            ldt.addChoiceIfKey(usrInfo, usrInfo.hasKey("VISITOR")? "VISITOR":stActiveKey,
            		dec.k("hdr_home"), "qm_start.do", "HO");
        }
        
        
        // Specific code for the contents of the menu, one branch per section
        
        if (stSection.equalsIgnoreCase("A")) {
            // Section "REPORTS"
            ldt.addChoiceIfKey(usrInfo, "USER", dec.k("hdr_answered"), "qm_res_ans.do", "C1");
            ldt.addChoiceIfKey(usrInfo, "USER", dec.k("hdr_answered_details"), "qm_coda_ok.do", "C8");
            ldt.addChoiceIfKey(usrInfo, "USER", dec.k("hdr_unanswered"), "qm_res_unans.do", "C2");
            ldt.addChoiceIfKey(usrInfo, "USER", dec.k("hdr_unanswered_details"), "qm_coda_ko.do", "C9");
            ldt.addChoiceIfKey(usrInfo, "USER", dec.k("hdr_area"), "qm_area_analysis.do", "C7");
            ldt.addChoiceIfKey(usrInfo, "USER", dec.k("hdr_attempts"), "qm_res_agatt.do", "C5");
            ldt.addChoiceIfKey(usrInfo, "USER", dec.k("hdr_distrib"), "qm_res_distrib.do", "C3");
            ldt.addChoiceIfKey(usrInfo, "USER", dec.k("hdr_agents"), "qm_res_agents.do", "C4");
            ldt.addChoiceIfKey(usrInfo, "USER", dec.k("hdr_outcomes"), "qm_res_outcomes.do", "C6");
            ldt.addChoiceIfKey(usrInfo, "USER", dec.k("hdr_all"), "qm_res_all.do", "CA");
        }
        
        else if (stSection.equalsIgnoreCase("ADYN")) {
            // Section "REPORTS" -> entries taken from the dynamic menu table in the context
        	
        	String stActiveKey="USER";
        	// USER wins over SSAREPORT when both are held. If neither is held, the key stays USER,
        	// which the user lacks, so every dynamic row is skipped.
        	if (usrInfo.hasKey("SSAREPORT") || usrInfo.hasKey("USER"))
        		stActiveKey=usrInfo.hasKey("USER")? "USER":"SSAREPORT";
        	
            // Rows of the context table MENU_dynamicMenu supply the label key (column 0), link
            // (column 1) and code (column 2). All rows are gated by the same key.
            ltDyna = ctx.getLt("MENU_dynamicMenu");
            for (int i = 0; i < ltDyna.numRows(); i++) {

                // The label goes through FA.dec with the decoder, rather than dec.k as in the
                // fixed entries.
                ldt.addChoiceIfKey(usrInfo, stActiveKey, FA.dec(dec, ltDyna.getS(i, 0)), ltDyna.getS(i, 1),
                        ltDyna.getS(i, 2));
            }
        }
        
        else if (stSection.equalsIgnoreCase("CL")) {
            // Section "CALL LISTS"
            ldt.addChoiceIfKey(usrInfo, "USER", dec.k("hdr_answered"), "qm_calllist_coda_ok.do", "C1");
            ldt.addChoiceIfKey(usrInfo, "USER", dec.k("hdr_unanswered"), "qm_calllist_coda_ko.do", "C2");
        }
        
        else if (stSection.equalsIgnoreCase("E")) {
            // Section "DECLARATION EDITOR"
            ldt.addChoiceIfKey(usrInfo, "USRADMIN", dec.k("hdr_users"), "qm_cfg2_users_list.do", "EU");
            ldt.addChoiceIfKey(usrInfo, "USRADMIN", dec.k("hdr_classes"), "qm_cfg2_classes_list.do", "ECL");
            ldt.addChoiceIfKey(usrInfo, "USR_QUEUE", dec.k("hdr_queues"), "qm_cfg2_queues_list.do", "EQ");
            ldt.addChoiceIfKey(usrInfo, "USR_AMO", dec.k("hdr_amo"), "qm_cfg2_amo_campaigns_list.do", "EAMO");
            ldt.addChoiceIfKey(usrInfo, "USR_AGENT", dec.k("hdr_agents"), "qm_cfg2_agents_list.do", "EA");
            ldt.addChoiceIfKey(usrInfo, "USR_AGROUPS", dec.k("hdr_groups"), "qm_cfg2_agentgroups_list.do", "AG");
            ldt.addChoiceIfKey(usrInfo, "USR_LOCATION", dec.k("hdr_locations"), "qm_cfg2_locations_list.do", "LO");
            ldt.addChoiceIfKey(usrInfo, "USR_OUTCOME", dec.k("hdr_outcomes"), "qm_cfg2_outcomes_list.do", "OU");
            ldt.addChoiceIfKey(usrInfo, "USR_OUTCOME", dec.k("hdr_features"), "qm_cfg2_features_list.do", "FE");
            ldt.addChoiceIfKey(usrInfo, "USR_CALLTAG", dec.k("hdr_tags"), "qm_cfg2_calltags_list.do", "CT");
            ldt.addChoiceIfKey(usrInfo, "USR_PCODE", dec.k("hdr_pauses"), "qm_cfg2_pcodes_list.do", "PC");
            ldt.addChoiceIfKey(usrInfo, "USR_QAEDIT", dec.k("hdr_qa"), "qm_cfg2_qa_forms_list.do", "QA");
            ldt.addChoiceIfKey(usrInfo, "USR_QAEDIT", dec.k("hdr_qa_items"), "qm_cfg2_qa_items_list.do", "QI");
            ldt.addChoiceIfKey(usrInfo, "QA_PERF_RULES", dec.k("hdr_performancetrack"), "qm_cfg2_qa_perftrack_rulegroups_list.do", "QP");
            ldt.addChoiceIfKey(usrInfo, "USR_REPORTS_EXPORT_EDIT", dec.k("hdr_exports"), "qm_cfg2_reports_export_list.do", "RX");
            ldt.addChoiceIfKey(usrInfo, "USR_CRONJOBS_EDIT", dec.k("hdr_cronjobs"), "qm_cfg2_cronjobs_list.do", "CJ");
            ldt.addChoiceIfKey(usrInfo, "USR_CUSTOMBLOCKS_EDIT", dec.k("hdr_customblocks"), "qm_cfg2_customblocks_list.do", "CBL");
            ldt.addChoiceIfKey(usrInfo, "USR_CLIENTS_EDIT", dec.k("hdr_clients"), "qm_cfg2_clients_list.do", "CL");
            ldt.addChoiceIfKey(usrInfo, "USR_CASES_EDIT", dec.k("hdr_cases"), "qm_cfg2_cases_list.do", "CS");
            ldt.addChoiceIfKey(usrInfo, "USR_IVR", dec.k("hdr_ivr"), "qm_cfg2_ivr_list.do", "IV");
            ldt.addChoiceIfKey(usrInfo, "USR_CBTS", dec.k("hdr_cbt"), "qm_cfg2_cbts_list.do", "CB");
            ldt.addChoiceIfKey(usrInfo, "USR_DNIS", dec.k("hdr_dnis"), "qm_cfg2_dnis_list.do", "DN");
            ldt.addChoiceIfKey(usrInfo, "USR_SKILLS", dec.k("hdr_skills"), "qm_cfg2_skills_list.do", "SK");
            ldt.addChoiceIfKey(usrInfo, "USR_KNUMBERS", dec.k("hdr_numbers"), "qm_cfg2_known_numbers_list.do", "KN");
        }
        
        else if (stSection.equalsIgnoreCase("R")) {
            // Section "REALTIME"
            ldt.addChoiceIfKey(usrInfo, "REALTIME", dec.k("hdr_realtime"), "qm_realtime2.do", "RO");
            ldt.addChoiceIfKey(usrInfo, "RTLIVE", dec.k("hdr_live"), "qm_realtime_live.do", "RL");
            ldt.addChoiceIfKey(usrInfo, "BRO_MSG", dec.k("hdr_broadcast"), "qm_broadcast_input_list.do", "RB");
        }
        
        else if (stSection.equalsIgnoreCase("Q")) {
        	// QA details
        	String[][] mnu = new String[][]{
        			{"QA_REPORT", dec.k("hdr_qa"), "qm_qa_report_input.do", "QA"}, // must always be the first
        			{"QA_REPORT", dec.k("hdr_qa_report"), "qm_qa_report_calc_show.do", "QAR"},	        		
        			{"QA_REPORT", dec.k("hdr_qa_details"), "qm_qa_report_detail.do", "QARD"},
        	};
        	
        	// All three rows use QA_REPORT, so the user sees all of them or none. The first row's
        	// position matters because its code family is the one state 2 would keep.
        	ldt.addDescendingMenu(usrInfo, mnu);
        	
        }
        
        else if (stSection.equalsIgnoreCase("G")) {
        	// QA Grader
        	String[][] mnu = new String[][]{
        			{"QA_REPORT", dec.k("qa_menu_grader_search"), "qm_qa_grader_search.do", "QAS"}, // must always be the first
        			{"QA_REPORT", dec.k("qa_menu_grader_report"), "qm_qa_grader_compute_show.do", "QAG"},	        		
        	};
        	
        	ldt.addDescendingMenu(usrInfo, mnu);
        	
        }
        
        else if (stSection.equalsIgnoreCase("PT")) {
        	// Performance Tracker
        	String[][] mnu = new String[][]{
        			{"QA_REPORT", dec.k("qa_menu_perftracker_search"), "qm_qa_perftrack_search.do", "QAS"}, // must always be the first
        			{"QA_REPORT", dec.k("qa_menu_perftracker_report"), "qm_qa_perftrack_compute.do", "QAG"},	        		
        			{"QA_REPORT", dec.k("qa_menu_perftracker_detail"), "qm_qa_perftrack_agent_detail_bytarget.do", "QAD"},
        	};
        	
        	ldt.addDescendingMenu(usrInfo, mnu);
        	
        }
        
        else if (stSection.equalsIgnoreCase("QS")) {
        	// QA summary
        	String[][] mnu = new String[][]{
        			{"QA_REPORT", dec.k("hdr_qa"), "qm_qa_report_input.do", "QA"}, // must always be the first
        			{"QA_REPORT", dec.k("hdr_qa_summary"), "qm_qa_summary_calc_show.do", "QARS"},	        		
        	};
        	
        	ldt.addDescendingMenu(usrInfo, mnu);
        	
        }
        
        else if (stSection.equalsIgnoreCase("QC")) {
        	// QA calibration
        	String[][] mnu = new String[][]{
        			{"QA_REPORT", dec.k("hdr_qa"), "qm_qa_report_input.do", "QA"}, // must always be the first
        			{"QA_CALREP", dec.k("hdr_qa_calibration"), "qm_qa_calib_report_show.do", "QACR"},	        		
        	};
        	
        	// Rows use different keys. A user holding both keys sees both. A user lacking
        	// QA_REPORT triggers state 2 with family "QA"; then "QACR" has a different family, so
        	// scanning stops before the calibration row.
        	ldt.addDescendingMenu(usrInfo, mnu);
        	
        }
        
        else if (stSection.equalsIgnoreCase("TC")) {
        	// Training and coaching
        	String[][] mnu = new String[][]{
        			{"TASK_PUSH_TC", dec.k("hdr_tc"), "qm_qa_training_coaching.do", "PTC"}, // must always be the first	        		
        	};
        	
        	// With a single row, the descending walk reduces to adding it only when the user holds
        	// TASK_PUSH_TC.
        	ldt.addDescendingMenu(usrInfo, mnu);
        	
        }

        else if (stSection.equalsIgnoreCase("C")) {
            // Custom report
            ldt.addChoiceIfKey(usrInfo, "USER", dec.k("hdr_customreports"), "qm_custom_report.do","CR");
        }
        
        else if (stSection.equalsIgnoreCase("VSPG")) {
            // Visitor realtime
            ldt.addChoiceIfKey(usrInfo, "VISITOR", dec.k("agent_menu_realtime"), "qm_realtime_visitor.do","RO");
        }
        
        else if (stSection.equalsIgnoreCase("LICOTH")) {
            // Licence page and other menu items
            ldt.addChoice(dec.k("menu_user_page"), "qm_user_page.do", "UP");
            // Neither entry in this section checks a key, so every user who reaches the section
            // gets both rows.
            ldt.addChoice(dec.k("menu_licence_page"), "qm_licence.do","LP");
        }
        
        else if (stSection.equalsIgnoreCase("P")) {
            // Payroll
            
            String[][] mnu;
            // The fourth payroll row depends on the current selection. When MENU_main is EP (edit
            // pause), the edit-pause page replaces the edit-session page, so the highlighted code
            // stays present in the menu.
            if (ctx.getS("MENU_main").equalsIgnoreCase("EP")) {
            	mnu = new String[][]{
            			{"PAYROLL", dec.k("prl_menu_search"), "qm_payroll_search.do", "SR"},
            			{"PAYROLL", dec.k("prl_menu_sesslist"), "qm_payroll_report_calc_view.do", "SL"},
            			{"PAYROLL", dec.k("prl_menu_sessdetail"), "qm_payroll_session_detail.do", "SD"},
            			{"PAYROLL", dec.k("prl_menu_editpaus"), "qm_payroll_edit_pause_view.do", "EP"},
            	};
            }
            else {
            	mnu = new String[][]{
            			{"PAYROLL", dec.k("prl_menu_search"), "qm_payroll_search.do", "SR"},
            			{"PAYROLL", dec.k("prl_menu_sesslist"), "qm_payroll_report_calc_view.do", "SL"},
            			{"PAYROLL", dec.k("prl_menu_sessdetail"), "qm_payroll_session_detail.do", "SD"},
            			{"PAYROLL", dec.k("prl_menu_editsess"), "qm_payroll_edit_session_view.do", "ES"},
            	};
            }

            // Every payroll row uses the PAYROLL key, so the whole list appears or none of it
            // does.
            ldt.addDescendingMenu(usrInfo, mnu);
            
        }
        
        else if (stSection.equalsIgnoreCase("3P")) {
            // 3P Exports
        	String[][] mnu = new String[][]{
                	{"BATCH_ADM", dec.k("expc_exportcalls"), "qm_3p_menu.do", "EP"},
                	{"BATCH_ADM", dec.k("expc_exportlist"), "qm_3p_export_list.do", "EL"},
                	{"BATCH_ADM", dec.k("expc_exportcallist"), "qm_3p_export_calls_list.do", "EC"},
        	};
            ldt.addDescendingMenu(usrInfo, mnu);
        }
        
        else if (stSection.equalsIgnoreCase("TK")) {
            // Tasks
        	String[][] mnu;
        	// Users without TASKS_REP get only the task list and detail rows, both gated by TASKS.
        	if (!usrInfo.hasKey("TASKS_REP"))
        		mnu = new String[][]{
	        			{"TASKS", dec.k("tsk_menu_list"), "qm_memo_load.do?E", "TL"},
	        			{"TASKS", dec.k("tsk_menu_tdetail"), "qm_task_detail_view.do", "TD"}
        		};
        	else {
        		// While the report details page (code TR) is current, its row is shown next to the
        		// report page. Otherwise the report page comes first, followed by the TASKS rows.
        		// A user lacking TASKS then stops at TL, because TD's family differs.
        		if (ctx.getS("MENU_main").equalsIgnoreCase("TR"))
        			mnu = new String[][]{
	        				{"TASKS_REP", dec.k("tsk_menu_reportpage"), "qm_tasks_search.do", "TA"},	        			
	        				{"TASKS_REP", dec.k("tsk_menu_report_details"), "qm_tasks_report_details_view.do", "TR"}
	        		};
        		else
        			mnu = new String[][]{
	        				{"TASKS_REP", dec.k("tsk_menu_reportpage"), "qm_tasks_search.do", "TA"},
		        			{"TASKS", dec.k("tsk_menu_list"), "qm_memo_load.do?E", "TL"},
		        			{"TASKS", dec.k("tsk_menu_tdetail"), "qm_task_detail_view.do", "TD"}
        		};
        	}

        	// With TASKS_REP held, the first row is always accepted in state 1, so the report page
        	// is always listed.
        	ldt.addDescendingMenu(usrInfo, mnu);
        }

        else if (stSection.equalsIgnoreCase("PE")) {
            // Properties editor
            ldt.addChoiceIfKey(usrInfo, "EDIT_CFG", dec.k("propedit_edit_label"), "qm_props_editor.do", "E");	            	
            ldt.addChoiceIfKey(usrInfo, "EDIT_CFG", dec.k("propedit_explore_label"), "qm_props_editor_wizard.do", "W");
        }

        else if (stSection.equalsIgnoreCase("DBTS")) {
            // Diagnostics
            ldt.addChoiceIfKey(usrInfo, "USR_DIAGNOSTICS", dec.k("hdr_dbtest_db_inspector"), "dbtest_inspector.do", "INSP");	            	
            ldt.addChoiceIfKey(usrInfo, "USR_DIAGNOSTICS", dec.k("hdr_dbtest_configuration"), "dbtest_viewconfig.do", "CFG");
            ldt.addChoiceIfKey(usrInfo, "USR_DIAGNOSTICS", dec.k("hdr_dbtest_ami_queue"), "dbtest_ami_queue.do", "CMDQ");
            ldt.addChoiceIfKey(usrInfo, "USR_DIAGNOSTICS", dec.k("hdr_dbtest_ram_cache"), "dbtest_cache.do", "CACH");
            ldt.addChoiceIfKey(usrInfo, "USR_DIAGNOSTICS", dec.k("hdr_dbtest_ami"), "dbtest_ami_choose.do", "AMI");
            ldt.addChoiceIfKey(usrInfo, "USR_DIAGNOSTICS", dec.k("hdr_dbtest_smtp"), "dbtest_smtp.do?N", "SMTP");
        }
	            
        // The caller renders the result with drawHtml, passing a context whose MENU_main value
        // picks the active row.
        return ldt;
    }
    
}
