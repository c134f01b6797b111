/*
 * Maps rows of the fb_actions table to StoredPbxAction objects and back, so queued PBX actions can
 * be stored, polled per server and marked through their lifecycle. loadWaitOps selects a server's
 * rows in status wait and converts them with loadFromLtt, which splits the pipe-joined queue,
 * params and opt_params columns; save joins them again. Once an action is handed to the PBX,
 * setToSent records the command, and setToOk or setToKo later close it, all through updateBatch.
 * purgeOldStuff occasionally trims old rows, and the parameter getters throw
 * IllegalArgumentException when their key is missing.
 */
package ch.garlevan.app.queuemetrics.platform.pbxs.webloader;

import ch.garlevan.app.queuemetrics.platform.Platform;

import it.garlevan.app.queuemetrics.liveData.actions.PCallFtr;
import it.garlevan.app.queuemetrics.liveData.actions.PChanVar;
import it.garlevan.app.queuemetrics.liveData.actions.PExtension;
import it.garlevan.app.queuemetrics.liveData.actions.POutcome;
import it.garlevan.app.queuemetrics.liveData.actions.PPause;
import it.garlevan.app.queuemetrics.liveData.actions.PUnqId;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.SqlHelper;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Java abstraction over DB table fb_actions, a table that stores PBX actions.
 */
public class StoredPbxAction {

    final private static Logger logger = LoggerFactory.getLogger(StoredPbxAction.class);

    /**
     * Names are lowercase because save stores status.name() and the queries compare against the
     * literals 'wait', 'sent', 'ok' and 'ko'.
     */
    public enum Status {
        wait,
        sent,
        ok,
        ko
    };

    public String id = "";
    public String serverid = "";
    /**
     * Stays null until set or loaded; save reads operation.onFbAction, so it has to be set before
     * saving.
     */
    public Platform.PbxFeature operation = null;
    public String extension = "";
    public String agent = "";
    /**
     * Starts as an immutable empty list; setQueue and loadFromLtt replace the whole list rather
     * than adding to it.
     */
    public List<String> queues = Collections.emptyList();
    /**
     * Immutable empty map until setParms or loadFromLtt replaces it; the getters below look up
     * exact key names such as PAUSE or CALLID here.
     */
    public Map<String,String> params = Collections.emptyMap();              // channel vars, split key|value
    public List<PChanVar> opt_params = Collections.emptyList();              // key|value
    /**
     * Rows read by loadFromLtt keep this default, because the status column is never read back
     * into the object.
     */
    public Status status = Status.wait;                                     // wait | sent | ok | ko
    public String result = "";
    public String sys_dt_creazione = "";
    /**
     * -1 until a creator user id is assigned or loaded from the row.
     */
    public int sys_user_creazione = -1;
    public String dt_sent = "";
    public String dt_processed = "";

    @Override
    public String toString() {
        return "StoredPbxAction{" +
                "id=" + id +
                ", serverid='" + serverid + '\'' +
                ", operation=" + operation +
                ", extension='" + extension + '\'' +
                ", agent='" + agent + '\'' +
                ", queues=" + queues +
                ", params=" + params +
                ", opt_params=" + opt_params +
                ", status=" + status +
                ", result='" + result + '\'' +
                ", sys_dt_creazione='" + sys_dt_creazione + '\'' +
                ", sys_user_creazione=" + sys_user_creazione +
                ", dt_sent='" + dt_sent + '\'' +
                ", dt_processed='" + dt_processed + '\'' +
                '}';
    }

    /**
     * Reproduce object from the element in the database
     * @param t
     * @return
     */
    public static List<StoredPbxAction> loadFromLtt(LTitledTable t) {
        // Builds one object per table row, in row order. The status and result columns are not
        // read, so each object keeps status wait and an empty result, which matches the rows
        // loadWaitOps selects.
        List<StoredPbxAction> retList = new ArrayList<>();

        for (int n = 0; n< t.numRows(); n++) {
            StoredPbxAction action = new StoredPbxAction();

            action.id = t.getS(n, "id");
            action.serverid = t.getS(n, "serverid");
            action.operation = Platform.PbxFeature.fromFbAction(t.getS(n, "operation"));
            action.extension = t.getS(n, "extension");
            action.agent = t.getS(n, "agent");
            // The queue column holds queue names joined by |, as save writes them through
            // Str.join.
            action.queues = U.split(t.getS(n, "queue"),"|");
            // params become a map, so a repeated key keeps only its last value, while opt_params
            // stays an ordered list that can hold duplicates.
            action.params = expandParametersAsHash(t.getS(n, "params"));
            action.opt_params = expandParameters(t.getS(n, "opt_params"));
            action.sys_user_creazione = t.getI(n, "sys_user_creazione");
            action.sys_dt_creazione = t.getS(n, "sys_dt_creazione");
            action.dt_sent = t.getS(n, "dt_sent");
            action.dt_processed = t.getS(n, "dt_processed");

            retList.add(action);
        }

        return retList;
    }

