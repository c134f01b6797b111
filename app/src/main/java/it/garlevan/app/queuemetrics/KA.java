package it.garlevan.app.queuemetrics;

// _________________________________________________________________________________________________

/**
 * Column maps of the app's tables, for SQL.selectContext / insertContext / updateContext and the
 * paged editors (PTSetup). Each row is {db column, context key, "99", "?"}; the context key is the
 * editor's prefix, "_" and the column. The audit columns (sys_*) close every map, as
 * decodeDatiTecnici reads them back from the context.
 */
public class KA {

  /** Agenti conosciuti (ptAgents): table agenti_noti */
  public static final String[][] TABELLA_AGENTI_NOTI =
  {
    {"id_agente","TABAGENTI_NOTI_id_agente", "99", "?"},
    {"nome_agente","TABAGENTI_NOTI_nome_agente", "99", "?"},
    {"descr_agente","TABAGENTI_NOTI_descr_agente", "99", "?"},
    {"location","TABAGENTI_NOTI_location", "99", "?"},
    {"group_by","TABAGENTI_NOTI_group_by", "99", "?"},
    {"current_terminal","TABAGENTI_NOTI_current_terminal", "99", "?"},
    {"vnc_url","TABAGENTI_NOTI_vnc_url", "99", "?"},
    {"supervised_by","TABAGENTI_NOTI_supervised_by", "99", "?"},
    {"xmpp_address","TABAGENTI_NOTI_xmpp_address", "99", "?"},
    {"chiave_agente","TABAGENTI_NOTI_chiave_agente", "99", "?"},
    {"payroll_code","TABAGENTI_NOTI_payroll_code", "99", "?"},
    {"aliases","TABAGENTI_NOTI_aliases", "99", "?"},
    {"default_server","TABAGENTI_NOTI_default_server", "99", "?"},
    {"protected_from_update","TABAGENTI_NOTI_protected_from_update", "99", "?"},
    {"protected_from_delete","TABAGENTI_NOTI_protected_from_delete", "99", "?"},
    {"auto_answer","TABAGENTI_NOTI_auto_answer", "99", "?"},
    // Dati tecnici
    {"sys_dt_creazione","TABAGENTI_NOTI_sys_dt_creazione", "99", "?"},
    {"sys_user_creazione","TABAGENTI_NOTI_sys_user_creazione", "99", "?"},
    {"sys_dt_modifica","TABAGENTI_NOTI_sys_dt_modifica", "99", "?"},
    {"sys_user_modifica","TABAGENTI_NOTI_sys_user_modifica", "99", "?"},
    {"sys_optilock","TABAGENTI_NOTI_sys_optilock", "99", "?"}
  };

  /** Gruppi di agenti (ptAgentGroups): table agent_groups */
  public static final String[][] TABELLA_AGENT_GROUPS =
  {
    {"id_group","TABAGENTGROUPS_id_group", "99", "?"},
    {"group_name","TABAGENTGROUPS_group_name", "99", "?"},
    {"group_description","TABAGENTGROUPS_group_description", "99", "?"},
    {"group_icon","TABAGENTGROUPS_group_icon", "99", "?"},
    {"read_key","TABAGENTGROUPS_read_key", "99", "?"},
    // Dati tecnici
    {"sys_dt_creazione","TABAGENTGROUPS_sys_dt_creazione", "99", "?"},
    {"sys_user_creazione","TABAGENTGROUPS_sys_user_creazione", "99", "?"},
    {"sys_dt_modifica","TABAGENTGROUPS_sys_dt_modifica", "99", "?"},
    {"sys_user_modifica","TABAGENTGROUPS_sys_user_modifica", "99", "?"},
    {"sys_optilock","TABAGENTGROUPS_sys_optilock", "99", "?"}
  };

