/*
 * Plain HTTP lookup that classifies a caller number. The "user" parameter must be a login:pass
 * token, which is checked before anything is read. The "number" parameter is normalized and
 * matched against unexpired rows of known_numbers. A single match fills a JsonPayload and
 * increments that row's hit counter. The payload is then rendered in the format picked by "mode":
 * a bare field, JSON, or an Asterisk hash. The body, status code and MIME type are handed back
 * through SYS_ context keys rather than a response block.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.lookup;

import ch.garlevan.app.queuemetrics.gwt.server.BaseJsonService;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.AsteriskHashEncoder;
import it.garlevan.app.queuemetrics.xmlrpc.QuickUserLogin;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NumberLookupSvc implements TpfProcessorInterface {

    private final static Logger logger = LoggerFactory.getLogger(NumberLookupSvc.class);

    /**
     * Lazy groups split at the first colon, so "alice:pa:ss" gives login "alice" and password
     * "pa:ss"; both parts need at least one character, so ":pw" or "alice:" fail.
     */
    private static final Pattern patLoginPass = Pattern.compile("^(.+?):(.+?)$");

    public NumberLookupSvc() {
    }

    @Override
    public void doRun(HttpServletRequest req, ServletContext config, Connection c) throws UserException, OptiLockException, TechException {

        HttpSession ss = req.getSession();
        LContext contesto = (LContext) ss.getAttribute("TPF_CONTESTO");
        LDecoder d = (LDecoder) ss.getAttribute("TPF_DECODER");
        LUser utente = (LUser) ss.getAttribute("TPF_USER");
        LProperties sp = FA.props(config);

        String static_unknownVal = "?";
        // Stays 500 unless a recognised mode sets 200, as for an unknown mode or any exception.
        int    http_return_code = 500;
        String http_mime_type = "text/plain";
        String s;

        // Input data
        String inUser         = Web.get(req, "user", "");
        String inCallerId     = Web.get(req, "number", "");
        // With no mode given, the Asterisk hash format is used.
        String inMode         = Web.get(req, "mode", "hash");


        try {
            // Authentication runs first, so a bad token never reaches the lookup or the hit
            // counter.
            assertUserOkay(c, sp, inUser);

            // Fetch data
            LTitledTable ltData = fetchData(c, inCallerId);

            JsonPayload jp = new JsonPayload();
            // Only exactly one row counts as a match; zero rows or several rows both leave the
            // action UNKNOWN, and only the multi-row case is logged.
            if (ltData.numRows()==1) {
                String actionString = ltData.getS(0, "action");
                String affinity = ltData.getS(0, "affinity");
                String name = ltData.getS(0, "name");
                // The stored action is upper-cased before valueOf, so "vip" maps to VIP; a value
                // that names no constant throws and ends in a 500.
                jp.action = NumAction.valueOf(actionString.toUpperCase());
                jp.name = name;
                jp.affinity = affinity;

                // The hit count is raised only after the action parsed successfully.
                incrementHits(c, ltData.getI(0, "number_id"));

            } else {
                jp.action = NumAction.UNKNOWN;
                if (ltData.numRows()>1)
                    logger.error("Found more than one row for number: " + inCallerId + " Result: " + ltData.dump(""));
            }

            // Output result
            if (inMode.equalsIgnoreCase("action")) {

                // mode = action
                http_return_code = 200;
                s = jp.action.toString();

            } else if (inMode.equalsIgnoreCase("affinity")) {

                // mode = affinity
                http_return_code = 200;
                // For unmatched numbers this and the name are the empty strings set by
                // JsonPayload.
                s = jp.affinity;

            } else  if (inMode.equalsIgnoreCase("name")) {

                // mode = name
                http_return_code = 200;
                s = jp.name;

            } else  if (inMode.equalsIgnoreCase("json")) {

                // mode = json
                http_return_code = 200;
                // Only this mode changes the MIME type; every other mode answers as text/plain.
                s = BaseJsonService.toJson(jp);
                http_mime_type = "application/json";

            } else  if (inMode.equalsIgnoreCase("hash")) {

                // mode = asterisk
                http_return_code = 200;
                s = jp.asteriskEncode();

            } else {

                // mode = unknown
                // keep the 500 error
                s = "Unknown mode: " + inMode;
                logger.error(s);
            }


        } catch (Exception e) {
            // report a 500 error
            http_return_code = 500;
            // This catch also covers authentication failures, so a rejected token is reported as a
            // 500 carrying the exception text.
            s = "Exception: " + e.toString();
            logger.error("Exception in API call", e);
        }

        // Print output
        contesto.putS("SYS_SESSION_ABANDON", "1");
        // Whichever branch ran leaves its text in s, and that text becomes the whole response
        // body.
        contesto.putS("SYS_DIRECT_PRINT", s);
        contesto.putI("SYS_DIRECT_PRINT_RCODE", http_return_code);
        contesto.putS("SYS_MIME_TYPE", http_mime_type);
        contesto.putS("SYS_ENCODING", "UTF-8");
    }

    /**
     * The number is normalized before the exact match on normalized_number. A row is valid if its
     * expires_on is the zero date, meaning it never expires, or lies after the database's NOW().
     */
    private LTitledTable fetchData(Connection c, String userCallerId) throws TechException {

        // Normalize the number before looking it up
        String normalized = NumberNormalizer.normalize(userCallerId);

        LTitledTable ltt;

        // Column titles let doRun read action, affinity, name and number_id by name.
        ltt = SQL.selectLtt(c,  ""
                + "SELECT `number_id`, `action`, `affinity`, `name`\n"
                + "  FROM `known_numbers`\n"
                + " WHERE `normalized_number` = " + SQL.qq(normalized)
                + "   AND (expires_on = '0000-00-00 00:00:00' \n"
                + "    OR expires_on > NOW() )"
        );

        return ltt;
    }

    private void incrementHits(Connection c, int numberId) throws TechException {
        // last_hit uses the application's clock, while expiry is checked against the database
        // clock.
        String nowdate = U.gtDataOdierna("yyyy-MM-dd HH:mm:ss");
        String sql;

        sql = ""
                + "UPDATE `known_numbers` "
                + "   SET n_hits = n_hits+1, "
                + "last_hit=" + SQL.qq(nowdate) + " "
                + "WHERE `number_id` = " + numberId;

        SQL.execSql(c, sql);
    }


    /**
     * The defaults make an unmatched number render as action UNKNOWN with empty affinity and name.
     */
    public static class JsonPayload {
        public NumAction action = NumAction.UNKNOWN;
        public String affinity = "";
        public String name = "";

        public String asteriskEncode() {
            // A TreeMap hands the encoder its keys in sorted order: action, affinity, name.
            Map<String, String> ret = new TreeMap<String, String>();
            ret.put("action", action.toString());
            ret.put("affinity", affinity);
            ret.put("name", name);
            return new AsteriskHashEncoder().encode(ret);
        }
    }

    /**
     * Submit the provided token to QueueMetrics for authentication
     * @param c a DB connection
     * @param sp properties
     * @param inToken   a login:pass string
     * @throws TechException
     */
    private void assertUserOkay(Connection c, LProperties sp, String inToken) throws TechException {

        // An empty token is rejected before pattern matching, with its own message.
        if (inToken.isEmpty())
            throw new TechException("An auth token is required.");

        Matcher m = patLoginPass.matcher(inToken);
        if(!m.matches()) {
            logger.error("Unknown token format");
            throw new TechException("Wrong token format");
        }
        String loginName = m.group(1);
        String password = m.group(2);

        // The split credentials and the PBXAPI string go to QuickUserLogin.assertLogin; any
        // exception it raises reaches the catch in doRun and becomes a 500.
        new QuickUserLogin().assertLogin(c, sp, loginName, password, new String[] {"PBXAPI"});
    }

    /**
     * Stored action values must match one of these names, ignoring case.
     */
    public static enum NumAction {
       ERROR,
       UNKNOWN,
       NONE,
       VIP,
       BLACKLIST
    }
}
