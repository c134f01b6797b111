package it.garlevan.app.queuemetrics;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.PropsCache;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.TimeFormat;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.LogonException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.XssFilter;
import it.garlevan.tpf.transaction.user.LogOn;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtCallsKO;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtCallsOK;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtInfoRecords;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * The app's facade: the properties, the lookups on the tables the session start puts into the
 * context, the logon, and small text, date and number helpers shared by the pages.
 * <p>
 * Context tables read here, by column:
 * <ul>
 *   <li>DATI_code (queues): 0 nome_coda, 1 composizione_coda, 2 id_coda, 3 visibility_key,
 *       4 q_direction, 6 the queue's SLA, 7 queue_url</li>
 *   <li>DATI_agenti (agents): 0 nome_agente, 1 descr_agente, 3 location name, 4 current_terminal,
 *       5 group id, 7 chiave_agente, 9 group icon</li>
 * </ul>
 */
public class FA {

    /** The file of the app's properties; the values stored in arch_properties win over it. */
    static final String CONFIGURATION_FILE = "/WEB-INF/configuration.properties";

    /** The property with the address the app is reached at from outside ("" = the request's). */
    static final String PROP_PUBLIC_URL = "default.publicUrl";

    static final int CODE_NAME = 0;
    static final int CODE_COMPOSITION = 1;
    static final int CODE_ID = 2;
    static final int CODE_VISIBILITY_KEY = 3;
    static final int CODE_SLA = 6;

    static final int AG_CODE = 0;
    static final int AG_DESCR = 1;
    static final int AG_TERMINAL = 4;
    static final int AG_GROUP_ID = 5;
    static final int AG_KEY = 7;
    static final int AG_GROUP_ICON = 9;

    private static final int QA_CALLER_MAX = 100;

    // ---------------------------------------------------------------------------------------------
    // Properties and logon
    // ---------------------------------------------------------------------------------------------

    /**
     * The app's properties: WEB-INF/configuration.properties, overlaid with the properties stored
     * in the database (PropsCache), which win. Each call gives a copy of its own.
     */
    public static LProperties props(ServletContext ctx) throws TechException {
        LProperties p = new LProperties();
        try (InputStream in = ctx.getResourceAsStream(CONFIGURATION_FILE)) {
            if (in != null) {
                p.load(in);
            }
        } catch (IOException e) {
            throw new TechException("Cannot read " + CONFIGURATION_FILE + ": " + e.getMessage(), e);
        }
        LProperties db = PropsCache.getInstance().load(ctx);
        for (String k : db.keySet()) {
            p.putS(k, db.getS(k));
        }
        return p;
    }

    /**
     * A logon on the app's connection.
     */
    public static LogOn buildLogOn(Connection conn, LProperties props) {
        return new LogOn(conn, props);
    }

    /**
     * A full logon with login and password (counted on the user's row).
     */
    public static LUser logOn(Connection conn, LProperties props, String login, String password)
            throws LogonException, TechException {
        return buildLogOn(conn, props).autenticaUser(login, password);
    }

    /**
     * The web app's address as seen from outside, ending with "/": the property default.publicUrl
     * when set, else the address the request came to (honouring a proxy's headers).
     */
    public static String getPublicQmBaseUrlWithSlash(HttpServletRequest request, LProperties props) {
        String url = props.getS(PROP_PUBLIC_URL, "").trim();
        if (url.isEmpty()) {
            url = Web.getWebappUrl(request, true);
        }
        return Str.ensureEndsWith(url, "/");
    }

    /**
     * The address of the news feed (JSON) that the home page's news box reads: the property
     * default.newsFeedUrl as stored in the database through the properties editor ("" = no news).
     */
    public static String newsfeedJson(LContext ctx) throws TechException {
        return PropsCache.getInstance().load(null).getS("default.newsFeedUrl", "").trim();
    }