    private static Map<String,String> expandParametersAsHash(String s) {
        // Example: "PAUSE|10|PAUSE|20" gives {PAUSE=20}, because put replaces the earlier value.
        List<PChanVar> lst = expandParameters(s);
        Map<String,String> ret = new HashMap<>();
        for (PChanVar pv : lst) {
            ret.put(pv.getName(), pv.getValue());
        }
        return ret;
    }

    /**
     * Convert a "var|value|var|value" into a list of pair chan vars
     * @param s
     * @return
     */
    protected static List<PChanVar> expandParameters(String s) {
        List<PChanVar> ret = new ArrayList<>();
        // String.split drops trailing empty pieces, so "A|1|B|" yields [A, 1, B] and B is then
        // paired with "" below.
        String [] pieces = s.split("\\|");
        // An empty input would split into one empty piece; the isEmpty check returns an empty list
        // instead of a pair with a blank name.
        if (pieces != null && !s.isEmpty()) {
            // Pieces alternate name, value, name, value, and isKey tracks which one the current
            // piece is; "A|1|B|2" gives A=1 and B=2.
            boolean isKey = true;
            String key = "";
            for (String p : pieces) {
                if (isKey) {
                    key = p;
                } else {
                    ret.add(new PChanVar(key, p));
                }
                isKey = !isKey;
            }
            // An odd piece count leaves a name without a value, which is kept with an empty value:
            // "A|1|B" gives A=1 and B="".
            if (!isKey) {
                ret.add(new PChanVar(key, ""));
            }
        }
        return ret;
    }

    private String mergeParameters(Map<String,String> params) {
        // Entries come out in HashMap iteration order, so the order of pairs in the joined string
        // is not the insertion order.
        List<PChanVar> pvc = new ArrayList<>();
        for (Map.Entry<String,String> x : params.entrySet()) {
            pvc.add( new PChanVar(x.getKey(), x.getValue()));
        }
        return mergeParameters(pvc);
    }

    /**
     * Converts a list of pair chan vars into "key|value"
     * @return
     */
    private String mergeParameters(List<PChanVar> pvList) {
        // Output is name|value pairs joined by | with no trailing separator, e.g. [A=1, B=2] gives
        // "A|1|B|2"; a null or empty list gives "", which expandParameters turns back into an
        // empty list.
        StringBuilder sb = new StringBuilder();
        if (pvList != null) {
            int items = pvList.size();
            for (PChanVar pv : pvList) {
                sb.append(pv.getName()).append("|").append(pv.getValue());
                // Counts down the pairs still to write, so the separator goes only between pairs.
                items--;
                if (items != 0) {
                    sb.append("|");
                }
            }
        }
        return sb.toString();
    }

    /**
     * Sets the list of queues to the specified queue, if not empty
     * @param q
     */
    public void setQueue(String q) {
        // An empty q leaves queues as it was, instead of setting a list that holds one blank name.
        if (q.length() > 0) {
            List<String> qu = new ArrayList<>();
            qu.add(q);
            queues = qu;
        }
    }

    /**
     * Adapts a collection of PChanVar into this
     * @param params
     */
    public void setParms(Collection<PChanVar> params) {
        // Copies into a new map, so later changes to the passed collection do not reach this
        // action; a repeated name keeps its last value.
        Map<String,String> m = new HashMap<>();
        for (PChanVar p : params) {
            m.put(p.getName(), p.getValue());
        }
        this.params = m;
    }

