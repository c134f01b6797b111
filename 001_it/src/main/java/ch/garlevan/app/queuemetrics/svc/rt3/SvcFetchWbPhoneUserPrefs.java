/*
 * Returns the logged-in user's softphone settings for the wallboard as one Rt3PhoneUserPrefs
 * object. perform calls fetchUserWbPhonePrefs and marks the result OK. That method reads the
 * user's user_prefs rows whose preference starts with wallboard, copies each known key into its
 * field and logs the others.
 */
package ch.garlevan.app.queuemetrics.svc.rt3;

import ch.garlevan.app.queuemetrics.gwt.server.BaseJsonDoService;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;
import ch.garlevan.app.queuemetrics.svc.rt3.json.Rt3PhoneUserPrefs;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SvcFetchWbPhoneUserPrefs extends BaseJsonDoService {
    static final Logger logger = LoggerFactory.getLogger(SvcFetchWbPhoneUserPrefs.class);

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Object perform() throws TechException {
        // User prefs
        Rt3PhoneUserPrefs results = fetchUserWbPhonePrefs();
        results.setup(OutputReply.Status.OK, 0);

        return results;
    }

    /**
     * Each row sets at most one field, so if a preference appeared twice the later row would win;
     * fields with no row keep the defaults of Rt3PhoneUserPrefs.
     */
    private Rt3PhoneUserPrefs fetchUserWbPhonePrefs() throws TechException {
        String userId = oU.getUserId();
        Rt3PhoneUserPrefs metaData = new  Rt3PhoneUserPrefs();

        // Fetch the wallboard preferences of this user
        String condExtra = "";

        // The user id is quoted with SQL.qq; the wallboard% pattern also matches table settings
        // such as wallboard.tables.sortby.x.y, which end up in the default branch below.
        condExtra = "select preference, value from user_prefs where entity_identifier = " +
                SQL.qq(userId) + " AND preference LIKE \"wallboard%\"";

        LTitledTable ltt = SQL.selectLtt(conn, condExtra);
        String preference = ""; String value = "";

        for(int i=0; i<ltt.numRows(); i++) {
            preference = ltt.getS(i, "preference");
            value = ltt.getS(i, "value");

            // A String switch compares with equals, so a key that differs only in case is treated
            // as unknown.
            switch (preference) {
                case "wallboard.softphone.connection_recovery_max_interval":
                    metaData.connection_recovery_max_interval = value;
                    break;
                case "wallboard.softphone.connection_recovery_min_interval":
                    metaData.connection_recovery_min_interval = value;
                    break;
                case "wallboard.softphone.display_name":
                    metaData.display_name = value;
                    break;
                case "wallboard.softphone.no_answer_timeout":
                    metaData.no_answer_timeout = value;
                    break;
                case "wallboard.softphone.password":
                    metaData.password = value;
                    break;
                case "wallboard.softphone.username":
                    metaData.username = value;
                    break;
                case "wallboard.softphone.server":
                    metaData.server = value;
                    break;
                case "wallboard.softphone.webSocketUrl":
                    metaData.webSocketUrl = value;
                    break;
                case "wallboard.softphone.register":
                    // Boolean.valueOf gives true only for "true", ignoring case; "1" or "yes" give
                    // false.
                    metaData.register = Boolean.valueOf(value);
                    break;
                case "wallboard.softphone.auto_answer":
                    metaData.auto_answer = Boolean.valueOf(value);
                    break;
                case "wallboard.softphone.ice_servers":
                    // "stun:a,turn:b" becomes a two-element list; items are not trimmed, so "a, b"
                    // keeps the space before b, and an empty value gives one empty string.
                    List<String> iceServers = Arrays.asList(value.split(","));
                    // Copied into a new ArrayList because Arrays.asList returns a fixed-size view
                    // backed by the array.
                    metaData.iceServers = new ArrayList<String>();
                    metaData.iceServers.addAll(iceServers);
                    break;
                default:
                    // Unknown keys are only logged, so the reply still reports OK.
                    logger.warn("Unknown preference '{}'", preference);
            }
        }

        return metaData;
    }
}