    /**
     * Self-service reporting: the user holds SSAREPORT but not USER, so reports only show the
     * user's own agent (as the menu does).
     */
    public static boolean isSelfServiceReportingEnabled(LUser user, LContext ctx) {
        return user.hasKey("SSAREPORT") && !user.hasKey("USER");
    }

    /**
     * Cluster mode: the session start sets DATI_clusterMode to "1" when cluster.servers names the
     * servers of a cluster.
     */
    public static boolean isClusterMode(LContext ctx) {
        return ctx.getS("DATI_clusterMode").equals("1");
    }

    /**
     * The servers of the cluster (property cluster.servers, "|"-separated) that the user may use,
     * one row each: 0 id, 1 queue_log source, 2 manager, 3 SIP address, 4 WebSocket URL, 5 ICE
     * servers (cluster.&lt;id&gt;.queuelog, .manager, .sipaddress, .websocketurl, .iceservers). A
     * server whose cluster.&lt;id&gt;.visibility_key the user doesn't hold is left out.
     */
    public static LTable getClusterServerList(LProperties props, LUser user) {
        LTable lt = new LTable();
        for (String id : U.split(props.getS("cluster.servers", ""), "|")) {
            id = id.trim();
            if (id.isEmpty() || !user.hasKey(props.getS("cluster." + id + ".visibility_key", ""))) {
                continue;
            }
            int r = lt.numRows();
            lt.putS(r, 0, id);
            lt.putS(r, 1, props.getS("cluster." + id + ".queuelog", ""));
            lt.putS(r, 2, props.getS("cluster." + id + ".manager", ""));
            lt.putS(r, 3, props.getS("cluster." + id + ".sipaddress", ""));
            lt.putS(r, 4, props.getS("cluster." + id + ".websocketurl", ""));
            lt.putS(r, 5, props.getS("cluster." + id + ".iceservers", ""));
        }
        return lt;
    }

    // ---------------------------------------------------------------------------------------------
    // Lookups on the database
    // ---------------------------------------------------------------------------------------------

    /** Interpreta i dati tecnici: see the user admin pages' FA. */
    public static void decodeDatiTecnici(Connection conn, LContext contesto, String prefissoTabella) throws TechException {
        it.garlevan.app.helper.usradmin.FA.decodeDatiTecnici(conn, contesto, prefissoTabella);
    }

    /**
     * The users who may supervise agents (every enabled user), preceded by the row 0 "-" for
     * "nobody": 0 user_id, 1 login, 2 real_name, ordered by login.
     */
    public static LTable caricaSupervisori(Connection conn) throws TechException {
        LTable lt = new LTable();
        lt.putS(0, 0, "0");
        lt.putS(0, 1, "-");
        lt.putS(0, 2, "");
        lt.concat(selectLt(conn, "SELECT user_id, login, real_name FROM arch_users WHERE abilitato = 1 ORDER BY login"));
        return lt;
    }

    /**
     * The enabled users holding a key (their own, their class's, or all keys as masterkey):
     * 0 user_id, 1 login, 2 real_name, ordered by login.
     */
    public static LTable caricaUtentiConChiave(Connection conn, String key) throws TechException {
        LTable all = selectLt(conn,
                "SELECT U.user_id, U.login, U.real_name, U.classe, U.chiavi_utente, C.chiavi, U.masterkey"
                + " FROM arch_users U LEFT JOIN arch_classes C ON C.id_classe = U.classe"
                + " WHERE U.abilitato = 1 ORDER BY U.login");
        LTable lt = new LTable();
        for (int i = 0; i < all.numRows(); i++) {
            LUser u = new LUser(all.getS(i, 0), all.getS(i, 1), all.getS(i, 2), "", all.getS(i, 3),
                    all.getS(i, 4), all.getS(i, 5), all.getS(i, 6));
            if (u.hasKey(key)) {
                int r = lt.numRows();
                lt.putS(r, 0, all.getS(i, 0));
                lt.putS(r, 1, all.getS(i, 1));
                lt.putS(r, 2, all.getS(i, 2));
            }
        }
        return lt;
    }