  /** Liste delle campagne in uscita (ptAmoLists): table amo_lists */
  public static final String[][] TABELLA_AMO_LISTS =
  {
    {"amo_list_id","TABAMO_LISTS_amo_list_id", "99", "?"},
    {"queue_id","TABAMO_LISTS_queue_id", "99", "?"},
    {"list_name","TABAMO_LISTS_list_name", "99", "?"},
    {"weight","TABAMO_LISTS_weight", "99", "?"},
    {"state","TABAMO_LISTS_state", "99", "?"},
    {"dlr_state","TABAMO_LISTS_dlr_state", "99", "?"},
    {"dlr_can_reserve","TABAMO_LISTS_dlr_can_reserve", "99", "?"},
    {"dlr_numbers_added","TABAMO_LISTS_dlr_numbers_added", "99", "?"},
    {"dlr_numbers_completed","TABAMO_LISTS_dlr_numbers_completed", "99", "?"},
    {"dlr_numbers_pulled","TABAMO_LISTS_dlr_numbers_pulled", "99", "?"},
    {"dlr_last_pull","TABAMO_LISTS_dlr_last_pull", "99", "?"},
    {"dlr_last_pull_user","TABAMO_LISTS_dlr_last_pull_user", "99", "?"},
    // Dati tecnici
    {"sys_dt_creazione","TABAMO_LISTS_sys_dt_creazione", "99", "?"},
    {"sys_user_creazione","TABAMO_LISTS_sys_user_creazione", "99", "?"},
    {"sys_dt_modifica","TABAMO_LISTS_sys_dt_modifica", "99", "?"},
    {"sys_user_modifica","TABAMO_LISTS_sys_user_modifica", "99", "?"},
    {"sys_optilock","TABAMO_LISTS_sys_optilock", "99", "?"}
  };

  /** Numeri delle liste in uscita (ptAmoNumbers): table amo_numbers */
  public static final String[][] TABELLA_AMO_NUMBERS =
  {
    {"amo_number_id","TABAMO_NUMBERS_amo_number_id", "99", "?"},
    {"amo_list_id","TABAMO_NUMBERS_amo_list_id", "99", "?"},
    {"number","TABAMO_NUMBERS_number", "99", "?"},
    {"attributes","TABAMO_NUMBERS_attributes", "99", "?"},
    {"valid_from","TABAMO_NUMBERS_valid_from", "99", "?"},
    {"state","TABAMO_NUMBERS_state", "99", "?"},
    {"retry_no","TABAMO_NUMBERS_retry_no", "99", "?"},
    {"current_uid","TABAMO_NUMBERS_current_uid", "99", "?"},
    {"previous_retries","TABAMO_NUMBERS_previous_retries", "99", "?"},
    // Dati tecnici
    {"sys_dt_creazione","TABAMO_NUMBERS_sys_dt_creazione", "99", "?"},
    {"sys_user_creazione","TABAMO_NUMBERS_sys_user_creazione", "99", "?"},
    {"sys_dt_modifica","TABAMO_NUMBERS_sys_dt_modifica", "99", "?"},
    {"sys_user_modifica","TABAMO_NUMBERS_sys_user_modifica", "99", "?"},
    {"sys_optilock","TABAMO_NUMBERS_sys_optilock", "99", "?"}
  };

  /** Feature delle chiamate (ptFeatures): table call_features */
  public static final String[][] TABELLA_CALL_FEATURES =
  {
    {"feat_id","TABCALL_FEATURES_feat_id", "99", "?"},
    {"feat_code","TABCALL_FEATURES_feat_code", "99", "?"},
    {"feat_descr","TABCALL_FEATURES_feat_descr", "99", "?"},
    {"read_key","TABCALL_FEATURES_read_key", "99", "?"},
    {"relev_outcomes","TABCALL_FEATURES_relev_outcomes", "99", "?"},
    {"seckey_queues","TABCALL_FEATURES_seckey_queues", "99", "?"},
    {"isGoal","TABCALL_FEATURES_isGoal", "99", "?"},
    // Dati tecnici
    {"sys_dt_creazione","TABCALL_FEATURES_sys_dt_creazione", "99", "?"},
    {"sys_user_creazione","TABCALL_FEATURES_sys_user_creazione", "99", "?"},
    {"sys_dt_modifica","TABCALL_FEATURES_sys_dt_modifica", "99", "?"},
    {"sys_user_modifica","TABCALL_FEATURES_sys_user_modifica", "99", "?"},
    {"sys_optilock","TABCALL_FEATURES_sys_optilock", "99", "?"}
  };

