/*
 * Holds one agent's phone account and phone option values as public fields. The constructor sets
 * every String to empty and auto_answer to false; build fills every field from its arguments and
 * copies username into display_name as well.
 */
package ch.garlevan.app.queuemetrics.gwt.shared.containers;

public class AgentPhoneSettings {
    /**
     * Every setting except auto_answer is kept as a String, including the interval, timeout and
     * session-count values; nothing in this class parses or range-checks them.
     */
    public String username;
    public String password;
    public String realm;
    public String sipUri;
    /**
     * build has no argument for this field and always sets it to the username.
     */
    public String display_name;
    public String connection_recovery_max_interval;
    public String connection_recovery_min_interval;
    public String no_answer_timeout;
    public String maxSessions;
    public String atxfer;
    public String atxferabort;
    public String atxfercomplete;
    public String atxferthreeway;
    public String atxferswap;
    public String blindxfer;
    public boolean auto_answer;

    public AgentPhoneSettings() {
        username = "";
        password = "";
        display_name = "";
        realm = "";
        sipUri = "";
        connection_recovery_max_interval = "";
        connection_recovery_min_interval = "";
        no_answer_timeout = "";
        maxSessions = "";
        atxfer = "";
        atxferabort = "";
        atxfercomplete = "";
        atxferthreeway = "";
        atxferswap = "";
        blindxfer = "";
        // Auto answer stays off unless build is called with true.
        auto_answer = false;
    }

    /**
     * Arguments are stored in the order given with no validation, so null values pass straight
     * into the fields. Because eleven consecutive parameters are Strings, swapping two of them
     * compiles without error and goes unnoticed here.
     */
    public static AgentPhoneSettings build(
            String username,
            String password,
            String realm,
            String sipUri,
            String connection_recovery_max_interval,
            String connection_recovery_min_interval,
            String no_answer_timeout,
            String maxSessions,
            String atxfer,
            String atxferabort,
            String atxfercomplete,
            String atxferthreeway,
            String atxferswap,
            String blindxfer,
            boolean auto_answer) {

        AgentPhoneSettings a = new AgentPhoneSettings();
        a.username = username;
        a.display_name = username;
        a.password = password;
        a.realm = realm;
        a.sipUri = sipUri;
        a.connection_recovery_max_interval = connection_recovery_max_interval;
        a.connection_recovery_min_interval = connection_recovery_min_interval;
        a.no_answer_timeout = no_answer_timeout;
        a.maxSessions = maxSessions;
        a.atxfer = atxfer;
        a.atxferabort = atxferabort;
        a.atxfercomplete = atxfercomplete;
        a.atxferthreeway = atxferthreeway;
        a.atxferswap = atxferswap;
        a.blindxfer = blindxfer;
        a.auto_answer = auto_answer;
        return a;
    }

    @Override
    public String toString() {
        // Joins only four fields, separated by " - ", and leaves the rest out.
        return username + " - "+password+" - "+realm+" - "+sipUri;
    }
}
