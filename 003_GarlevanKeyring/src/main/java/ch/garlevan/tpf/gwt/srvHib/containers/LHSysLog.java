/*
 * Holds one row of the system log as a Hibernate entity: a numeric action, a session string, four
 * free texts, and the creating user and time. Strings start empty and the user and date start
 * null, and SyslogDTO_PtoeProcessor turns each loaded row into a SyslogDTO.
 */
package ch.garlevan.tpf.gwt.srvHib.containers;

import java.util.Date;

/**
 * A syslog entry (arch_syslog): an action code, four texts, when and by whom.
 */
public class LHSysLog {

    /**
     * Identity of the row; SyslogDTO_PtoeProcessor sorts on it descending to list the newest
     * entries first.
     */
    private int log_id;
    private String session = "";
    private int action;
    private String text1 = "";
    private String text2 = "";
    private String text3 = "";
    private String text4 = "";
    /**
     * Null when the row has no creating user; SyslogDTO_PtoeProcessor then shows an empty user
     * name.
     */
    private LHUser sys_user_creazione = null;
    /**
     * Null until set; the syslog listing passes a null here on as a null date.
     */
    private Date sys_dt_creazione = null;

    public int getLog_id() {
        return log_id;
    }

    public void setLog_id(int log_id) {
        this.log_id = log_id;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getText1() {
        return text1;
    }

    public void setText1(String text1) {
        this.text1 = text1;
    }

    public String getText2() {
        return text2;
    }

    public void setText2(String text2) {
        this.text2 = text2;
    }

    public String getText3() {
        return text3;
    }

    public void setText3(String text3) {
        this.text3 = text3;
    }

    public String getText4() {
        return text4;
    }

    public void setText4(String text4) {
        this.text4 = text4;
    }

    public LHUser getSys_user_creazione() {
        return sys_user_creazione;
    }

    public void setSys_user_creazione(LHUser sys_user_creazione) {
        this.sys_user_creazione = sys_user_creazione;
    }

    public Date getSys_dt_creazione() {
        return sys_dt_creazione;
    }

    public void setSys_dt_creazione(Date sys_dt_creazione) {
        this.sys_dt_creazione = sys_dt_creazione;
    }
}
