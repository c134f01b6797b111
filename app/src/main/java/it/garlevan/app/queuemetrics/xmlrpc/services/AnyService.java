package it.garlevan.app.queuemetrics.xmlrpc.services;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.caricaDatiIniziali;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DOFactory;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.LogonException;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.presentation.html.JsTable;
import it.garlevan.tpf.presentation.html.SmartTable;
import it.garlevan.tpf.transaction.servlets.auth.HttpCredentials;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The base of the services of the machine-facing APIs: the XML-RPC calls of tpfServer, their JSON
 * form (verb jsonStatsApi, see fromJson) and the queue_log loader. A service serves one request: it
 * logs the caller on (the user then stands in the request's session, with the lookup tables of
 * caricaDatiIniziali) and answers.
 * <p>
 * An answer is a map of blocks, each a list of rows of strings; block "result" tells how the call
 * went, with rows Status (OK or ERR) and Description (what went wrong).
 */
public abstract class AnyService {

    public static final String RESULT = "result";

    protected Connection conn = null;
    protected LProperties props = null;
    protected HttpServletRequest request = null;
    protected ServletContext servletContext = null;
    private LUser user = new LUser();

    /** A piece of work that fills an answer. */
    public interface Work {
        void run(Map<String, Object> answer) throws Exception;
    }

    public void init(Connection conn, LProperties props, HttpServletRequest request, ServletContext servletContext) {
        this.conn = conn;
        this.props = props;
        this.request = request;
        this.servletContext = servletContext;
    }

    public Logger getLogger() {
        return LoggerFactory.getLogger(getClass());
    }

    /**
     * The answer to the request as the JSON front end (jsonStatsApi) asks it: the service's call
     * made with the request's credentials and parameters.
     */
    public Map fromJson() throws UserException, TechException, OptiLockException {
        throw new UnsupportedOperationException("No JSON access to " + getClass().getSimpleName());
    }

    public Connection getConnection() {
        return conn;
    }

    public LProperties getProps() {
        return props;
    }

    /** The user logged on; nobody before a logon. */
    public LUser getLUser() {
        return user;
    }

    /** The request's session context, where the logon left the lookup tables. */
    public LContext getContext() {
        return (LContext) request.getSession().getAttribute("TPF_CONTESTO");
    }

    /**
     * Logs on the caller with the credentials of the request (HTTP Basic, or AUTH_logon and
     * AUTH_password).
     */
    public HttpCredentials userAuthenticate() throws TechException {
        HttpCredentials c = HttpCredentials.fromRequest(request);
        logOn(c.login, c.password);
        return c;
    }

    /**
     * Logs the user on for this request, who must hold the keys.
     *
     * @throws TechException wrong login or password, disabled user, or a key missing
     */
    public LUser logOn(String login, String password, String... keys) throws TechException {
        try {
            user = FA.logOn(conn, props, login, password);
        } catch (LogonException e) {
            throw new TechException(e.getMessage());
        }
        for (String k : keys) {
            if (!user.hasKey(k)) {
                throw new TechException("Missing key " + k + " for " + login);
            }
        }
        request.getSession().setAttribute("TPF_USER", user);
        try {
            new caricaDatiIniziali().doRun(request, servletContext, conn);
        } catch (UserException | OptiLockException e) {
            throw new TechException(e.getMessage(), e);
        }
        return user;
    }

    /**
     * Runs the work into a new answer: block result OK, or ERR with the error's text (the work's
     * blocks are then dropped).
     */
    public HashMap<String, Object> answer(Work w) {
        HashMap<String, Object> a = new HashMap<>();
        try {
            w.run(a);
            a.put(RESULT, rows(new String[]{"Status", "OK"}, new String[]{"Description", ""}));
        } catch (Exception e) {
            getLogger().warn("{} failed: {}", getClass().getSimpleName(), U.stringifyException(e));
            a.clear();
            a.put(RESULT, rows(new String[]{"Status", "ERR"}, new String[]{"Description", e.getMessage() == null ? e.toString() : e.getMessage()}));
        }
        return a;
    }

    /**
     * Adds each report block asked for ("DOName.method") to the answer, on the results in the
     * session's context; column titles are keys, not translated.
     */
    public void putBlocks(Map<String, Object> answer, List<?> blocks) throws TechException {
        LDecoder dec = ((LDecoder) request.getSession().getAttribute("TPF_DECODER")).asNonTranslatingDecoder();
        for (Object b : blocks) {
            SmartTable st = DOFactory.autodispatch(conn, getContext(), dec, user, props, Web.getWebApp(request), String.valueOf(b));
            st.setDecoder(dec);
            answer.put(String.valueOf(b), block(st));
        }
    }

    /** A time given as epoch seconds or as "yyyy-MM-dd HH:mm:ss"; 0 when it is neither. */
    public static int epoch(String s) {
        s = Str.s(s).trim();
        if (s.matches("\\d+")) {
            return U.cint(s);
        }
        java.util.Date d = U.stringToDate(s, "yyyy-MM-dd HH:mm:ss");
        return d == null ? 0 : (int) (d.getTime() / 1000);
    }

    /** Rows of strings. */
    public static List<List<String>> rows(String[]... rows) {
        List<List<String>> l = new ArrayList<>();
        for (String[] r : rows) {
            l.add(new ArrayList<>(Arrays.asList(r)));
        }
        return l;
    }

    /** A table as a block: the title row, then its rows. */
    public static List<List<String>> block(LTitledTable lt) {
        List<List<String>> l = new ArrayList<>();
        List<String> t = new ArrayList<>();
        for (int c = 0; c < lt.nCols(); c++) {
            t.add(lt.getColumnName(c));
        }
        l.add(t);
        for (int r = 0; r < lt.numRows(); r++) {
            List<String> row = new ArrayList<>();
            for (int c = 0; c < t.size(); c++) {
                row.add(lt.getS(r, c));
            }
            l.add(row);
        }
        return l;
    }

    /** A report block as it would be shown, as plain text: the column titles, then its rows. */
    public static List<List<String>> block(SmartTable st) throws TechException {
        JsTable js = st.renderJsTable();
        LTable lt = st.renderLT();
        List<List<String>> l = new ArrayList<>();
        List<String> t = new ArrayList<>();
        for (JsTable.JsTableColumnInfo ci : js.cols.values()) {
            t.add(ci.ttl);
        }
        l.add(t);
        for (int r = 0; r < lt.numRows(); r++) {
            List<String> row = new ArrayList<>();
            for (int c = 0; c < t.size(); c++) {
                row.add(lt.getS(r, c));
            }
            l.add(row);
        }
        return l;
    }

    /** A select with its values as parameters, columns by name. */
    public static LTitledTable select(Connection conn, String sql, Object... params) throws TechException {
        LTitledTable lt = new LTitledTable();
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                for (int c = 0; c < md.getColumnCount(); c++) {
                    lt.setColumnName(md.getColumnLabel(c + 1), c);
                }
                for (int r = 0; rs.next(); r++) {
                    for (int c = 0; c < md.getColumnCount(); c++) {
                        lt.putS(r, c, Str.s(rs.getString(c + 1)));
                    }
                }
            }
        } catch (SQLException e) {
            throw new TechException("SQL error: " + e.getMessage() + " - SQL: " + sql, e);
        }
        return lt;
    }

    /** An update with its values as parameters; the rows it changed. */
    public static int execute(Connection conn, String sql, Object... params) throws TechException {
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new TechException("SQL error: " + e.getMessage() + " - SQL: " + sql, e);
        }
    }
}