    /**
     * The call outcomes, as DATI_outcomes holds them: 0 status_id, 1 status_code, 2 status_descr,
     * 3 read_key, 4 isContact, 5 isSale, ordered by status_code.
     */
    public static LTable loadOutcomes(Connection conn) throws TechException {
        return selectLt(conn, "SELECT status_id, status_code, status_descr, read_key, isContact, isSale"
                + " FROM call_status ORDER BY status_code");
    }

    /**
     * The id of the agent with that code (agenti_noti.nome_agente); 0 if unknown.
     */
    public static int fromAgentCodeToAgentId(Connection conn, String agentCode) throws TechException {
        return U.cint(selectLt(conn, "SELECT id_agente FROM agenti_noti WHERE nome_agente = ?", agentCode).getS(0, 0));
    }

    /**
     * The user id of the supervisor of the agent with that code; 0 if none or unknown.
     */
    public static int retrieveAgentSupervisor(String agentCode, Connection conn) throws TechException {
        return U.cint(selectLt(conn, "SELECT supervised_by FROM agenti_noti WHERE nome_agente = ?", agentCode).getS(0, 0));
    }

    /**
     * The user id of whoever created the stored report; "" if there is no such report.
     */
    public static String getReportOwner(String reportId, Connection conn) throws TechException {
        return selectLt(conn, "SELECT sys_user_creazione FROM qm_reports WHERE item_id = ?", U.cint(reportId)).getS(0, 0);
    }

