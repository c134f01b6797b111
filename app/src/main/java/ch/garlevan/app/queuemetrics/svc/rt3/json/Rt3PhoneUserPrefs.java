package ch.garlevan.app.queuemetrics.svc.rt3.json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The wallboard softphone settings of a user (user_prefs "wallboard.softphone.*"). Settings the
 * user has not stored stay empty (false for the flags).
 */
public class Rt3PhoneUserPrefs extends OutputReply implements Serializable {

    public String username = "";
    public String password = "";
    public String display_name = "";
    public String server = "";
    public String webSocketUrl = "";
    public List<String> iceServers = new ArrayList<String>();
    public boolean register = false;
    public boolean auto_answer = false;
    public String no_answer_timeout = "";
    public String connection_recovery_min_interval = "";
    public String connection_recovery_max_interval = "";
}