    /**
     * Ensures that a paramter exists in the action, or throws an exception
     * @param key
     */
    private void assertParametersExist(String key) {
        // Every parameter getter calls this before reading params, so a missing key fails with
        // IllegalArgumentException, logged together with the full params map, instead of a null
        // value being wrapped.
        if (! params.containsKey(key)) {
            String msg = "Action #" + id + "/" + operation + " does not contain parameter '" + key + "'";
            logger.error(msg + " in " + params.toString());
            throw new IllegalArgumentException(msg);
        }
    }

    /**
     * Obtain a pause code from the action parameters
     * @return
     */
    public PPause getPauseCode() {
        assertParametersExist("PAUSE");
        return new PPause(params.get("PAUSE"));
    }

    /**
     * Get a unique call-id, wrapped into a PUnqId variable, as this is used as a parameters
     * @return
     */
    public PUnqId getCallId() {
        assertParametersExist("CALLID");
        return new PUnqId(params.get("CALLID"));
    }

    /**
     * Get a specified outcome name
     * @return
     */
    public POutcome getOutcome() {
        assertParametersExist("OUTCOME");
        return new POutcome(params.get("OUTCOME"));
    }

    /**
     * Return a CallFeature starting from its name and descr
     * @return
     */
    public PCallFtr getCallFtr() {
        // Both the code and the text must be present; FEATCODE is checked first, so when both are
        // missing only FEATCODE is reported.
        assertParametersExist("FEATCODE");
        assertParametersExist("FEATTEXT");
        return new PCallFtr(params.get("FEATCODE"), params.get("FEATTEXT"));
    }

    /**
     * Get TARGETEXT from the action
     * @return
     */
    public PExtension getTargetExt() {
        assertParametersExist("TARGETEXT");
        return new PExtension(params.get("TARGETEXT"));
    }

    /**
     * Get the MESSAGE parameter from the action
     * @return
     */
    public String getMessage() {
        assertParametersExist("MESSAGE");
        return params.get("MESSAGE");
    }

    /**
     * Load and return as list all the waiting actions for a server
     * @param c
     * @param serverId
     * @return
     * @throws TechException
     */
    public static List<StoredPbxAction> loadWaitOps(Connection c, String serverId) throws TechException {
        // Rows come back in ascending id order, and the status filter uses the literal 'wait' that
        // save writes through Status.name().
        String q = "SELECT id, serverid, operation, extension, agent, queue, params, opt_params, sys_user_creazione, sys_dt_creazione, dt_sent, dt_processed " +
                "   FROM `fb_actions`" +
                "   WHERE serverid=" + SQL.qq(serverId) +
                " AND status = 'wait' ORDER BY id ASC";
        LTitledTable tw = SQL.selectLtt(c, q);
        return loadFromLtt(tw);
    }

    /**
     * Looks up for actions that are waiting to run
     * @param c
     * @param serverId
     * @return
     * @throws TechException
     */
    public static boolean haveWaitingActions(Connection c, String serverId) throws TechException {
        String q = "SELECT count(*)" +
                "   FROM `fb_actions`" +
                "   WHERE serverid=" + SQL.qq(serverId) +
                " AND status = 'wait' ";
        // Uses the same filter as loadWaitOps but only counts rows; true when at least one action
        // is waiting.
        return SQL.selectInt(c, q) > 0;
    }

    /**
     * Produces the name|value format that loadFromLtt splits back with expandParameters.
     */
    public String paramsAsString() {
        return mergeParameters(params);
    }

    public String optParamsAsString() {
        return mergeParameters(opt_params);
    }

    /**
     * Saves the action and returns its id
     * @param c
     * @throws TechException
     */
    public String save(Connection c) throws TechException {
        // An empty serverid is only logged and the row is still written; loadWaitOps never selects
        // such a row for a non-empty server id.
        if (serverid.isEmpty()) {
            logger.error("Saving with empty serverId: " + toString());
        }

        // sys_dt_creazione is set to the current time on every save, replacing any value read by
        // loadFromLtt; dt_sent, dt_processed and pbx_command are not written here and are left to
        // the setTo methods.
        String q = new SqlHelper()
                .setTable("fb_actions")
                .addKey("id", id)
                .addField("serverid",serverid)
                .addField("operation", operation.onFbAction)
                .addField("extension", extension)
                .addField("agent", agent)
                .addField("queue", Str.join(queues,"|"))
                .addField("params", paramsAsString())
                .addField("opt_params", optParamsAsString())
                .addField("status", status.name())
                .addField("result", result)
                .addField("sys_dt_creazione", now())
                .addField("sys_user_creazione", sys_user_creazione)
                .getCorrectQuery();
        SQL.execSql(c, q);

        // Returns the id field as it was before the query, converted to a string.
        return "" + id;
    }