  /** Esiti delle chiamate (caricaOutcome, insUpdOutcome): table call_status */
  public static final String[][] TABELLA_CALL_STATUS =
  {
    {"status_id","TABCALL_STATUS_status_id", "99", "?"},
    {"status_code","TABCALL_STATUS_status_code", "99", "?"},
    {"status_descr","TABCALL_STATUS_status_descr", "99", "?"},
    {"read_key","TABCALL_STATUS_read_key", "99", "?"},
    {"isContact","TABCALL_STATUS_isContact", "99", "?"},
    {"isSale","TABCALL_STATUS_isSale", "99", "?"},
    {"seckey_queues","TABCALL_STATUS_seckey_queues", "99", "?"},
    // Dati tecnici
    {"sys_dt_creazione","TABCALL_STATUS_sys_dt_creazione", "99", "?"},
    {"sys_user_creazione","TABCALL_STATUS_sys_user_creazione", "99", "?"},
    {"sys_dt_modifica","TABCALL_STATUS_sys_dt_modifica", "99", "?"},
    {"sys_user_modifica","TABCALL_STATUS_sys_user_modifica", "99", "?"},
    {"sys_optilock","TABCALL_STATUS_sys_optilock", "99", "?"}
  };

  /** Tag delle chiamate (ptCallTags): table call_tags */
  public static final String[][] TABELLA_CALL_TAGS =
  {
    {"tag_id","TABCALL_TAGS_tag_id", "99", "?"},
    {"tag_code","TABCALL_TAGS_tag_code", "99", "?"},
    {"tag_descr","TABCALL_TAGS_tag_descr", "99", "?"},
    {"read_key","TABCALL_TAGS_read_key", "99", "?"},
    {"seckey_queues","TABCALL_TAGS_seckey_queues", "99", "?"},
    // Dati tecnici
    {"sys_dt_creazione","TABCALL_TAGS_sys_dt_creazione", "99", "?"},
    {"sys_user_creazione","TABCALL_TAGS_sys_user_creazione", "99", "?"},
    {"sys_dt_modifica","TABCALL_TAGS_sys_dt_modifica", "99", "?"},
    {"sys_user_modifica","TABCALL_TAGS_sys_user_modifica", "99", "?"},
    {"sys_optilock","TABCALL_TAGS_sys_optilock", "99", "?"}
  };

  /** Casi (qm_cases): table qm_cases */
  public static final String[][] TABELLA_CASES =
  {
    {"id","TABCASES_id", "99", "?"},
    {"external_ref","TABCASES_external_ref", "99", "?"},
    {"title","TABCASES_title", "99", "?"},
    {"status","TABCASES_status", "99", "?"},
    {"notes","TABCASES_notes", "99", "?"},
    {"contact","TABCASES_contact", "99", "?"},
    {"email","TABCASES_email", "99", "?"},
    {"security_key","TABCASES_security_key", "99", "?"},
    {"client_id","TABCASES_client_id", "99", "?"},
    // Dati tecnici
    {"sys_dt_creazione","TABCASES_sys_dt_creazione", "99", "?"},
    {"sys_user_creazione","TABCASES_sys_user_creazione", "99", "?"},
    {"sys_dt_modifica","TABCASES_sys_dt_modifica", "99", "?"},
    {"sys_user_modifica","TABCASES_sys_user_modifica", "99", "?"},
    {"sys_optilock","TABCASES_sys_optilock", "99", "?"}
  };

  /** Lavori programmati (ptCronjobs): table cron_jobs; is_enabled is edited as TABCRONJOBS_enabled */
  public static final String[][] TABELLA_CRONJOBS =
  {
    {"cron_id","TABCRONJOBS_cron_id", "99", "?"},
    {"job_type","TABCRONJOBS_job_type", "99", "?"},
    {"job_id","TABCRONJOBS_job_id", "99", "?"},
    {"description","TABCRONJOBS_description", "99", "?"},
    {"is_recurring","TABCRONJOBS_is_recurring", "99", "?"},
    {"hour","TABCRONJOBS_hour", "99", "?"},
    {"dow","TABCRONJOBS_dow", "99", "?"},
    {"dom","TABCRONJOBS_dom", "99", "?"},
    {"is_enabled","TABCRONJOBS_enabled", "99", "?"},
    {"as_user","TABCRONJOBS_as_user", "99", "?"},
    // Dati tecnici
    {"sys_dt_creazione","TABCRONJOBS_sys_dt_creazione", "99", "?"},
    {"sys_user_creazione","TABCRONJOBS_sys_user_creazione", "99", "?"},
    {"sys_dt_modifica","TABCRONJOBS_sys_dt_modifica", "99", "?"},
    {"sys_user_modifica","TABCRONJOBS_sys_user_modifica", "99", "?"},
    {"sys_optilock","TABCRONJOBS_sys_optilock", "99", "?"}
  };

