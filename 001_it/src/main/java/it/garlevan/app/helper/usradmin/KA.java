package it.garlevan.app.helper.usradmin;

// _________________________________________________________________________________________________

public class KA {
  
  /** Tabella degli utenti */
  public static final String[][] TABELLA_USERS =
  {
    {"user_id","TABUSERS_user_id", "99", "?"},
    {"login","TABUSERS_login", "99", "?"},
    {"password","TABUSERS_password", "99", "?"},
    {"real_name","TABUSERS_real_name", "99", "?"},
    {"abilitato","TABUSERS_abilitato", "99", "?"},
    {"email","TABUSERS_email", "99", "?"},
    {"masterkey","TABUSERS_masterkey", "99", "?"},
    {"classe","TABUSERS_classe", "99", "?"},
    {"chiavi_utente","TABUSERS_chiavi_utente", "99", "?"},
    {"n_logon","TABUSERS_n_logon", "99", "?"},
    {"ultimo_logon","TABUSERS_ultimo_logon", "99", "?"},
    {"commento","TABUSERS_commento", "99", "?"},
    {"token","TABUSERS_token", "99", "?"},
    // Dati tecnici
    {"sys_dt_creazione","TABUSERS_sys_dt_creazione", "99", "?"},
    {"sys_user_creazione","TABUSERS_sys_user_creazione", "99", "?"},
    {"sys_dt_modifica","TABUSERS_sys_dt_modifica", "99", "?"},
    {"sys_user_modifica","TABUSERS_sys_user_modifica", "99", "?"},
    {"sys_optilock","TABUSERS_sys_optilock", "99", "?"}
  }; 

  /** Tabella delle CLASSI */
  public static final String[][] TABELLA_CLASSES =
  {
    {"id_classe","TABCLASSES_id_classe", "99", "?"},
    {"nome_classe","TABCLASSES_nome_classe", "99", "?"},
    {"des_classe","TABCLASSES_des_classe", "99", "?"},
    {"chiavi","TABCLASSES_chiavi", "99", "?"},
    // Dati tecnici
    {"sys_dt_creazione","TABCLASSES_sys_dt_creazione", "99", "?"},
    {"sys_user_creazione","TABCLASSES_sys_user_creazione", "99", "?"},
    {"sys_dt_modifica","TABCLASSES_sys_dt_modifica", "99", "?"},
    {"sys_user_modifica","TABCLASSES_sys_user_modifica", "99", "?"},
    {"sys_optilock","TABCLASSES_sys_optilock", "99", "?"}
  }; 
}
