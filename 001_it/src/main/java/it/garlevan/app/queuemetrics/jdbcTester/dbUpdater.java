/*
 * Brings a database schema up to date by running a chain of updater objects keyed by version, and
 * separately runs table maintenance. getUpdateSuite builds the full list of updaters. doUpdate
 * reads the stored schema version, runs every updater whose starting version matches it, stores
 * the new version after each success, and keeps making passes until a pass changes nothing.
 * doOptimize analyzes and optimizes a fixed list of tables, then prunes and optimizes the
 * open-calls table. Both entry points connect through the shared DbTools instance using the URI
 * given to setJdbcUri, so that setter must be called first; results come back as LTable rows.
 */
package it.garlevan.app.queuemetrics.jdbcTester;

import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver120;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver120322;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver120901;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver130301;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver1304_merge_IMM21;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver130501;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver130502;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver130503;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver130806_IMM22_1;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver130815_IMM22_2;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver1312_queueurl;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver1403_def_agserver;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver1403_def_qlog_types;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver140604_fx1992;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver140604_fx2387;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver140b1;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver140b2;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver141001_I24_1;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver141001_I24_2;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver141001_I24_3;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver141001_I24_4;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver141001_I24_5;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver141001_I24_6;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver141001_fx2388;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver143b4;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver144;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver145;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver150;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver150204_1;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver150209_newtab_skills;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver150209_sqs;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver151;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver151001_known_numbers;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver151008_b3035;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver152;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver153b1;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver160;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver160823_b3142;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver160S2;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver160S3;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver160S4;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver160S5;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver160S6;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver160S7_tab_qm_reports;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver160S8;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver160S9;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver160_3_Index_ByHotdesking;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver161S1;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver161S10;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver161S11;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver161S2;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver161S3;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver161S4;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver161S5;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver161S6;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver161S7;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver161S8;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver161S9;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver163;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver170201_b3326;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver170429_wallboards;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver170613_wallboard_data;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver170_1;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver170_2;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver170_3;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver171017_cronjobs;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver171027_cronjobs_2;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver171204_skillweight;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver171_1;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver172_1_aliases;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver172_2;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver172_3_user_prefs;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver172_4_qabydate;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver180113_encrpwd;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver180405_agentenlarge;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver180411_fbactions;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver180414_extrefs;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver191004_syncprotections;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver200406_links;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver200408_links;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver201013_replace_old_data_blocks;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver201016_upgrade_saved_reports;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver201029_upgrade_export_jobs;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver201119_larger_wallboards_4956;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver201222_autoanswer_4955;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver210215_editingkey_5045;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver220720_customblocks_5739;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver230430_reactagentpage_6088;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver230530_newCasesAndClientsFields_6195;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver230530_newRelationshipField;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver230606_1_fix_cases_clients_6312;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver230606_2_remRelationshipsInteractions_6294;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver230610_tab_item_notes_6314;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver230625_stanza_generata_6333;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver230811_dimensioni_campo_5933;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver240202_amo_6554;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver240223_amo_6554b;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver240229_amo_6554c;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver240320_amo_indexes_6571;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver240411_amo_stepping_6627;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver240618_dimensioni_campo_agente_6772;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver240820_arch_props_5192;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver250528_index_qmtasks_7239;
import it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters.Ver250604_size_properties_7249;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class dbUpdater {
    /**
     * Collects the description of every updater that doUpdate runs. Because it is a field, it
     * keeps growing across repeated doUpdate calls on the same instance. doOptimize builds its own
     * local table instead.
     */
    LTable ltResults=new LTable();
    /**
     * JDBC connection string passed to every connect call below; it stays null until setJdbcUri is
     * called.
     */
    String stJdbcUri=null;
    /**
     * A single DbTools instance shared with each updater through setDbTools, so the updaters issue
     * their SQL through the same object that doUpdate connected and read the version with.
     */
    DbTools dbt=new DbTools();
    private static final Logger logger=LoggerFactory.getLogger(dbUpdater.class);

    /**
     * Return the suite of available updaters
     */
    public static List<BasicUpdater> getUpdateSuite() {
        // A new list of new updater instances is built on every call, so whatever an updater
        // records while running (its ok flag, its description) never carries into a later suite.
        List<BasicUpdater> updates=new ArrayList<BasicUpdater>();

        // List position is not the run order: doUpdate selects an updater only when its
        // getUpdatesOn equals the current database version. Position matters only within one pass,
        // where an earlier entry is reached before a later one. An entry appended anywhere here
        // also raises getMaximumUpdateVersion if its target version is the highest.
        updates.add(new Ver120());

        updates.add(new Ver140b1());
        updates.add(new Ver140b2());
        updates.add(new Ver143b4());
        updates.add(new Ver144());
        updates.add(new Ver145());
        updates.add(new Ver150());
        updates.add(new Ver151());
        updates.add(new Ver152());
        updates.add(new Ver153b1());

        updates.add(new Ver160());
        updates.add(new Ver160S2());
        updates.add(new Ver160S3());
        updates.add(new Ver160S4());
        updates.add(new Ver160S5());
        updates.add(new Ver160S6());
        updates.add(new Ver160S7_tab_qm_reports());
        updates.add(new Ver160S8());
        updates.add(new Ver160S9());

        updates.add(new Ver160_3_Index_ByHotdesking());

        updates.add(new Ver163());


        updates.add(new Ver161S1());
        updates.add(new Ver161S2());
        updates.add(new Ver161S3());
        updates.add(new Ver161S4());
        updates.add(new Ver161S5());
        updates.add(new Ver161S6());
        updates.add(new Ver161S7());
        updates.add(new Ver161S8());
        updates.add(new Ver161S9());
        updates.add(new Ver161S10());

        updates.add(new Ver161S11());

        updates.add(new Ver170_1());
        updates.add(new Ver170_2());
        updates.add(new Ver170_3());
        updates.add(new Ver171_1());

        updates.add(new Ver172_1_aliases());
        updates.add(new Ver172_2());
        updates.add(new Ver172_3_user_prefs());
        updates.add(new Ver172_4_qabydate());

        updates.add(new Ver120322());

        updates.add(new Ver120901());

        updates.add(new Ver130301());
        updates.add(new Ver1304_merge_IMM21());
        updates.add(new Ver130806_IMM22_1());
        updates.add(new Ver130815_IMM22_2());

        updates.add(new Ver130501());

        updates.add(new Ver130502());

        updates.add(new Ver130503());

        updates.add(new Ver1312_queueurl());
        updates.add(new Ver1403_def_agserver());
        updates.add(new Ver1403_def_qlog_types());

        updates.add(new Ver140604_fx1992());
        updates.add(new Ver140604_fx2387());
        updates.add(new Ver141001_fx2388());

        updates.add(new Ver141001_I24_1());
        updates.add(new Ver141001_I24_2());
        updates.add(new Ver141001_I24_3());
        updates.add(new Ver141001_I24_4());
        updates.add(new Ver141001_I24_5());
        updates.add(new Ver141001_I24_6());

        updates.add(new Ver150204_1());
        updates.add(new Ver150209_newtab_skills());
        updates.add(new Ver150209_sqs());
        updates.add(new Ver151001_known_numbers());
        updates.add(new Ver151008_b3035());
        updates.add(new Ver160823_b3142());
        updates.add(new Ver170201_b3326());
        updates.add(new Ver170429_wallboards());
        updates.add(new Ver170613_wallboard_data());
        updates.add(new Ver171017_cronjobs());
        updates.add(new Ver171027_cronjobs_2());
        updates.add(new Ver171204_skillweight());
        updates.add(new Ver180113_encrpwd());
        updates.add(new Ver180405_agentenlarge());
        updates.add(new Ver180411_fbactions());
        updates.add(new Ver180414_extrefs());

        updates.add(new Ver191004_syncprotections());

        updates.add(new Ver200406_links());
        updates.add(new Ver200408_links());

        updates.add(new Ver201013_replace_old_data_blocks());
        updates.add(new Ver201016_upgrade_saved_reports());
        updates.add(new Ver201029_upgrade_export_jobs());
        updates.add(new Ver201119_larger_wallboards_4956());
        updates.add(new Ver201222_autoanswer_4955());
        updates.add(new Ver210215_editingkey_5045());
        updates.add(new Ver220720_customblocks_5739());
        updates.add(new Ver230430_reactagentpage_6088());
        updates.add(new Ver230530_newCasesAndClientsFields_6195());
        updates.add(new Ver230530_newRelationshipField());
        updates.add(new Ver230606_1_fix_cases_clients_6312());
        updates.add(new Ver230606_2_remRelationshipsInteractions_6294());
        updates.add(new Ver230610_tab_item_notes_6314());
        updates.add(new Ver230625_stanza_generata_6333());

        updates.add(new Ver230811_dimensioni_campo_5933());

        updates.add(new Ver240202_amo_6554());
        updates.add(new Ver240223_amo_6554b());
        updates.add(new Ver240229_amo_6554c());
        updates.add(new Ver240320_amo_indexes_6571());
        updates.add(new Ver240411_amo_stepping_6627());

        updates.add(new Ver240618_dimensioni_campo_agente_6772());

        updates.add(new Ver240820_arch_props_5192());

        // keys for qm TaskManager
        updates.add(new Ver250528_index_qmtasks_7239());
        // The last entry need not carry the highest target version, since getMaximumUpdateVersion
        // scans the whole list rather than reading its tail.
        updates.add(new Ver250604_size_properties_7249());

        return updates;
    }

    /**
     * List of tables we must ANALYZE/OPTIMIZE.
     */
    public final String[] ALL_TABLES=new String[] {
            "agaw_alarms",
            "agaw_dati",
            "agaw_logs",
            "agaw_runs",
            "agenti_noti",
            "agent_groups",
            "agent_history",
            "arch_classes",
            "arch_syslog",
            "arch_users",
            "broadcast_msg",
            "call_status",
            "code_possibili",
            "dnis",
            "export_calls",
            "export_jobs",
            "ivr",
            "locations",
            "oq_calls",
            "oq_notes",
            "oq_queues",
            "pause_codes",
            "prl_notes",
            "qa_comments",
            "qa_data",
            "qa_forms",
            "qa_forms_items",
            "qa_forms_items_attr",
            "qa_perftrack_rulegroups",
            "qa_perftrack_rules",
            "qm_reports",
            "qm_tasks",
            "queue_log",
            "record_tags",
            "user_prefs",
            "export_reports",
            "call_features",
            "call_tags",
            "qm_cbts",
            "skills",
            "qm_queries",
            "known_numbers",
            "rt3_wallboards",
            "record_links",
            "qm_item_notes",
            "amo_lists",
            "amo_numbers",
            "cron_jobs",
            "custom_blocks",
            "qm_clients",
            "qm_cases",
            "arch_properties"
    };

    /**
     * Finds all the available updaters and tries to run them
     * Returns the LTable with the ResultSet
     */
    public LTable doUpdate() throws TechException {
        List<BasicUpdater> suite=getUpdateSuite();
        logger.info("Now attempting {} updaters",suite.size());
        dbt.connect(stJdbcUri);
        // Starting point of the chain. After each successful step this value is re-read from the
        // database rather than taken from the updater, so the loop always compares against what is
        // actually stored.
        int dbVersion=dbt.getDBVersion();

        // Make sure we try running all of them
        boolean tryAgain=true;
        // Keeps making full passes until one finishes with no successful update. Example: with the
        // database at 5, updater A (5 to 6) at index 10 and B (6 to 7) at index 3, pass one
        // reaches only A and moves to 6. Index 3 is already behind, so pass two runs B and moves
        // to 7. Pass three matches nothing and the loop ends.
        while(tryAgain) {
            tryAgain=false;
            for(int x=0; x<suite.size(); x++) {
                BasicUpdater up=suite.get(x);
                logger.trace("Found updater #{} {} from ver {} - DB Version: {}",x,up.getClassName(),up.getUpdatesOn(),dbVersion);
                // Exact match only. An updater whose start version differs from the current one is
                // skipped in this pass; it can still match in a later pass if the version reaches
                // its start.
                if (up.getUpdatesOn() == dbVersion) {
                    logger.info("Updater to run: {}", up.getClassName());
                    // Set before doUpdate so the updater works through the DbTools this method has
                    // already connected.
                    up.setDbTools(dbt);
                    up.doUpdate();
                    // Called after doUpdate and before isUpdateOk is read, so whatever checkSanity
                    // records is in place by the time the ok flag decides whether the version
                    // advances.
                    up.checkSanity();
                    logger.info("IsUpdateOk?:  {} - HasRun?: {}", up.isUpdateOk(),up.hasAlreadyRun());
                    // On failure the stored version is left unchanged and tryAgain is not set by
                    // this updater. The chain advances only if another updater starting from the
                    // same version succeeds. The description is still appended below.
                    if (up.isUpdateOk()) {
                        logger.info("Set version to : {}",up.getDbVersionAfter());
                        // The version is written immediately after each success, so an exception
                        // from a later updater leaves the database at the last completed step
                        // rather than rolling back the whole run.
                        dbt.setDBVersion(up.getDbVersionAfter());
                        dbVersion=dbt.getDBVersion();
                        // Since we did update, try again to see if any other update applies
                        tryAgain=true;
                    }
                    // Always show the result
                    ltResults.concat(up.getUpdateDescr());
                }
            }
        }
        // Returns the accumulated field, so the table also holds rows from any earlier doUpdate
        // call on this instance.
        return ltResults;
    }

    /**
     * Must be called before doUpdate or doOptimize, both of which connect with the stored value.
     */
    public void setJdbcUri(String stJdbcUri) {
        // the URI may carry database credentials, so it is not logged
        logger.info("JDBC URI set");
        this.stJdbcUri = stJdbcUri;
    }

    /**
     * Attempt to ANALYZE and OPTIMIZE all tables of our interest
     * @throws TechException
     */
    public LTable doOptimize() throws TechException {
        // This local table shadows the field, so maintenance rows never mix with updater results
        // and each call starts empty.
        LTable ltResults=new LTable();
        String stRes;
        dbt.connect(stJdbcUri);
        for(int x=0; x<ALL_TABLES.length ; x++) {
            String stT=ALL_TABLES[x];
            stRes="OK";
            try {
                // Table names are concatenated straight into the statement, so every entry of
                // ALL_TABLES must be a bare table name. For each table, ANALYZE runs before
                // OPTIMIZE.
                dbt.execSQL("ANALYZE TABLE "+stT);
                dbt.execSQL("OPTIMIZE TABLE "+stT);
            } catch (Exception wtf) {
                stRes="KO";
                String msg="Could not optimize '"+stT+"'";
                logger.error(msg,wtf);
                throw new TechException(msg+": "+wtf.toString());
            }
            // numRows gives the next free row index, so each table appends exactly one row: column
            // 0 holds the label and column 1 the status.
            int t=ltResults.numRows();
            ltResults.putS(t,0,"Optimizing table "+stT);
            ltResults.putS(t,1,stRes);
        }
        // Prune and optimize the qlog_opencalls table as well
        ltResults.concat(optimizeQLogOpenCallsTable());
        return ltResults;
    }

    /**
     * Special optimization: try to delete from the qlog_opencalls table all the data with
     * a date older than one day
     * @throws TechException
     */
    private LTable optimizeQLogOpenCallsTable() throws TechException {
        LTable ltResults=new LTable();
        String stRes="OK";
        try {
            // Connects again with the same URI, so this method makes its own connect call before
            // touching qlog_opencalls.
            dbt.connect(stJdbcUri);
            // When the table does not exist, no SQL is executed, yet the result row still reports
            // OK.
            if (dbt.tableExists("qlog_opencalls")) {
                Calendar cal = Calendar.getInstance();
                // Moves back one calendar day at the same clock time. Example: run at 09:30, the
                // cutoff is 09:30 on the previous day.
                cal.add(Calendar.DAY_OF_YEAR,-1);
                // The pattern is zero-padded and runs from year down to second, so comparing these
                // strings in SQL orders them the same way as the times they encode.
                String stD=U.gtData("yyyy-MM-dd HH:mm:ss",cal.getTime());
                // Deletes only rows whose lastUpd is strictly older than the cutoff; rows touched
                // within the last day stay. The delete runs before ANALYZE and OPTIMIZE so that
                // both work on the pruned table.
                String stSQL="DELETE FROM `qlog_opencalls` WHERE `qlog_opencalls`.`lastUpd` < '" + stD + "'";
                dbt.execSQL(stSQL);
                dbt.execSQL("ANALYZE TABLE qlog_opencalls");
                dbt.execSQL("OPTIMIZE TABLE qlog_opencalls");
            }
        } catch (Exception wtf) {
            stRes="KO";
            // Any failure in the connect, the existence check or the three statements is rethrown
            // as TechException carrying only the original exception's toString text.
            throw new TechException(wtf.toString());
        }
        // Always row 0, because the table is new and holds this single entry.
        ltResults.putS(0,0,"Optimizing table qlog_opencalls");
        ltResults.putS(0,1,stRes);
        return ltResults;
    }

    /**
     * Return the maximum version found in this upgrade suite
     */
    public static int getMaximumUpdateVersion() {
        // Starting at zero means an empty suite, or one whose target versions are all zero or
        // below, yields 0.
        int maxVer=0;
        List<BasicUpdater> suite=getUpdateSuite();
        for(int x=0; x<suite.size() ; x++) {
            BasicUpdater bu=suite.get(x);
            // Compares target versions rather than starting versions, because the highest version
            // the suite can reach is where its furthest updater leaves the database.
            int ver=bu.getDbVersionAfter();
            if (ver>maxVer) {
                maxVer=ver;
            }
        }
        return maxVer;
    }
}