  /** Blocchi personalizzati (ptCustomBlocks): table custom_blocks */
  public static final String[][] TABELLA_CUSTOM_BLOCKS =
  {
    {"id","TABCUSTOM_BLOCKS_id", "99", "?"},
    {"block_id","TABCUSTOM_BLOCKS_block_id", "99", "?"},
    {"title","TABCUSTOM_BLOCKS_title", "99", "?"},
    {"description","TABCUSTOM_BLOCKS_description", "99", "?"},
    {"block_provider","TABCUSTOM_BLOCKS_block_provider", "99", "?"},
    {"source_body","TABCUSTOM_BLOCKS_source_body", "99", "?"},
    {"source_recap","TABCUSTOM_BLOCKS_source_recap", "99", "?"},
    {"attributes","TABCUSTOM_BLOCKS_attributes", "99", "?"},
    {"graph_provider","TABCUSTOM_BLOCKS_graph_provider", "99", "?"},
    {"graph_params","TABCUSTOM_BLOCKS_graph_params", "99", "?"},
    {"security_key","TABCUSTOM_BLOCKS_security_key", "99", "?"},
    // Dati tecnici
    {"sys_dt_creazione","TABCUSTOM_BLOCKS_sys_dt_creazione", "99", "?"},
    {"sys_user_creazione","TABCUSTOM_BLOCKS_sys_user_creazione", "99", "?"},
    {"sys_dt_modifica","TABCUSTOM_BLOCKS_sys_dt_modifica", "99", "?"},
    {"sys_user_modifica","TABCUSTOM_BLOCKS_sys_user_modifica", "99", "?"},
    {"sys_optilock","TABCUSTOM_BLOCKS_sys_optilock", "99", "?"}
  };

  /** Decodifica dei DNIS (ptDnis): table dnis */
  public static final String[][] TABELLA_DNIS =
  {
    {"dnis_id","TABDNIS_dnis_id", "99", "?"},
    {"dnis_k","TABDNIS_dnis_k", "99", "?"},
    {"dnis_v","TABDNIS_dnis_v", "99", "?"},
    // Dati tecnici
    {"sys_dt_creazione","TABDNIS_sys_dt_creazione", "99", "?"},
    {"sys_user_creazione","TABDNIS_sys_user_creazione", "99", "?"},
    {"sys_dt_modifica","TABDNIS_sys_dt_modifica", "99", "?"},
    {"sys_user_modifica","TABDNIS_sys_user_modifica", "99", "?"},
    {"sys_optilock","TABDNIS_sys_optilock", "99", "?"}
  };

  /** Esportazioni delle chiamate (ptExportJobs): table export_jobs */
  public static final String[][] TABELLA_EXPORT_JOBS =
  {
    {"job_id","TABEXPORT_JOBS_job_id", "99", "?"},
    {"job_name","TABEXPORT_JOBS_job_name", "99", "?"},
    {"job_handler","TABEXPORT_JOBS_job_handler", "99", "?"},
    {"parameters","TABEXPORT_JOBS_parameters", "99", "?"},
    {"folder","TABEXPORT_JOBS_folder", "99", "?"},
    {"job_status","TABEXPORT_JOBS_job_status", "99", "?"},
    // Dati tecnici
    {"sys_dt_creazione","TABEXPORT_JOBS_sys_dt_creazione", "99", "?"},
    {"sys_user_creazione","TABEXPORT_JOBS_sys_user_creazione", "99", "?"},
    {"sys_dt_modifica","TABEXPORT_JOBS_sys_dt_modifica", "99", "?"},
    {"sys_user_modifica","TABEXPORT_JOBS_sys_user_modifica", "99", "?"},
    {"sys_optilock","TABEXPORT_JOBS_sys_optilock", "99", "?"}
  };

