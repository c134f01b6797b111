/*
 * Runs a live check against an Asterisk manager interface, using the login, password, server and
 * port taken from the session context, and turns the replies into four tables for the page.
 * runQueries connects, asks for queue status and agents, tries an Originate to a fixed test
 * extension, downloads extensions.conf, and then checks each enabled callfile property set against
 * that dialplan. Every step writes status rows through logEntry. genEntry fills the queue and
 * agent tables, and loadDialplan fills ltDialplan, which checkEntryPresent then searches. Any
 * Throwable is caught in doRun and logged with a trimmed stack trace, and all four tables are
 * published either way.
 */
package it.garlevan.app.queuemetrics.jdbcTester.diagnostics;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.manager.AstManager;
import it.garlevan.app.queuemetrics.asterisk.manager.MgrAction;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class amiQuery implements TpfProcessorInterface {
    /**
     * Log table where column 0 is the status code ("OK", "ERR" or a blank) and column 1 is the
     * message, which may contain HTML.
     */
    LTable ltActions = new LTable();;
    LTable ltDialplan = new LTable();;
    LTable ltQueues = new LTable();;
    LTable ltAgents = new LTable();;
    /**
     * These match the column names of the GetConfig reply: Category-N names category N, and
     * Line-N-M is line M of category N.
     */
    Pattern patCategory = Pattern.compile( "^Category-(\\d+)" );
    Pattern patLine = Pattern.compile( "^Line-(\\d+)-(\\d+)" );

    /**
     * Captures XYZ from a property name of the form callfile.XYZ.channel, ignoring case.
     */
    Pattern patChannel = Pattern.compile( "^callfile\\.(.+?)\\.channel", Pattern.CASE_INSENSITIVE );
    /**
     * Takes the extension from dialplan text such as "exten=100,1,Answer", giving "100". At least
     * one character must follow the first comma.
     */
    Pattern patExten = Pattern.compile( "^exten=(.+?),.+", Pattern.CASE_INSENSITIVE );
    /**
     * Splits a Local channel. For example, "Local/200@agents/n" gives 200 and agents, and without
     * the /n suffix the result is the same.
     */
    Pattern patLocal = Pattern.compile( "^Local/(.+?)@(.+?)(/n|)", Pattern.CASE_INSENSITIVE );

    boolean logVerbose = true;

    /**
     * Holds the start time in milliseconds. doRun subtracts it after the try block, so a failed
     * dialog is also timed.
     */
    long amiTime = 0l;

    public void doRun(HttpServletRequest request, ServletContext context, Connection conn) throws UserException, OptiLockException, TechException {
        HttpSession session = request.getSession();
        LContext ctx = (LContext) session.getAttribute("TPF_CONTESTO");
        LDecoder dec = (LDecoder) session.getAttribute("TPF_DECODER");
        LUser user = (LUser) session.getAttribute("TPF_USER");

        String login = ctx.getS("DBTEST_ami_login");
        String pass = ctx.getS("DBTEST_ami_pass");
        String server = ctx.getS("DBTEST_ami_srv");
        int port = ctx.getI("DBTEST_ami_port");

        LProperties props = FA.props(context);

        try {
            amiTime = System.currentTimeMillis();
            runQueries(props, login, pass, server, port);
            logOK("Asterisk dialog was OK");
        } catch (Throwable e) {
            logErr( "Problem: AMI query failed" +
                "<hr>" +
                fixStackTrace(e));
        }

        // The elapsed time is measured after the catch, so the duration is logged whether the
        // dialog succeeded or not.
        long elapsed = System.currentTimeMillis() - amiTime;
        logComment("AMI Dialog took " + elapsed + " ms");

        ctx.putLt("DBTEST_ami_results", ltActions);
        ctx.putLt("DBTEST_ami_dialplan", ltDialplan);
        ctx.putLt("DBTEST_ami_queues", ltQueues);
        ctx.putLt("DBTEST_ami_agents", ltAgents);
    }

    private void runQueries(LProperties props, String login, String pass,  String server, int port) throws it.garlevan.tpf.common.exceptions.TechException {
        // The URL has the form tcp:login:pass@server:port and is logged as a comment row before
        // connecting.
        String url = "tcp:" + login + ":" + pass + "@" + server + ":" + port;
        logComment("AMI URL: " + url);

        AstManager mgr = new AstManager();
        mgr.setVerbose( logVerbose  );
        mgr.connectFromUri(url);
        // The finally block disconnects even when a command throws. The exception still travels up
        // to doRun, where it is logged.
        try {

        mgr.sendCommand(MgrAction.QueueStatus());
        // The three reply blocks are read by event name after the single QueueStatus command.
        generateQueues( mgr.getBlock("QueueParams") , mgr.getBlock("QueueMember") ,  mgr.getBlock("QueueEntry") );

        mgr.sendCommand(MgrAction.Agents());
        generateAgents( mgr.getBlock("Agents"));

        // Fixed test target is extension 10 in context queuemetrics. A failed Originate is only
        // logged, and the config download still runs after it.
        String testExt = "10";
        String testCtx = "queuemetrics";
        mgr.sendCommand( MgrAction.Originate("Local/" + testExt + "@" + testCtx, testExt, testCtx,"","") );
        // The Originate counts as successful only when the Success block has exactly one row.
        if (mgr.getBlock("Success").numRows() != 1) {
            logErr("Originate failed. You may miss 'originate' privilege on Asterisk 1.6+ or you do not have extension " + testExt + "@" + testCtx + " ");
        }

        mgr.sendCommand(MgrAction.GetConfig("extensions.conf"));
        LTitledTable tt = mgr.getBlock("Success");

        // The dialplan is loaded and checked only when the config download returned exactly one
        // row. Otherwise ltDialplan stays empty and no callfile set is checked.
        if (tt.numRows() != 1)
            logErr("Could not download dialplan. You may have to set grant 'config'");
        else {
            loadDialplan(tt);
            checkDialplan(props);
        }

        mgr.sendCommand( MgrAction.LogOff());
        } finally {
            mgr.disconnect();
        }
    }

    /** This routine checks for the presence of the execution lines
     * in the dialplan.
     *
     * LIMITATION:
     *  - does not check "_5XXX" style extensions
     *  - does not check #exec
    */
    private void checkDialplan(LProperties props) {
        // The double cast treats the property keys as strings. Every key matching patChannel leads
        // to one checkDialplanEntry call.
        for (String propertyName : (Set<String>) (Set) props.keySet()) {
            Matcher m = patChannel.matcher(propertyName);
            if (m.matches()) {
                // This is of the type : callfile.XYZ.channel
                checkDialplanEntry(props, m.group(1));
            }
        }
    }

    /**
     * Only sets whose enabled property is true are checked, and a missing property counts as
     * disabled. Because && short-circuits, the extension@context lookup runs only when the channel
     * check passes.
     */
    private void checkDialplanEntry(LProperties props, String base) {
        String pchan = props.getS("callfile." + base + ".channel");
        String pexten = props.getS("callfile." + base + ".extension");
        String pcontext = props.getS("callfile." + base + ".context");
        boolean enabled = props.getB("callfile." + base + ".enabled", false);
        if (enabled) {
            if ((checkEntryPresent(pchan) == true) && (checkEntryPresent(pexten, pcontext)==true))
                logComment("callfile." + base + " is OK ");
            else
                logErr("callfile." + base + " not found " + pchan + "  / " + pexten + "@" + pcontext);
        }
    }

    /**
     * Check if the dialplan entry is fine or not
     *
     * @param pchan Channel specification which was configured
     */
    private boolean checkEntryPresent(String pchan) {
        // Only Local/ channels can be resolved. Any other form is logged as ERR, while result
        // stays true.
        Matcher m = patLocal.matcher( pchan );
        boolean result = true;
        if (m.matches())
            result = checkEntryPresent( m.group(1), m.group(2) );
        else logErr("Would not know how to check " + pchan);

        return result;
    }

    private boolean checkEntryPresent(String pexten, String pctx) {
        // The trailing dot ties the match to the whole context name, because loadDialplan builds
        // keys as category + "." + line. For example, context "from" matches "from.3" but not
        // "from-internal.3".
        String targetCtx = pctx + ".";
        // Extensions containing $EM are skipped and treated as found.
        if (pexten.contains("$EM")) {
            logComment("Skipping check for " + pexten + "@" + pctx);
            return true;
        }

        // Linear scan over the sorted dialplan. The first exten line whose extension matches,
        // ignoring case, ends the search.
        for (int i=0; i<ltDialplan.numRows(); i++) {
            String k = ltDialplan.getS(i, 0);
            if (k.startsWith(targetCtx)) {
                String v = ltDialplan.getS(i, 1);
                Matcher m = patExten.matcher(v);
                if (m.matches()) {
                    if (m.group(1).equalsIgnoreCase(pexten)) return true;
                }
            }
        }
        logComment("Not found: " + pexten + "@" + pctx);
        return false;
    }

    /**
     * Key templates keep each queue's rows distinct: params become "<Queue>.0", each member
     * becomes "<Queue>.1.<Name>", and entries become "<Queue>.2". Only the params row gets a
     * title, "Q: " plus the queue name.
     */
    public void generateQueues(LTitledTable ttParams, LTitledTable ttMembers, LTitledTable ttEntries) {
        genEntryQueues(ttParams, "<Queue>.0", "Q: <Queue>", new String[] { "Event" , "ActionID" } );
        genEntryQueues(ttMembers, "<Queue>.1.<Name>", "", new String[] { "Event", "Queue" , "ActionID" });
        genEntryQueues(ttEntries, "<Queue>.2", "", new String[] { "Event" , "Queue" , "ActionID" });

        // sort by key, so each queue's params, members and entries end up together
        ltQueues.sort(0, true);
    }

    /**
     * Agent rows are keyed by the Agent column value and titled "Agent/" plus that value, while
     * the Agent column itself is left out of the detail HTML.
     */
    private void generateAgents(LTitledTable ttAgents) {
        genEntryAgents(ttAgents, "<Agent>", "Agent/<Agent>", new String[] { "Event" , "ActionID" , "Agent" } );
    }

    private void genEntryAgents(LTitledTable tt, String key, String title, String[] skipColumns) {
        genEntry(tt, key, title, skipColumns, new String[0], ltAgents);
    }

    private void genEntryQueues(LTitledTable tt, String key, String title, String[] skipColumns) {
        genEntry(tt, key, title, skipColumns, new String[0], ltQueues);
    }

    /**
     * For each reply row, this builds a bold-name/value HTML list from the columns not in
     * skipColumns, and fills <Column> placeholders in the key and title with that row's values.
     * Any <#> left in the key becomes the row index. For example, Queue="sales" turns "<Queue>.0"
     * into "sales.0". The output row is 0 = key, 1 = HTML, 2 = title, appended to outTable.
     */
    private void genEntry(LTitledTable tt, String key, String title, String[] skipColumns, String[] includeColumns, LTable outTable) {
        for (int row=0; row<tt.numRows(); row++) {
            String kGenerHere = key;
            String titleGenerHere = title;
            StringBuffer prop = new StringBuffer();
            for (int col=0; col<tt.nCols(); col++) {
                String ctn = tt.getColumnName(col);
                String ctv = tt.getS(row, col);
                if (!within(skipColumns, ctn))
                    prop.append("<b>").append(escapeHtml(ctn)).append(":</b> ").append(escapeHtml(ctv)).append("<br>");
                // Skip matching ignores case but placeholder matching does not, so <queue> would
                // not be filled from a Queue column.
                if (kGenerHere.contains(ctn)) kGenerHere = U.subst(kGenerHere, "<" + ctn + ">", ctv);
                if (titleGenerHere.contains(ctn)) titleGenerHere = U.subst(titleGenerHere, "<" + ctn + ">", ctv);
            }
            String rowKey = U.subst(kGenerHere, "<#>", "" + row);
            int i = outTable.numRows();
            outTable.putS(i, 0, rowKey);
            outTable.putS(i, 1, prop.toString());
            outTable.putS(i, 2, titleGenerHere);
        }
    }

    /**
     * Escapes the five HTML-special characters, so "a<b" becomes "a&lt;b". A null input returns
     * the text "null".
     */
    private static String escapeHtml(String s) {
        if (s == null) return String.valueOf(s);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Case-insensitive membership test. An empty array always gives false.
     */
    private boolean within(String[] arr, String cmp) {
        for (int i=0; i<arr.length; i++)
            if (cmp.equalsIgnoreCase(arr[i]))
                return true;
        return false;
    }

    /**
     * The GetConfig reply is a single row whose column names carry the indices. The first pass
     * maps every category number to its name before any line is read, so the column order in the
     * reply does not matter.
     */
    private void loadDialplan(LTitledTable tt) {
        Map<String, String> categoryNames = new HashMap<String, String>();

        // First pass: read out categories
        for (int i=0; i<tt.nCols(); i++) {
            String name = tt.getColumnName(i);
            String val = tt.getS(0, name);
            Matcher m = patCategory.matcher(name);
            if (m.matches()) {
                categoryNames.put(m.group(1), val);
            }
        }

        // 2nd pass, read out lines
        for (int i=0; i<tt.nCols(); i++) {
            String name = tt.getColumnName(i);
            String val = tt.getS(0, name);
            Matcher m = patLine.matcher(name);
            if (m.matches()) {
                String id = m.group(1);
                // A line whose category number has no name keeps the number as its prefix. For
                // example, Category-0=from-internal and Line-0-2 give the key "from-internal.2".
                if (categoryNames.containsKey(id)) id = categoryNames.get(id);
                String lineNum = m.group(2);
                String key = id + "." + lineNum;
                int j = ltDialplan.numRows();
                ltDialplan.putS(j, 0, key);
                ltDialplan.putS(j, 1, val);
            }
        }

        // Sorting by key keeps each context's lines together for display.
        ltDialplan.sort(0, true);
    }

    private void logOK(String msg) {
        logEntry("OK", msg);
    }

    private void logErr(String msg) {
        logEntry("ERR", msg);
    }

    private void logComment(String msg) {
        logEntry( " " , msg);
    }

    /**
     * Appends one row, so rows appear in the order the checks ran.
     */
    private void logEntry(String code, String msg) {
        int nr = ltActions.numRows();
        ltActions.putS(nr, 0, code);
        ltActions.putS(nr, 1, msg);
    }

    private String fixStackTrace(Throwable e) {
        String st = U.stringifyException(e);
        // cut the trace where our own frames begin
        int j = st.indexOf("at it.garlevan.app.queuemetrics.jdbcTester.diagnostics.amiQuery.runQueries(");
        // j>0 keeps the whole trace when the runQueries frame is absent (-1) or would cut
        // everything (0).
        if (j>0) st = st.substring(0, j);
        // Escaping comes before the <br> and <p> substitutions, so those tags stay markup while
        // characters from the trace itself are shown as text.
        st = escapeHtml(st);
        // break lines before each frame
        st = U.subst(st, " at ", "<br>at ");
        // separate inner exception
        st = U.subst(st, "-- Inner Exception --", "<p>");
        return st;
    }
}
