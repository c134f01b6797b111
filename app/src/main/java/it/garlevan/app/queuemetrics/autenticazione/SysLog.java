/*
 * Records audit events as rows of arch_syslog and turns their numeric action codes back into
 * names. Each public log method picks an action code, maps its own arguments onto the four text
 * columns and hands them to write. write adds the caller address held in session, the numeric id
 * of the init user and the current time, and cuts every text to TEXT_LEN. The user and session set
 * by init are shared by every later write of the instance, so init or build must run before
 * logging for rows to carry a user and an address. ACTION_NAMES is filled once from the named
 * codes and EDITOR_CODES; decodeActionCode reads it.
 */
package it.garlevan.app.queuemetrics.autenticazione;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.PropsCache;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * The audit trail: one row of arch_syslog per event, with the action code, up to four texts,
 * the user (sys_user_creazione, 0 when none) and the time (sys_dt_creazione). The column
 * "session" holds the caller's address ("--" when there is no request, e.g. in a background task).
 *
 * Set up with {@link #init} (or {@link #build}) and then call the log method of the event.
 */
public class SysLog {

    // --- action codes (arch_syslog.action); groups of a thousand by area
    public static final int LOGON_OK = 1001;
    public static final int LOGON_FAILED = 1002;
    public static final int PASSWORD_CHANGE = 1003;
    public static final int KEY_CHANGED = 1101;
    public static final int KEY_XMLRPC = 1102;
    public static final int CFGPROPS_VIEWED = 1201;
    public static final int CFGPROPS_SET = 1202;
    public static final int EMAIL_SENT = 1301;
    public static final int REPORT_PROCESSED = 2001;
    public static final int REPORT_CREATED = 2002;
    public static final int REPORT_SAVED = 2003;
    public static final int REPORT_DELETED = 2004;
    public static final int WALLBOARD_DELETED = 2101;
    public static final int RECORDING_TAG_ADDED = 2201;
    public static final int RECORDING_TAG_DELETED = 2202;
    public static final int MEDIAPROXY_OK = 2301;
    public static final int MEDIAPROXY_FAILED = 2302;
    public static final int MEDIAPROXY_DENIED = 2303;
    public static final int CRONJOB_THREAD_UP = 3001;
    public static final int CRONJOB_OK = 3002;
    public static final int CRONJOB_KO = 3003;
    public static final int QA_COMMENT_DELETED = 4001;
    public static final int QA_COMMENTS_DELETED = 4002;
    public static final int QA_FORM_DELETED = 4003;
    public static final int RT_AGENT_ACTION = 5001;
    public static final int AMO_NUMBERS_RECYCLED = 5002;

    /**
     * Code to display name; filled once in the static block below and only read afterwards, by
     * decodeActionCode.
     */
    private static final Map<Integer, String> ACTION_NAMES = new LinkedHashMap<>();

    /**
     * The configuration editors (CacheAwarePagedTransactor.getLoggingConfiguration): the record
     * they save is logged as code + 1, the one they delete as code + 2.
     */
    private static final Object[][] EDITOR_CODES = {
        {4010, "Agent group"}, {4020, "Agent"}, {4030, "Queue"}, {4040, "Call tag"}, {4050, "Location"},
        {4060, "Outcome"}, {4070, "Pause code"}, {4080, "DNIS"}, {4090, "QA form"}, {4100, "QA item"},
        {4110, "Call feature"}, {4120, "IVR"}, {4130, "Training course"}, {4140, "Known number"},
        {4150, "Performance-tracking rule"}, {4160, "Export job"}, {4170, "Exported call"},
        {4200, "Report export"}, {4210, "Skill"}, {4220, "Cron job"}, {4230, "User"}, {4240, "Class"},
        {4250, "Custom block"}, {4260, "Configuration property"}, {4280, "AMO list"}, {4290, "AMO number"},
        {4300, "Client"}, {4310, "Case"},
    };

    static {
        // Each named code gets its display name here; these are what decodeActionCode returns for
        // the codes the log methods below write.
        ACTION_NAMES.put(LOGON_OK, "Logon");
        ACTION_NAMES.put(LOGON_FAILED, "Logon failed");
        ACTION_NAMES.put(PASSWORD_CHANGE, "Password changed");
        ACTION_NAMES.put(KEY_CHANGED, "Licence key changed");
        ACTION_NAMES.put(KEY_XMLRPC, "Licence key sent by XML-RPC");
        ACTION_NAMES.put(CFGPROPS_VIEWED, "Properties viewed");
        ACTION_NAMES.put(CFGPROPS_SET, "Property set");
        ACTION_NAMES.put(EMAIL_SENT, "Email sent");
        ACTION_NAMES.put(REPORT_PROCESSED, "Report run");
        ACTION_NAMES.put(REPORT_CREATED, "Report created");
        ACTION_NAMES.put(REPORT_SAVED, "Report saved");
        ACTION_NAMES.put(REPORT_DELETED, "Report deleted");
        ACTION_NAMES.put(WALLBOARD_DELETED, "Wallboard deleted");
        ACTION_NAMES.put(RECORDING_TAG_ADDED, "Recording tag added");
        ACTION_NAMES.put(RECORDING_TAG_DELETED, "Recording tag deleted");
        ACTION_NAMES.put(MEDIAPROXY_OK, "Playback");
        ACTION_NAMES.put(MEDIAPROXY_FAILED, "Playback failed");
        ACTION_NAMES.put(MEDIAPROXY_DENIED, "Playback denied");
        ACTION_NAMES.put(CRONJOB_THREAD_UP, "Cron jobs started");
        ACTION_NAMES.put(CRONJOB_OK, "Cron job OK");
        ACTION_NAMES.put(CRONJOB_KO, "Cron job failed");
        ACTION_NAMES.put(QA_COMMENT_DELETED, "QA comment deleted");
        ACTION_NAMES.put(QA_COMMENTS_DELETED, "QA comments deleted");
        ACTION_NAMES.put(QA_FORM_DELETED, "QA form deleted");
        ACTION_NAMES.put(RT_AGENT_ACTION, "Agent action (realtime)");
        ACTION_NAMES.put(AMO_NUMBERS_RECYCLED, "AMO numbers recycled");
        // Each editor base gives two entries: e.g. {4020, "Agent"} adds 4021 "Agent saved" and
        // 4022 "Agent deleted". The Integer cast holds because the first item of each row is an
        // int literal, boxed in the array initialiser.
        for (Object[] e : EDITOR_CODES) {
            ACTION_NAMES.put((Integer) e[0] + 1, e[1] + " saved");
            ACTION_NAMES.put((Integer) e[0] + 2, e[1] + " deleted");
        }
    }

    /** Width of the text columns of arch_syslog. */
    private static final int TEXT_LEN = 255;

    /**
     * Stays null until init is given a user; write then stores 0 as the user id and login() gives
     * "".
     */
    private LUser user = null;
    /**
     * The caller's address as init set it; "--" remains when no request was given or init never
     * ran.
     */
    private String session = "--";

    /**
     * Leaves user null and session "--", so rows written before init carry user 0 and no address.
     */
    public SysLog() {
    }

    /**
     * A log for the user; request and servlet context may be null.
     */
    public static SysLog build(LUser user, HttpServletRequest request, ServletContext context) {
        SysLog s = new SysLog();
        s.init(user, request, context);
        return s;
    }

    /**
     * Sets who acts (null: nobody) and from where (the request's caller; none: "--").
     */
    public void init(LUser user, HttpServletRequest request, ServletContext context) {
        this.user = user;
        // The same address goes into the session column of every later row of this instance, cut
        // to TEXT_LEN.
        this.session = request == null ? "--" : Web.getRealRemoteIp(request);
    }

    /**
     * The name of an action code ("1003" gives "Password changed"); the code itself when unknown.
     */
    public static String decodeActionCode(String code) {
        // Null becomes "" and blanks are trimmed, so " 1003 " decodes too. Text that is not an
        // int, "" included, comes back through the catch; an int with no entry comes back trimmed.
        // e.g. "4022" gives "Agent deleted" from EDITOR_CODES.
        String s = code == null ? "" : code.trim();
        try {
            String name = ACTION_NAMES.get(Integer.parseInt(s));
            return name == null ? s : name;
        } catch (NumberFormatException e) {
            return s;
        }
    }

    // -------------------------------------------------------------------------------------------
    // Access and licence
    // -------------------------------------------------------------------------------------------

    public void logLogon(Connection conn) throws TechException {
        // The login comes from the init user, so init must have been given the user who logged on.
        write(conn, LOGON_OK, login(), "", "", "");
    }

    /** A refused logon: the login that was tried and the reason. */
    public void logLogonFailed(Connection conn, String login, String reason) throws TechException {
        // The tried login goes in text1 as there may be no user yet; the user id column is
        // whatever init set, 0 when none.
        write(conn, LOGON_FAILED, login, reason, "", "");
    }

    public void logPasswordChange(Connection conn) throws TechException {
        write(conn, PASSWORD_CHANGE, login(), "", "", "");
    }

    /** A new licence key was installed (only its beginning is kept). */
    public void keyChanged(Connection conn, LUser u, ServletContext context, String key) throws TechException {
        // text1 takes the login of the u argument, while the user id column still comes from the
        // init user.
        write(conn, KEY_CHANGED, loginOf(u), maskKey(key), "", "");
    }

    /** A licence key came through XML-RPC (only its beginning is kept). */
    public void keyXmlRpc(Connection conn, LUser u, ServletContext context, String key) throws TechException {
        write(conn, KEY_XMLRPC, loginOf(u), maskKey(key), "", "");
    }

    public void logCfgPropsViewed(Connection conn) throws TechException {
        write(conn, CFGPROPS_VIEWED, login(), "", "", "");
    }

    /** A property set in the editor; the values of hidden properties are not kept. */
    public void logCfgPropsSet(Connection conn, String property, String value) throws TechException {
        // text1 is the property name and text2 its value; when PropsCache marks the property
        // hidden the value goes through FA.partiallyHideWithStars. The editor's login goes in
        // text3.
        write(conn, CFGPROPS_SET, property, PropsCache.isHiddenProperty(property) ? FA.partiallyHideWithStars(value) : value, login(), "");
    }

    /** A mail sent: recipients and subject. */
    public void logEmailSent(Connection conn, String to, String subject) throws TechException {
        // These EMAIL_SENT rows are what countEmailsSentToday counts.
        write(conn, EMAIL_SENT, to, subject, login(), "");
    }

    /**
     * How many mails were sent today (since midnight): by everyone, or by this log's user only.
     */
    public int countEmailsSentToday(Connection conn, boolean onlyThisUser) throws TechException {
        // The user condition is appended only when asked, so parameter 3 exists only then; the
        // setInt calls below must stay in step with it.
        String sql = "SELECT COUNT(*) FROM arch_syslog WHERE action = ? AND sys_dt_creazione >= ?"
                + (onlyThisUser ? " AND sys_user_creazione = ?" : "");
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setInt(1, EMAIL_SENT);
            // Midnight of today in the JVM's default zone; rows from that instant on count, on the
            // same clock write uses for sys_dt_creazione.
            ps.setTimestamp(2, Timestamp.valueOf(LocalDate.now().atStartOfDay()));
            if (onlyThisUser) {
                // A log with no user counts rows of user 0, which are the rows written with no
                // user.
                ps.setInt(3, user == null ? 0 : user.getNumericUserId());
            }
            try (ResultSet rs = ps.executeQuery()) {
                // COUNT(*) with no GROUP BY gives one row; the 0 only covers a result with none.
                return rs.next() ? rs.getInt(1) : 0;
            }
        } catch (SQLException e) {
            throw new TechException("Cannot read the audit log: " + e.getMessage(), e);
        }
    }

    // -------------------------------------------------------------------------------------------
    // Reports, wallboards, recordings
    // -------------------------------------------------------------------------------------------

    public void logReportProcessed(Connection conn, String reportId, String reportName) throws TechException {
        // Report rows put the id with a leading "#" in text1, the name or title in text2 and the
        // acting login in text3; the methods down to the recording tags follow the same layout.
        write(conn, REPORT_PROCESSED, "#" + reportId, reportName, login(), "");
    }

    public void logReportCreated(Connection conn, String reportId, String title) throws TechException {
        write(conn, REPORT_CREATED, "#" + reportId, title, login(), "");
    }

    public void logReportSaved(Connection conn, String reportId, String title) throws TechException {
        write(conn, REPORT_SAVED, "#" + reportId, title, login(), "");
    }

    public void logReportDeleted(Connection conn, String reportId, String title) throws TechException {
        write(conn, REPORT_DELETED, "#" + reportId, title, login(), "");
    }

    public void logWallboardDeleted(Connection conn, String wallboardId, String title) throws TechException {
        write(conn, WALLBOARD_DELETED, "#" + wallboardId, title, login(), "");
    }

    public void logRecordingTagInsertion(Connection conn, String tagId, String callId) throws TechException {
        write(conn, RECORDING_TAG_ADDED, "#" + tagId, callId, login(), "");
    }

    public void logRecordingTagDeletion(Connection conn, String tagId) throws TechException {
        write(conn, RECORDING_TAG_DELETED, "#" + tagId, "", login(), "");
    }

    /**
     * Sizes and times are written as text with their unit: 52000 bytes and 340 ms give "52000
     * bytes" and "340 ms".
     */
    public void mediaproxyPlaybackOK(Connection conn, String url, long bytes, long durationMs) throws TechException {
        write(conn, MEDIAPROXY_OK, url, bytes + " bytes", durationMs + " ms", login());
    }

    public void mediaproxyPlaybackFailed(Connection conn, String url, int httpStatus, long durationMs,
                                         String recordingId) throws TechException {
        // Here text4 holds the recording id rather than a login; the user id column still comes
        // from init.
        write(conn, MEDIAPROXY_FAILED, url, "HTTP " + httpStatus, durationMs + " ms", recordingId);
    }

    public void mediaproxyPlaybackDenied(Connection conn, String reason, String recordingId) throws TechException {
        // The recording id leads in text1 and the reason follows in text2.
        write(conn, MEDIAPROXY_DENIED, recordingId, reason, login(), "");
    }

    // -------------------------------------------------------------------------------------------
    // Background tasks
    // -------------------------------------------------------------------------------------------

    public void logCronjobThreadUp(Connection conn) throws TechException {
        // No texts: the row only marks the time and, through init, the user and address.
        write(conn, CRONJOB_THREAD_UP, "", "", "", "");
    }

    /**
     * A cron job run: text1 is "#" and the job id (the cron job page lists runs by it), then the
     * call, the outcome and the duration.
     */
    public void logCronjobCompletion(Connection conn, int cronId, String callName, boolean ok, long durationMs,
                                     String outcome) throws TechException {
        // The ok flag picks between two codes, so runs can be told apart by action; e.g. job 7
        // taking 1200 ms writes "#7" in text1 and "1200 ms" in text4.
        write(conn, ok ? CRONJOB_OK : CRONJOB_KO, "#" + cronId, callName, outcome, durationMs + " ms");
    }

    public void logAmoNumbersRecycled(Connection conn, int amoListId, int recycled) throws TechException {
        // e.g. list 12 with 40 numbers recycled writes "#12" and "40 numbers".
        write(conn, AMO_NUMBERS_RECYCLED, "#" + amoListId, recycled + " numbers", login(), "");
    }

    // -------------------------------------------------------------------------------------------
    // QA and agents
    // -------------------------------------------------------------------------------------------

    public void logQACommentDeletion(Connection conn, int commentId) throws TechException {
        // In the QA rows the login moves up to text2, right after the deleted item.
        write(conn, QA_COMMENT_DELETED, "#" + commentId, login(), "", "");
    }

    public void logQACommentsDeletion(Connection conn, String callId) throws TechException {
        write(conn, QA_COMMENTS_DELETED, callId, login(), "", "");
    }

    public void logQAFormDeletion(Connection conn, String deletedData) throws TechException {
        write(conn, QA_FORM_DELETED, deletedData, login(), "", "");
    }

    /** An action an agent took from the realtime page: what, details and the icon shown. */
    public void logAgentActionFromRTPage(int icon, Connection conn, String what, String text) throws TechException {
        // The icon number is written to text4 as text; unlike the other methods the icon comes
        // before the connection in the arguments.
        write(conn, RT_AGENT_ACTION, what, text, login(), "" + icon);
    }

    // -------------------------------------------------------------------------------------------

    private String login() {
        return loginOf(user);
    }

    private static String loginOf(LUser u) {
        // A null user gives "", so logging without a user writes an empty login instead of
        // failing.
        return u == null ? "" : u.getLogin();
    }

    /** The first 6 characters of a key and its length. */
    static String maskKey(String key) {
        // e.g. "ABCDEFGHIJ" becomes "ABCDEF... (10 chars)"; a key of six chars or fewer is kept
        // whole with its length, and null gives " (0 chars)".
        String k = key == null ? "" : key.trim();
        return (k.length() <= 6 ? k : k.substring(0, 6) + "...") + " (" + k.length() + " chars)";
    }

    private static String cut(String s) {
        String v = s == null ? "" : s;
        // Cuts by chars, not bytes: a 300-char text keeps its first 255. Texts at or under the
        // limit pass as they are, and null becomes "".
        return v.length() > TEXT_LEN ? v.substring(0, TEXT_LEN) : v;
    }

    /**
     * Writes one row of arch_syslog.
     */
    private void write(Connection conn, int action, String t1, String t2, String t3, String t4) throws TechException {
        // Every row of every log method goes through here; the setters below follow the
        // placeholder order.
        String sql = "INSERT INTO arch_syslog (session, action, text1, text2, text3, text4, "
                + "sys_user_creazione, sys_dt_creazione) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, cut(session));
            ps.setInt(2, action);
            ps.setString(3, cut(t1));
            ps.setString(4, cut(t2));
            ps.setString(5, cut(t3));
            ps.setString(6, cut(t4));
            // The user id always comes from the init user, whatever login a method puts in the
            // texts.
            ps.setInt(7, user == null ? 0 : user.getNumericUserId());
            // The time of writing from the JVM clock, not the database's.
            ps.setTimestamp(8, new Timestamp(System.currentTimeMillis()));
            ps.executeUpdate();
        } catch (SQLException e) {
            // Any SQL failure is rethrown as TechException with the cause kept; try-with-resources
            // closes the statement either way.
            throw new TechException("Cannot write the audit log: " + e.getMessage(), e);
        }
    }
}