  /** Chiamate da esportare (ptExportCalls): table export_calls */
  public static final String[][] TABELLA_EXPORT_CALLS =
  {
    {"id","TABEXPORT_CALLS_id", "99", "?"},
    {"job_id","TABEXPORT_CALLS_job_id", "99", "?"},
    {"call_id","TABEXPORT_CALLS_call_id", "99", "?"},
    // Dati tecnici
    {"sys_dt_creazione","TABEXPORT_CALLS_sys_dt_creazione", "99", "?"},
    {"sys_user_creazione","TABEXPORT_CALLS_sys_user_creazione", "99", "?"},
    {"sys_dt_modifica","TABEXPORT_CALLS_sys_dt_modifica", "99", "?"},
    {"sys_user_modifica","TABEXPORT_CALLS_sys_user_modifica", "99", "?"},
    {"sys_optilock","TABEXPORT_CALLS_sys_optilock", "99", "?"}
  };

  /** Decodifica dei passi IVR (ptIvr): table ivr */
  public static final String[][] TABELLA_IVR =
  {
    {"ivr_id","TABIVR_ivr_id", "99", "?"},
    {"ivr_k","TABIVR_ivr_k", "99", "?"},
    {"ivr_v","TABIVR_ivr_v", "99", "?"},
    // Dati tecnici
    {"sys_dt_creazione","TABIVR_sys_dt_creazione", "99", "?"},
    {"sys_user_creazione","TABIVR_sys_user_creazione", "99", "?"},
    {"sys_dt_modifica","TABIVR_sys_dt_modifica", "99", "?"},
    {"sys_user_modifica","TABIVR_sys_user_modifica", "99", "?"},
    {"sys_optilock","TABIVR_sys_optilock", "99", "?"}
  };

  /** Esportazioni programmate dei report (ptReportsExport): table export_reports */
  public static final String[][] TABELLA_REPORTS_EXPORT =
  {
    {"id","TABREPORTS_EXPORT_id", "99", "?"},
    {"name","TABREPORTS_EXPORT_name", "99", "?"},
    {"report_id","TABREPORTS_EXPORT_report_id", "99", "?"},
    {"queue_id","TABREPORTS_EXPORT_queue_id", "99", "?"},
    {"export_type","TABREPORTS_EXPORT_export_type", "99", "?"},
    {"orientation","TABREPORTS_EXPORT_orientation", "99", "?"},
    {"security_key","TABREPORTS_EXPORT_security_key", "99", "?"},
    {"email_list","TABREPORTS_EXPORT_email_list", "99", "?"},
    // Dati tecnici
    {"sys_dt_creazione","TABREPORTS_EXPORT_sys_dt_creazione", "99", "?"},
    {"sys_user_creazione","TABREPORTS_EXPORT_sys_user_creazione", "99", "?"},
    {"sys_dt_modifica","TABREPORTS_EXPORT_sys_dt_modifica", "99", "?"},
    {"sys_user_modifica","TABREPORTS_EXPORT_sys_user_modifica", "99", "?"},
    {"sys_optilock","TABREPORTS_EXPORT_sys_optilock", "99", "?"}
  };

  /** Skill (ptSkills): table skills */
  public static final String[][] TABELLA_SKILLS =
  {
    {"skill_id","TABSKILLS_skill_id", "99", "?"},
    {"sk_code","TABSKILLS_sk_code", "99", "?"},
    {"sk_descr","TABSKILLS_sk_descr", "99", "?"},
    {"key_visible","TABSKILLS_key_visible", "99", "?"},
    {"sk_sort_weight","TABSKILLS_sk_sort_weight", "99", "?"},
    // Dati tecnici
    {"sys_dt_creazione","TABSKILLS_sys_dt_creazione", "99", "?"},
    {"sys_user_creazione","TABSKILLS_sys_user_creazione", "99", "?"},
    {"sys_dt_modifica","TABSKILLS_sys_dt_modifica", "99", "?"},
    {"sys_user_modifica","TABSKILLS_sys_user_modifica", "99", "?"},
    {"sys_optilock","TABSKILLS_sys_optilock", "99", "?"}
  };
}
