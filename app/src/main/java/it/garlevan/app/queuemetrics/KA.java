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

  /** Corsi di formazione (ptCbts): table qm_cbts */
  public static final String[][] TABELLA_CBTS =
  {
    {"id","TABCBTS_id", "99", "?"},
    {"cbt_name","TABCBTS_cbt_name", "99", "?"},
    {"visibility_key","TABCBTS_visibility_key", "99", "?"},
    {"enabled","TABCBTS_enabled", "99", "?"},
    // Dati tecnici
    {"sys_dt_creazione","TABCBTS_sys_dt_creazione", "99", "?"},
    {"sys_user_creazione","TABCBTS_sys_user_creazione", "99", "?"},
    {"sys_dt_modifica","TABCBTS_sys_dt_modifica", "99", "?"},
    {"sys_user_modifica","TABCBTS_sys_user_modifica", "99", "?"},
    {"sys_optilock","TABCBTS_sys_optilock", "99", "?"}
  };

  /** Code (ptQueues): table code_possibili; the dialer's own state (amo_dlr_state) is left out */
  public static final String[][] TABELLA_CODE_POSSIBILI =
  {
    {"id_coda","TABQUEUES_id_coda", "99", "?"},
    {"nome_coda","TABQUEUES_nome_coda", "99", "?"},
    {"composizione_coda","TABQUEUES_composizione_coda", "99", "?"},
    {"agenti_membri","TABQUEUES_agenti_membri", "99", "?"},
    {"agenti_spilloff_1","TABQUEUES_agenti_spilloff_1", "99", "?"},
    {"agenti_spilloff_2","TABQUEUES_agenti_spilloff_2", "99", "?"},
    {"q_direction","TABQUEUES_q_direction", "99", "?"},
    {"q_frontpage","TABQUEUES_q_frontpage", "99", "?"},
    {"visibility_key","TABQUEUES_visibility_key", "99", "?"},
    {"wb_campaigns","TABQUEUES_wb_campaigns", "99", "?"},
    {"wb_recallmaxdays","TABQUEUES_wb_recallmaxdays", "99", "?"},
    {"sl_calls_y","TABQUEUES_sl_calls_y", "99", "?"},
    {"sl_calls_r","TABQUEUES_sl_calls_r", "99", "?"},
    {"sl_ag_calls_y","TABQUEUES_sl_ag_calls_y", "99", "?"},
    {"sl_ag_calls_r","TABQUEUES_sl_ag_calls_r", "99", "?"},
    {"sl_ag_pause_y","TABQUEUES_sl_ag_pause_y", "99", "?"},
    {"sl_ag_pause_r","TABQUEUES_sl_ag_pause_r", "99", "?"},
    {"sl_ag_wait_y","TABQUEUES_sl_ag_wait_y", "99", "?"},
    {"sl_ag_wait_r","TABQUEUES_sl_ag_wait_r", "99", "?"},
    {"sl_talktime_y","TABQUEUES_sl_talktime_y", "99", "?"},
    {"sl_talktime_r","TABQUEUES_sl_talktime_r", "99", "?"},
    {"sl_waittime_y","TABQUEUES_sl_waittime_y", "99", "?"},
    {"sl_waittime_r","TABQUEUES_sl_waittime_r", "99", "?"},
    {"queue_url","TABQUEUES_queue_url", "99", "?"},
    {"protected_from_update","TABQUEUES_protected_from_update", "99", "?"},
    {"protected_from_delete","TABQUEUES_protected_from_delete", "99", "?"},
    {"amo_enabled","TABQUEUES_amo_enabled", "99", "?"},
    {"amo_stepping","TABQUEUES_amo_stepping", "99", "?"},
    // Dati tecnici
    {"sys_dt_creazione","TABQUEUES_sys_dt_creazione", "99", "?"},
    {"sys_user_creazione","TABQUEUES_sys_user_creazione", "99", "?"},
    {"sys_dt_modifica","TABQUEUES_sys_dt_modifica", "99", "?"},
    {"sys_user_modifica","TABQUEUES_sys_user_modifica", "99", "?"},
    {"sys_optilock","TABQUEUES_sys_optilock", "99", "?"}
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

  /** Numeri conosciuti (ptKnownNumbers): table known_numbers */
  public static final String[][] TABELLA_KNOWN_NUMBERS =
  {
    {"number_id","TABKNOWN_NUMBERS_number_id", "99", "?"},
    {"number","TABKNOWN_NUMBERS_number", "99", "?"},
    {"normalized_number","TABKNOWN_NUMBERS_normalized_number", "99", "?"},
    {"name","TABKNOWN_NUMBERS_name", "99", "?"},
    {"action","TABKNOWN_NUMBERS_action", "99", "?"},
    {"affinity","TABKNOWN_NUMBERS_affinity", "99", "?"},
    {"expires_on","TABKNOWN_NUMBERS_expires_on", "99", "?"},
    {"n_hits","TABKNOWN_NUMBERS_n_hits", "99", "?"},
    {"last_hit","TABKNOWN_NUMBERS_last_hit", "99", "?"},
    // Dati tecnici
    {"sys_dt_creazione","TABKNOWN_NUMBERS_sys_dt_creazione", "99", "?"},
    {"sys_user_creazione","TABKNOWN_NUMBERS_sys_user_creazione", "99", "?"},
    {"sys_dt_modifica","TABKNOWN_NUMBERS_sys_dt_modifica", "99", "?"},
    {"sys_user_modifica","TABKNOWN_NUMBERS_sys_user_modifica", "99", "?"},
    {"sys_optilock","TABKNOWN_NUMBERS_sys_optilock", "99", "?"}
  };

  /** Sedi (ptLocations): table locations */
  public static final String[][] TABELLA_LOCATIONS =
  {
    {"id_location","TABLOCATIONS_id_location", "99", "?"},
    {"loc_name","TABLOCATIONS_loc_name", "99", "?"},
    {"loc_description","TABLOCATIONS_loc_description", "99", "?"},
    {"read_key","TABLOCATIONS_read_key", "99", "?"},
    // Dati tecnici
    {"sys_dt_creazione","TABLOCATIONS_sys_dt_creazione", "99", "?"},
    {"sys_user_creazione","TABLOCATIONS_sys_user_creazione", "99", "?"},
    {"sys_dt_modifica","TABLOCATIONS_sys_dt_modifica", "99", "?"},
    {"sys_user_modifica","TABLOCATIONS_sys_user_modifica", "99", "?"},
    {"sys_optilock","TABLOCATIONS_sys_optilock", "99", "?"}
  };

  /** Codici di pausa (ptPcodes): table pause_codes */
  public static final String[][] TABELLA_PAUSE_CODES =
  {
    {"pcode_id","TABPCODES_pcode_id", "99", "?"},
    {"pcode","TABPCODES_pcode", "99", "?"},
    {"pcode_desc","TABPCODES_pcode_desc", "99", "?"},
    {"read_key","TABPCODES_read_key", "99", "?"},
    {"isBillable","TABPCODES_isBillable", "99", "?"},
    {"isPayable","TABPCODES_isPayable", "99", "?"},
    // Dati tecnici
    {"sys_dt_creazione","TABPCODES_sys_dt_creazione", "99", "?"},
    {"sys_user_creazione","TABPCODES_sys_user_creazione", "99", "?"},
    {"sys_dt_modifica","TABPCODES_sys_dt_modifica", "99", "?"},
    {"sys_user_modifica","TABPCODES_sys_user_modifica", "99", "?"},
    {"sys_optilock","TABPCODES_sys_optilock", "99", "?"}
  };

  /** Proprieta' di configurazione (ptConfigurationProperties): table arch_properties */
  public static final String[][] TABELLA_PROPERTIES =
  {
    {"prop_id","TABPROPERTIES_prop_id", "99", "?"},
    {"prop_name","TABPROPERTIES_prop_name", "99", "?"},
    {"prop_value","TABPROPERTIES_prop_value", "99", "?"},
    {"prop_comment","TABPROPERTIES_prop_comment", "99", "?"},
    {"is_active","TABPROPERTIES_is_active", "99", "?"},
    // Dati tecnici
    {"sys_dt_creazione","TABPROPERTIES_sys_dt_creazione", "99", "?"},
    {"sys_user_creazione","TABPROPERTIES_sys_user_creazione", "99", "?"},
    {"sys_dt_modifica","TABPROPERTIES_sys_dt_modifica", "99", "?"},
    {"sys_user_modifica","TABPROPERTIES_sys_user_modifica", "99", "?"},
    {"sys_optilock","TABPROPERTIES_sys_optilock", "99", "?"}
  };

  /** Form QA (ptQAForms): table qa_forms; the layout (section_n, item_n) is edited by mostraPaginaQAFormsItems */
  public static final String[][] TABELLA_QA_FORMS =
  {
    {"form_id","TABQA_FORMS_form_id", "99", "?"},
    {"nome_form","TABQA_FORMS_nome_form", "99", "?"},
    {"seckey_input","TABQA_FORMS_seckey_input", "99", "?"},
    {"seckey_report","TABQA_FORMS_seckey_report", "99", "?"},
    {"seckey_queues","TABQA_FORMS_seckey_queues", "99", "?"},
    {"is_locked","TABQA_FORMS_is_locked", "99", "?"},
    {"rating_1","TABQA_FORMS_rating_1", "99", "?"},
    {"rating_2","TABQA_FORMS_rating_2", "99", "?"},
    {"rating_3","TABQA_FORMS_rating_3", "99", "?"},
    {"rating_1_label","TABQA_FORMS_rating_1_label", "99", "?"},
    {"rating_2_label","TABQA_FORMS_rating_2_label", "99", "?"},
    {"rating_3_label","TABQA_FORMS_rating_3_label", "99", "?"},
    {"rating_4_label","TABQA_FORMS_rating_4_label", "99", "?"},
    {"rating_1_labelshort","TABQA_FORMS_rating_1_labelshort", "99", "?"},
    {"rating_2_labelshort","TABQA_FORMS_rating_2_labelshort", "99", "?"},
    {"rating_3_labelshort","TABQA_FORMS_rating_3_labelshort", "99", "?"},
    {"rating_4_labelshort","TABQA_FORMS_rating_4_labelshort", "99", "?"},
    // Dati tecnici
    {"sys_dt_creazione","TABQA_FORMS_sys_dt_creazione", "99", "?"},
    {"sys_user_creazione","TABQA_FORMS_sys_user_creazione", "99", "?"},
    {"sys_dt_modifica","TABQA_FORMS_sys_dt_modifica", "99", "?"},
    {"sys_user_modifica","TABQA_FORMS_sys_user_modifica", "99", "?"},
    {"sys_optilock","TABQA_FORMS_sys_optilock", "99", "?"}
  };

  /** Voci dei form QA (ptQAItems): table qa_forms_items */
  public static final String[][] TABELLA_QA_FORMS_ITEMS =
  {
    {"item_id","TABQA_ITEMS_item_id", "99", "?"},
    {"item_code","TABQA_ITEMS_item_code", "99", "?"},
    {"item_desc","TABQA_ITEMS_item_desc", "99", "?"},
    {"valuetype","TABQA_ITEMS_valuetype", "99", "?"},
    {"ddranges","TABQA_ITEMS_ddranges", "99", "?"},
    {"weight","TABQA_ITEMS_weight", "99", "?"},
    {"shortcut","TABQA_ITEMS_shortcut", "99", "?"},
    {"ses_shortcut","TABQA_ITEMS_ses_shortcut", "99", "?"},
    {"mandatory","TABQA_ITEMS_mandatory", "99", "?"},
    // Dati tecnici
    {"sys_dt_creazione","TABQA_ITEMS_sys_dt_creazione", "99", "?"},
    {"sys_user_creazione","TABQA_ITEMS_sys_user_creazione", "99", "?"},
    {"sys_dt_modifica","TABQA_ITEMS_sys_dt_modifica", "99", "?"},
    {"sys_user_modifica","TABQA_ITEMS_sys_user_modifica", "99", "?"},
    {"sys_optilock","TABQA_ITEMS_sys_optilock", "99", "?"}
  };

  /** Gruppi di regole del performance tracking (ptQAPerfTrackRuleGroups): table qa_perftrack_rulegroups */
  public static final String[][] TABELLA_QA_PERFTRACK_RULEGROUPS =
  {
    {"id","TABQA_PERFTRACK_id", "99", "?"},
    {"queue_id","TABQA_PERFTRACK_queue_id", "99", "?"},
    // Dati tecnici
    {"sys_dt_creazione","TABQA_PERFTRACK_sys_dt_creazione", "99", "?"},
    {"sys_user_creazione","TABQA_PERFTRACK_sys_user_creazione", "99", "?"},
    {"sys_dt_modifica","TABQA_PERFTRACK_sys_dt_modifica", "99", "?"},
    {"sys_user_modifica","TABQA_PERFTRACK_sys_user_modifica", "99", "?"},
    {"sys_optilock","TABQA_PERFTRACK_sys_optilock", "99", "?"}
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