    /**
     * Writes into column colTo the login of the user whose id is in column colFrom, in one query
     * for the whole table. Rows whose user is 0 or unknown keep what colTo holds.
     */
    public static void massDecodeUserId(Connection conn, LTable lt, int colFrom, int colTo) throws TechException {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < lt.numRows(); i++) {
            int id = lt.getI(i, colFrom);
            if (id > 0 && !ids.contains(id)) {
                ids.add(id);
            }
        }
        if (ids.isEmpty()) {
            return;
        }
        Map<String, String> logins = ltAsMap(
                SQL.selectLt(conn, "SELECT user_id, login FROM arch_users WHERE " + SQL.clauseIn_Int("user_id", ids)), 0, 1);
        for (int i = 0; i < lt.numRows(); i++) {
            String login = logins.get(Integer.toString(lt.getI(i, colFrom)));
            if (login != null) {
                lt.putS(i, colTo, login);
            }
        }
    }

    /**
     * Runs the selects as one UNION, followed by sqlTail (e.g. an ORDER BY for the whole).
     */
    public static LTable makeSqlUnionLt(Connection conn, String[] sqls, String sqlTail) throws TechException {
        return SQL.selectLt(conn, String.join(" UNION ", sqls) + " " + sqlTail);
    }

    // ---------------------------------------------------------------------------------------------
    // Lookups on tables
    // ---------------------------------------------------------------------------------------------

    /**
     * Finds the first row whose column colKey equals the code (ignoring case) and gives its
     * column colValue. When no row matches: the code itself if codeIfMissing, else "".
     */
    public static String decodificaDaLTable(String code, LTable lt, int colKey, int colValue, boolean codeIfMissing) {
        int r = findRow(lt, colKey, code);
        if (r >= 0) {
            return lt.getS(r, colValue);
        }
        return codeIfMissing ? code : "";
    }

    /**
     * A code decoded on a two-column table (0 code, 1 description), e.g. IVR steps and DNIS;
     * the code itself when unknown.
     */
    public static String decLt(LTable lt, String code) {
        return decodificaDaLTable(code, lt, 0, 1, true);
    }

    /**
     * The name of a QA form (0 form_id, 1 nome_form); the id itself when unknown.
     */
    public static String decodificaNomeForm(String formId, LTable ltForms) {
        return decodificaDaLTable(formId, ltForms, 0, 1, true);
    }

    /**
     * The name of the queue with that composition (DATI_code); the composition itself when no
     * queue has it.
     */
    public static String trovaNomeCoda(String composition, LTable ltCode) {
        return decodificaDaLTable(composition, ltCode, CODE_COMPOSITION, CODE_NAME, true);
    }

    /**
     * The names of each queue of a composition ("300|301"), separated by ", ".
     */
    public static String decodificaNomiCode(String composition, LTable ltCode) {
        List<String> names = new ArrayList<>();
        for (String q : U.split(composition, "|")) {
            if (!q.trim().isEmpty()) {
                names.add(trovaNomeCoda(q.trim(), ltCode));
            }
        }
        return String.join(", ", names);
    }

    /**
     * The SLA of the queue with that composition (DATI_code); 0 when unknown or unset.
     */
    public static int getSLAForQueue(String composition, LTable ltCode) {
        return U.cint(decodificaDaLTable(composition, ltCode, CODE_COMPOSITION, CODE_SLA, false));
    }

    /**
     * The rows of DATI_code a self-service user may report on: the queues with a visibility key
     * that the user holds. Queues open to all (no key) are not offered to self-service users.
     */
    public static LTable filterSelectableQueuesForSSARep(LUser user, LTable ltCode) {
        LTable lt = new LTable();
        for (int i = 0; i < ltCode.numRows(); i++) {
            String key = ltCode.getS(i, CODE_VISIBILITY_KEY).trim();
            if (!key.isEmpty() && user.hasKey(key)) {
                lt.addLtRow(ltCode, i);
            }
        }
        return lt;
    }

    /**
     * The rows of DATI_agenti the user may see: agents with no key or a key the user holds.
     */
    public static LTable FilterSelectableAgents(LUser user, LTable ltAgents) {
        LTable lt = new LTable();
        for (int i = 0; i < ltAgents.numRows(); i++) {
            if (user.hasKey(ltAgents.getS(i, AG_KEY))) {
                lt.addLtRow(ltAgents, i);
            }
        }
        return lt;
    }

    /**
     * The agent as HTML: its group's icon, then its description (DATI_agenti). An unknown agent
     * shows its code; a code that is already markup ("&lt;b&gt;...", e.g. a totals row) is kept.
     */
    public static String decodificaAgenteWithIcon(String agentCode, LTable ltAgents) {
        int r = findRow(ltAgents, AG_CODE, agentCode);
        if (r < 0) {
            return agentCode.startsWith("<b>") ? agentCode : escapeHtml(agentCode);
        }
        String descr = ltAgents.getS(r, AG_DESCR);
        String icon = ltAgents.getS(r, AG_GROUP_ICON);
        String html = escapeHtml(descr.isEmpty() ? agentCode : descr);
        if (!icon.isEmpty()) {
            html = "<img src=\"../img/agent_groups/" + escapeHtml(icon) + "\" alt=\"\" border=\"0\"> " + html;
        }
        return html;
    }

    /**
     * The terminal the agent is currently on (DATI_agenti); "" if unknown.
     */
    public static String decodificaTerminaleCorr(String agentCode, LTable ltAgents) {
        return decodificaDaLTable(agentCode, ltAgents, AG_CODE, AG_TERMINAL, false);
    }

    /**
     * The icon file of the agent's group (DATI_agenti); "" if none.
     */
    public static String retrieveAgentGroupIcon(LTable ltAgents, String agentCode) {
        return decodificaDaLTable(agentCode, ltAgents, AG_CODE, AG_GROUP_ICON, false);
    }

    /**
     * The id of the agent's group (DATI_agenti); "0" if none or unknown.
     */
    public static String retrieveAgentGroupId(LTable ltAgents, String agentCode) {
        String id = decodificaDaLTable(agentCode, ltAgents, AG_CODE, AG_GROUP_ID, false);
        return id.isEmpty() ? "0" : id;
    }

    /**
     * The name of a supervisor (DATI_supervisors, see caricaSupervisori): the real name, else the
     * login; the id itself when unknown.
     */
    public static String decodificaSupervisorName(String userId, LTable ltSupervisors) {
        int r = findRow(ltSupervisors, 0, userId);
        if (r < 0) {
            return userId;
        }
        String name = ltSupervisors.getS(r, 2);
        return name.isEmpty() ? ltSupervisors.getS(r, 1) : name;
    }

    /**
     * True if some row holds the value (exactly) in the column.
     */
    public static boolean valueExistsInColumn(LTable lt, int col, String value) {
        return lt.find(col, value) >= 0;
    }

    /**
     * The table as a map from column colKey to column colValue; a repeated key keeps the last row.
     */
    public static Map<String, String> ltAsMap(LTable lt, int colKey, int colValue) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < lt.numRows(); i++) {
            m.put(lt.getS(i, colKey), lt.getS(i, colValue));
        }
        return m;
    }

    /**
     * The titled table stored in the context; an empty one when there is none.
     */
    public static LTitledTable getTitledTable(LContext ctx, String key) {
        Object o = ctx.get(key);
        return o instanceof LTitledTable ? (LTitledTable) o : new LTitledTable();
    }

    /**
     * The keys of the map, sorted.
     */
    public static List<String> sortKeys(Map<String, ?> m) {
        List<String> l = new ArrayList<>(m.keySet());
        l.sort(null);
        return l;
    }

    // ---------------------------------------------------------------------------------------------
    // Context, request and translations
    // ---------------------------------------------------------------------------------------------

    /**
     * Puts the value under the key unless the context already has one. A value that is null,
     * blank or the text "null" (an absent field written with String.valueOf) counts as none.
     */
    public static void setIfNotDefined(LContext ctx, String key, String value) {
        if (!hasValue(ctx, key)) {
            ctx.putS(key, value);
        }
    }

    public static void setIfNotDefined(LContext ctx, String key, int value) {
        if (!hasValue(ctx, key)) {
            ctx.putI(key, value);
        }
    }

    private static boolean hasValue(LContext ctx, String key) {
        Object v = ctx.get(key);
        return v != null && !v.toString().trim().isEmpty() && !v.toString().trim().equals("null");
    }

    /**
     * Builds the date "yyyy-MM-dd HH:mm:ss" under the key from the page's date and time fields,
     * key_date ("yyyy-MM-dd") and key_time ("HH:mm" or "HH:mm:ss", "00:00:00" when missing).
     * Without a key_date field the context is left as it is; an empty or unreadable date removes
     * the key, so the page asks for it again.
     */
    public static void getJQueryComboDataOra(String key, LContext ctx) {
        if (ctx.get(key + "_date") == null) { // a blank date posted is handled below
            return;
        }
        Date d = U.stringToDate(ctx.getS(key + "_date"), "yyyy-MM-dd");
        if (d == null) {
            ctx.remove(key);
            return;
        }
        String time = ctx.getS(key + "_time").trim();
        Date t = U.stringToDate(time, time.length() > 5 ? "HH:mm:ss" : "HH:mm");
        ctx.putS(key, U.gtData("yyyy-MM-dd", d) + " " + (t == null ? "00:00:00" : U.gtData("HH:mm:ss", t)));
    }

    /**
     * The request parameter; "" when it is missing.
     */
    public static String getSafeParameter(HttpServletRequest request, String name) {
        return Web.getE(request, name);
    }

    /**
     * The text without the characters that can open markup or end a quoted attribute
     * (&lt; &gt; " ' `) and without control characters; null gives "".
     */
    public static String noXss(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            if ("<>\"'`".indexOf(c) < 0 && !Character.isISOControl(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * A secret as shown on a page: "" stays "", anything else is 8 stars (its length is not told).
     */
    public static String hideWithStars(String s) {
        return Str.isEmpty(s) ? "" : "********";
    }

    /**
     * A secret partly shown, so one can tell which value is set: from 8 characters on, the first
     * two and the last two stay and the others become stars; shorter values are hidden whole.
     */
    public static String partiallyHideWithStars(String s) {
        if (s == null || s.length() < 8) {
            return hideWithStars(s);
        }
        return s.substring(0, 2) + Str.times("*", s.length() - 4) + s.substring(s.length() - 2);
    }

    /**
     * A label that may name a translation ("#key", "#key#" or the bare key); a text with no
     * translation is shown as it is.
     */
    public static String dec(LDecoder dec, String s) {
        if (s == null || s.isEmpty()) {
            return s;
        }
        String k = s;
        if (k.length() > 1 && k.startsWith("#")) {
            k = k.endsWith("#") && k.length() > 2 ? k.substring(1, k.length() - 1) : k.substring(1);
        }
        return dec.k(k);
    }

    /**
     * False for the languages written right to left (Arabic, Hebrew, Persian, Urdu, Yiddish).
     */
    public static boolean isLtrLanguage(LDecoder dec) {
        return !Str.isAny(dec.getLocale().getLanguage(), "ar", "he", "iw", "fa", "ur", "yi", "ji");
    }

    /**
     * Puts the text into the reply in place of a page, as plain UTF-8 text. The file name is not
     * sent: the servlet has no context key for it.
     */
    public static void downloadText(LContext ctx, String text, String fileName) {
        ctx.putS("SYS_DIRECT_PRINT", text);
        ctx.putS("SYS_MIME_TYPE", "text/plain;charset=UTF-8");
        ctx.putS("SYS_ENCODING", "UTF-8");
    }

    /**
     * The caller as stored with a QA form (qa_data.call_caller): trimmed, without quotes and angle
     * brackets, at most 100 characters.
     */
    public static String bonificaCallerPerQA(String caller) {
        String s = noXss(caller).trim();
        return s.length() > QA_CALLER_MAX ? s.substring(0, QA_CALLER_MAX) : s;
    }

    /**
     * A feature code as the PBX can send it: trimmed, blanks as "_", and only letters, digits,
     * "_", "-" and "." kept.
     */
    public static String convertToAsteriskCompatibleCode(String code) {
        StringBuilder sb = new StringBuilder();
        for (char c : Str.s(code).trim().toCharArray()) {
            if (Character.isWhitespace(c)) {
                sb.append('_');
            } else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "_-.".indexOf(c) >= 0) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Replaces "${name}" in the template with the value.
     */
    public static String replaceKnownVar(String template, String name, String value) {
        return template.replace("${" + name + "}", value);
    }

    /**
     * The taken calls behind a table of answered calls (the analysis' CODA_ltOK); none when the
     * table carries no call objects.
     */
    public static List<TakenCall> takenAsList(LTable lt) {
        return lt instanceof LtCallsOK ? new ArrayList<>(((LtCallsOK) lt).getArrayList()) : new ArrayList<>();
    }

    /**
     * The lost calls behind a table of unanswered calls (CODA_ltKO).
     */
    public static List<LostCall> lostAsList(LTable lt) {
        return lt instanceof LtCallsKO ? new ArrayList<>(((LtCallsKO) lt).getArrayList()) : new ArrayList<>();
    }

    /**
     * The records of calls that never reached a queue (CODA_ltIR).
     */
    public static List<InfoRecord> ivrAsList(LTable lt) {
        return lt instanceof LtInfoRecords ? new ArrayList<>(((LtInfoRecords) lt).getArrayList()) : new ArrayList<>();
    }

    /**
     * The object as JSON (public fields and getters).
     */
    public static String toJson(Object o) throws TechException {
        try {
            return new ObjectMapper().disable(SerializationFeature.FAIL_ON_EMPTY_BEANS).writeValueAsString(o);
        } catch (IOException e) {
            throw new TechException("Cannot write JSON: " + e.getMessage(), e);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Dates and numbers
    // ---------------------------------------------------------------------------------------------

    /**
     * The date moved by amount units of a Calendar field (Calendar.DATE, HOUR_OF_DAY...).
     */
    public static Date dateAdd(Date d, int field, int amount) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.add(field, amount);
        return c.getTime();
    }

    /**
     * The Unix timestamp of a date "yyyy-MM-dd HH:mm:ss"; 0 when it can't be read.
     */
    public static int getTstsDataMysql(String s) {
        return U.toUnixTimestamp(TimeFormat.DATA_MYSQL, s);
    }

    /**
     * Two digits: 5 gives "05".
     */
    public static String nDueCifre(int n) {
        return n >= 0 && n < 10 ? "0" + n : Integer.toString(n);
    }

    /**
     * Seconds as "m:ss" (75 gives "1:15"); a negative time counts as 0.
     */
    public static String minSec(long seconds) {
        long s = Math.max(seconds, 0);
        return (s / 60) + ":" + nDueCifre((int) (s % 60));
    }

    /**
     * A number of seconds as a person says it: "40 sec", "12 min", "5 hours", "3 days"
     * (rounded down; a negative time gets a "-").
     */
    public static String timeToUnderstandableDifference(int seconds) {
        String sign = seconds < 0 ? "-" : "";
        long s = Math.abs((long) seconds);
        if (s < 60) {
            return sign + s + " sec";
        } else if (s < 3600) {
            return sign + (s / 60) + " min";
        } else if (s < 86400) {
            return sign + (s / 3600) + " hours";
        }
        return sign + (s / 86400) + " days";
    }

    /**
     * The number with exactly that many decimals (rounded half up), written as the locale
     * writes numbers.
     */
    public static String formattaNumeroInternazionale(float v, int digits, Locale locale) {
        NumberFormat nf = NumberFormat.getNumberInstance(locale);
        int d = Math.max(digits, 0);
        nf.setMinimumFractionDigits(d);
        nf.setMaximumFractionDigits(d);
        nf.setRoundingMode(RoundingMode.HALF_UP);
        if (Float.isNaN(v) || Float.isInfinite(v)) {
            return nf.format(v);
        }
        return nf.format(new BigDecimal(Float.toString(v)));
    }

    /**
     * A number typed by the user, without thousands separators: as the locale writes it ("12,5"
     * in Italian), else with a "." for decimals; 0 when it is no number.
     */
    public static float getFloatNum(String s, Locale locale) {
        String t = Str.s(s).trim();
        if (t.isEmpty()) {
            return 0;
        }
        // No grouping: "12.5" typed in Italian is 12.5, not 125.
        NumberFormat nf = NumberFormat.getNumberInstance(locale);
        nf.setGroupingUsed(false);
        ParsePosition pos = new ParsePosition(0);
        Number n = nf.parse(t, pos);
        if (n != null && pos.getIndex() == t.length()) {
            return n.floatValue();
        }
        try {
            return Float.parseFloat(t);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------------------------------------

    private static int findRow(LTable lt, int col, String value) {
        for (int i = 0; i < lt.numRows(); i++) {
            if (lt.getS(i, col).equalsIgnoreCase(value)) {
                return i;
            }
        }
        return -1;
    }

    private static String escapeHtml(String s) {
        return XssFilter.encodeToHtml(s);
    }

    /**
     * A select with JDBC parameters; every cell is a string, NULL gives "".
     */
    private static LTable selectLt(Connection conn, String sql, Object... params) throws TechException {
        LTable lt = new LTable();
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                int nCols = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    int r = lt.numRows();
                    for (int c = 0; c < nCols; c++) {
                        String v = rs.getString(c + 1);
                        lt.putS(r, c, v == null ? "" : v);
                    }
                }
            }
        } catch (SQLException e) {
            throw new TechException("SQL error: " + e.getMessage() + " in " + sql, e);
        }
        return lt;
    }
}