    /**
     * Purges old actions, once in a while
     * @param c
     * @throws TechException
     */
    public static void purgeOldStuff(Connection c) throws TechException {
        // The purge runs only when the random draw equals 1, so most calls do no database work.
        int toss = U.randomInt(0,100);
        if (toss == 1) {
            forcePurgeOldStuff(c, 10);
        }
    }

    protected static void forcePurgeOldStuff(Connection c, int maxRowsPerAgent) throws TechException {
        // Selects the ids of rows created before the time that SQL.timeNowPlusOffset(-86400)
        // returns, newest first, so skipping the first rows below keeps the newest ones.
        String q = "SELECT id " +
                " FROM fb_actions " +
                " WHERE sys_dt_creazione < " + SQL.qq(SQL.timeNowPlusOffset(-86400)) +
                " ORDER BY `sys_dt_creazione` DESC";
        LTable t = SQL.selectLt(c, q);

        List<String> vals = t.getColumnS(0);

        // The limit counts all such old rows together. Example: with 25 old rows and
        // maxRowsPerAgent 10, the 10 newest are kept and the other 15 are deleted; with 10 or
        // fewer, nothing is deleted.
        if (t.numRows() > maxRowsPerAgent) {
            List<String> toss = vals.stream().skip(maxRowsPerAgent).collect(Collectors.toList());
            logger.warn("Purging table fb_actions because it has more than {}  rows: removing {} elems", maxRowsPerAgent, toss.size());

            q = "DELETE FROM `fb_actions` WHERE " + SQL.clauseIn("id", toss);
            SQL.execSql(c, q);
        }
    }


    /**
     * Executes an update on a list of elements
     * @param c
     * @param ids
     * @param updateIt    SQL code for "SET statuis = ok, ...."
     * @throws TechException
     */
    private static void updateBatch(Connection c, List<String> ids, String updateIt) throws TechException {
        // An empty id list runs no query at all.
        if (!ids.isEmpty()) {
            // updateIt is inserted as raw SQL, so callers quote each value with SQL.qq, as
            // setToSent, setToOk and setToKo do.
            String q = "UPDATE `fb_actions` " +
                    "       SET " +
                    updateIt +
                    "      WHERE  " + SQL.clauseIn("id", ids);

            SQL.execSql(c, q);
        }
    }

    public static void setToSent(Connection c, String id, String [] pbxCommand) throws TechException {
        // Several command strings are stored in the one pbx_command column, separated by a line of
        // dashes.
        String sPbxCommand = Str.join(Arrays.asList(pbxCommand), "\n--------\n");
        updateBatch(c, Str.iListOf(id),
                " `status` = 'sent', " +
                " `pbx_command` = " + SQL.qq(sPbxCommand) + "," +
                " `dt_sent` = " + SQL.qq(now())
        );
    }

    /**
     * Marks every given id ok in one statement and stamps dt_processed.
     */
    public static void setToOk(Connection c, List<String> ids) throws TechException {
        updateBatch(c, ids,
                " `status` = 'ok', " +
                " `dt_processed` = " + SQL.qq(now())
                );
    }

    public static void setToOk(Connection c, String id) throws TechException {
        setToOk(c, stringToList(id));
    }

    public static void setToKo(Connection c, String id, String result) throws TechException {
        // Like setToOk, but also stores the failure text in result.
        updateBatch(c, stringToList(id),
                " `status` = 'ko', " +
                        " `dt_processed` = " + SQL.qq(now()) + ", " +
                        " `result`  = " + SQL.qq(result)
                );
    }

    private static List<String> stringToList(String s) {
        List<String> v = new ArrayList<>();
        v.add(s);
        return v;
    }

    private static String now() {
        // Every timestamp written by this class uses this one yyyy-MM-dd HH:mm:ss format, so
        // values written here sort as text in time order.
        return U.gtDataOdierna("yyyy-MM-dd HH:mm:ss");
    }
}
