package it.garlevan.tpf;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Static JDBC helpers. The SQL the callers pass is run as it is; the placeholders they leave in it
 * (#CAMPI#, #COLONNE#, #VALORI#, #OPTILOCK#, #INS_COLS#, #INS_VALS#, #UPD_FIELDS#) are filled here
 * with column lists and JDBC parameters.
 *
 * Every table written through the templates carries the audit columns sys_dt_creazione,
 * sys_user_creazione, sys_dt_modifica, sys_user_modifica and sys_optilock. An insert sets them all
 * (sys_user_modifica 0 = never modified, sys_optilock 0); an update sets the modifica columns and
 * adds 1 to sys_optilock. #OPTILOCK# is "sys_optilock = the value read": an update that then
 * matches no row throws OptiLockException.
 *
 * The column maps of the *Context methods are rows {dbColumn, contextKey, ...}; the other entries
 * of a row are not used here.
 */
public class SQL {

    static final String F_DT_CREAZIONE = "sys_dt_creazione";
    static final String F_USER_CREAZIONE = "sys_user_creazione";
    static final String F_DT_MODIFICA = "sys_dt_modifica";
    static final String F_USER_MODIFICA = "sys_user_modifica";
    static final String F_OPTILOCK = "sys_optilock";

    private static final List<String> AUDIT = Arrays.asList(
            F_DT_CREAZIONE, F_USER_CREAZIONE, F_DT_MODIFICA, F_USER_MODIFICA, F_OPTILOCK);

    private static final String INS_COLS = String.join(", ", AUDIT);
    private static final String INS_VALS = "?, ?, ?, ?, ?";
    private static final String UPD_FIELDS =
            F_DT_MODIFICA + " = ?, " + F_USER_MODIFICA + " = ?, " + F_OPTILOCK + " = " + F_OPTILOCK + " + 1";
    private static final String OPTILOCK = F_OPTILOCK + " = ?";

    private SQL() {
    }

    // ---------------------------------------------------------------------------------------------
    // Connections
    // ---------------------------------------------------------------------------------------------

    /**
     * Opens a connection to the JDBC URI (credentials in the URI). The driver class is loaded
     * first when one is named; "" relies on the drivers JDBC finds by itself.
     */
    public static Connection openConnection(String driverClass, String jdbcUri) throws TechException {
        try {
            if (driverClass != null && !driverClass.isEmpty()) {
                Class.forName(driverClass);
            }
            return DriverManager.getConnection(jdbcUri);
        } catch (ClassNotFoundException | SQLException e) {
            throw new TechException("Cannot open a database connection: " + e.getMessage(), e);
        }
    }

    /**
     * Closes the connection; null and errors on closing are ignored.
     */
    public static void closeConnection(Connection conn) {
        if (conn == null) {
            return;
        }
        try {
            conn.close();
        } catch (SQLException e) {
            // nothing to do
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Selects and plain statements
    // ---------------------------------------------------------------------------------------------

    /**
     * The rows of the select; every cell is a string, NULL gives "".
     */
    public static LTable selectLt(Connection conn, String sql) throws TechException {
        LTable lt = new LTable();
        fill(conn, sql, lt);
        return lt;
    }

    /**
     * As selectLt, with the column labels of the select as column names.
     */
    public static LTitledTable selectLtt(Connection conn, String sql) throws TechException {
        LTitledTable ltt = new LTitledTable();
        fill(conn, sql, ltt);
        return ltt;
    }

    /**
     * The first cell of the select, "" when there is no row.
     */
    public static String selectScalare(Connection conn, String sql) throws TechException {
        return selectLt(conn, sql).getS(0, 0);
    }

    /**
     * The first cell of the select as an integer, 0 when there is no row or it is no number.
     */
    public static int selectInt(Connection conn, String sql) throws TechException {
        String s = selectScalare(conn, sql).trim();
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(s);
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    /**
     * Runs a statement that returns no rows (UPDATE, DELETE, DDL...).
     */
    public static void execSql(Connection conn, String sql) throws TechException {
        try (Statement st = conn.createStatement()) {
            st.execute(sql);
        } catch (SQLException e) {
            throw techException(e, sql);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Templates with audit columns
    // ---------------------------------------------------------------------------------------------

    /**
     * Runs an INSERT whose #INS_COLS# / #INS_VALS# get the audit columns for the user.
     * Returns the generated key, "" when none. OptiLockException is declared for the callers that
     * handle it; an insert does not throw it.
     */
    public static String insertSql(Connection conn, String sql, LUser user) throws TechException, OptiLockException {
        Map<String, Fragment> t = new LinkedHashMap<>();
        t.put("#INS_COLS#", new Fragment(INS_COLS));
        t.put("#INS_VALS#", new Fragment(INS_VALS, auditInsertValues(user)));
        return runInsert(conn, sql, t);
    }

    /**
     * Runs an UPDATE whose #UPD_FIELDS# gets the modifica columns for the user and whose
     * #OPTILOCK# checks sys_optilock against the value read before. No row updated gives
     * OptiLockException.
     */
    public static void updateSql(Connection conn, String sql, LUser user, String optilock) throws TechException, OptiLockException {
        Map<String, Fragment> t = new LinkedHashMap<>();
        t.put("#UPD_FIELDS#", new Fragment(UPD_FIELDS, auditUpdateValues(user)));
        t.put("#OPTILOCK#", new Fragment(OPTILOCK, optilock));
        runUpdate(conn, sql, t);
    }

    /**
     * Reads one row into the context: #CAMPI# becomes the map's columns and each value goes under
     * its context key. With no row every key gets "".
     */
    public static void selectContext(Connection conn, String sql, LContext ctx, String[][] campi) throws TechException {
        List<String> cols = new ArrayList<>();
        for (String[] c : campi) {
            cols.add(qfld(c[0]));
        }
        String q = sql.replace("#CAMPI#", String.join(", ", cols));
        LTable lt = selectLt(conn, q);
        for (int i = 0; i < campi.length; i++) {
            ctx.putS(campi[i][1], lt.getS(0, i));
        }
    }

    /**
     * Inserts the context's values: #COLONNE# / #VALORI# become the map's columns and their values
     * as parameters, plus the audit columns. A context value that is "" is left out, so the column
     * takes its default. Returns the generated key, "" when none.
     */
    public static String insertContext(Connection conn, String sql, LUser user, LContext ctx, String[][] campi) throws TechException {
        List<String> cols = new ArrayList<>();
        List<String> marks = new ArrayList<>();
        List<Object> vals = new ArrayList<>();
        for (String[] c : campi) {
            String v = ctx.getS(c[1]);
            if (!AUDIT.contains(c[0]) && !v.isEmpty()) {
                cols.add(qfld(c[0]));
                marks.add("?");
                vals.add(v);
            }
        }
        cols.add(INS_COLS);
        marks.add(INS_VALS);
        vals.addAll(auditInsertValues(user));
        Map<String, Fragment> t = new LinkedHashMap<>();
        t.put("#COLONNE#", new Fragment(String.join(", ", cols)));
        t.put("#VALORI#", new Fragment(String.join(", ", marks), vals));
        return runInsert(conn, sql, t);
    }

    /**
     * Updates from the context: #VALORI# becomes "column = ?" for the map's columns (the creazione
     * columns stay as they are) plus the modifica columns; #OPTILOCK# checks sys_optilock against
     * the value the context holds for it. No row updated gives OptiLockException.
     */
    public static void updateContext(Connection conn, String sql, LUser user, LContext ctx, String[][] campi) throws TechException, OptiLockException {
        List<String> sets = new ArrayList<>();
        List<Object> vals = new ArrayList<>();
        String optilock = "";
        for (String[] c : campi) {
            if (F_OPTILOCK.equals(c[0])) {
                optilock = ctx.getS(c[1]);
            }
            if (!AUDIT.contains(c[0])) {
                sets.add(qfld(c[0]) + " = ?");
                vals.add(ctx.getS(c[1]));
            }
        }
        sets.add(UPD_FIELDS);
        vals.addAll(auditUpdateValues(user));
        Map<String, Fragment> t = new LinkedHashMap<>();
        t.put("#VALORI#", new Fragment(String.join(", ", sets), vals));
        t.put("#OPTILOCK#", new Fragment(OPTILOCK, optilock));
        runUpdate(conn, sql, t);
    }

    // ---------------------------------------------------------------------------------------------
    // Quoting and clauses
    // ---------------------------------------------------------------------------------------------

    /**
     * The text escaped for use between single quotes: ' doubled, \ doubled; null gives "".
     */
    public static String quoteString(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * The text as a quoted SQL literal: it's gives 'it''s'.
     */
    public static String qq(String s) {
        return "'" + quoteString(s) + "'";
    }

    /**
     * The number as a quoted SQL literal: 5 gives '5'.
     */
    public static String qq(int i) {
        return "'" + i + "'";
    }

    /**
     * A field name quoted as an identifier: partition gives `partition`.
     */
    public static String qfld(String field) {
        return "`" + field.replace("`", "``") + "`";
    }

    /**
     * "field IN ('a', 'b')"; an empty collection gives a clause that is always false, so the SQL
     * around it stays valid and matches nothing.
     */
    public static String clauseIn(String field, Collection<String> values) {
        List<String> q = new ArrayList<>();
        for (String v : values) {
            q.add(qq(v));
        }
        return in(field, q);
    }

    /**
     * "field IN (1, 2)"; an empty list gives a clause that is always false.
     */
    public static String clauseIn_Int(String field, List<Integer> values) {
        List<String> q = new ArrayList<>();
        for (Integer v : values) {
            q.add(Integer.toString(v));
        }
        return in(field, q);
    }

    /**
     * "field IN (...)" over one column of a table; a table with no rows gives "" (callers add
     * their own fallback).
     */
    public static String clauseIn(String field, LTable lt, int col) {
        if (lt.numRows() == 0) {
            return "";
        }
        return clauseIn(field, lt.getColumnS(col));
    }

    /**
     * A search over several fields: each word of the text must appear (LIKE '%word%') in at least
     * one of the fields. "ab cd" on f1, f2 gives
     * ( (f1 LIKE '%ab%' OR f2 LIKE '%ab%') AND (f1 LIKE '%cd%' OR f2 LIKE '%cd%') ).
     * A text with no words gives a clause that is always true.
     */
    public static String smartLikeFields(String[] fields, String search) {
        List<String> words = new ArrayList<>();
        for (String w : (search == null ? "" : search.trim()).split("\\s+")) {
            if (w.isEmpty()) {
                continue;
            }
            List<String> ors = new ArrayList<>();
            for (String f : fields) {
                ors.add(f + " LIKE '%" + quoteString(w) + "%'");
            }
            words.add("(" + String.join(" OR ", ors) + ")");
        }
        if (words.isEmpty()) {
            return " (1 = 1) ";
        }
        return " ( " + String.join(" AND ", words) + " ) ";
    }

    /**
     * A value for table.field that no row holds yet: the name itself when free, otherwise
     * name + prefix + n + suffix for the first free n from 2 ("Report" then "Report (2)").
     */
    public static String createUniqueNameOnTable(Connection conn, String name, String table, String field,
                                                 String prefix, String suffix) throws TechException {
        String sql = "SELECT COUNT(*) FROM " + qfld(table) + " WHERE " + qfld(field) + " = ?";
        String candidate = name;
        int n = 1;
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            while (true) {
                ps.setString(1, candidate);
                try (ResultSet rs = ps.executeQuery()) {
                    if (!rs.next() || rs.getInt(1) == 0) {
                        return candidate;
                    }
                }
                n++;
                candidate = name + prefix + n + suffix;
            }
        } catch (SQLException e) {
            throw techException(e, sql);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Time
    // ---------------------------------------------------------------------------------------------

    /**
     * The current time as a quoted SQL literal, e.g. '2024-05-01 10:20:30'.
     */
    public static String now() {
        return qq(timeNowPlusOffset(0));
    }

    /**
     * The time some seconds from now (negative: in the past) as "yyyy-MM-dd HH:mm:ss".
     */
    public static String timeNowPlusOffset(int seconds) {
        return LocalDateTime.now().plusSeconds(seconds).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    // ---------------------------------------------------------------------------------------------
    // Inner workings (also used by SqlHelper)
    // ---------------------------------------------------------------------------------------------

    /** The values of INS_VALS: creation and modification now, by the user; never modified. */
    static List<Object> auditInsertValues(LUser user) {
        Timestamp now = nowTs();
        return Arrays.asList(now, user.getNumericUserId(), now, 0, 0);
    }

    /** The values of UPD_FIELDS: modification now, by the user. */
    static List<Object> auditUpdateValues(LUser user) {
        return Arrays.asList(nowTs(), user.getNumericUserId());
    }

    static TechException techException(SQLException e, String sql) {
        return new TechException("SQL error: " + e.getMessage() + " - SQL: " + sql, e);
    }

    /**
     * Runs a statement with parameters; returns the rows updated and, when keys is given, puts
     * the generated key (or "") into keys[0].
     */
    static int run(Connection conn, String sql, List<Object> params, String[] keys) throws TechException {
        try (PreparedStatement ps = keys == null ? conn.prepareStatement(sql)
                : conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            for (int i = 0; i < params.size(); i++) {
                ps.setObject(i + 1, params.get(i));
            }
            int n = ps.executeUpdate();
            if (keys != null) {
                keys[0] = "";
                try (ResultSet rs = ps.getGeneratedKeys()) {
                    if (rs.next()) {
                        keys[0] = rs.getString(1);
                    }
                }
            }
            return n;
        } catch (SQLException e) {
            throw techException(e, sql);
        }
    }

    private static Timestamp nowTs() {
        return Timestamp.valueOf(LocalDateTime.now().withNano(0));
    }

    private static String runInsert(Connection conn, String sql, Map<String, Fragment> t) throws TechException {
        List<Object> params = new ArrayList<>();
        String[] keys = new String[1];
        run(conn, fillTemplate(sql, t, params), params, keys);
        return keys[0];
    }

    private static void runUpdate(Connection conn, String sql, Map<String, Fragment> t) throws TechException, OptiLockException {
        List<Object> params = new ArrayList<>();
        String q = fillTemplate(sql, t, params);
        if (run(conn, q, params, null) == 0) {
            throw new OptiLockException("The record was changed or deleted by someone else since it was read");
        }
    }

    /**
     * Replaces the placeholders in the order they appear in the SQL and collects their parameters
     * in the same order.
     */
    private static String fillTemplate(String sql, Map<String, Fragment> t, List<Object> params) {
        StringBuilder sb = new StringBuilder();
        int pos = 0;
        while (true) {
            int best = -1;
            String bestKey = null;
            for (String k : t.keySet()) {
                int i = sql.indexOf(k, pos);
                if (i >= 0 && (best < 0 || i < best)) {
                    best = i;
                    bestKey = k;
                }
            }
            if (bestKey == null) {
                sb.append(sql.substring(pos));
                return sb.toString();
            }
            Fragment f = t.get(bestKey);
            sb.append(sql, pos, best).append(f.sql);
            params.addAll(f.params);
            pos = best + bestKey.length();
        }
    }

    private static String in(String field, List<String> literals) {
        if (literals.isEmpty()) {
            return " (0 = 1) ";
        }
        return " " + field + " IN (" + String.join(", ", literals) + ") ";
    }

    private static void fill(Connection conn, String sql, LTable lt) throws TechException {
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            ResultSetMetaData md = rs.getMetaData();
            int n = md.getColumnCount();
            if (lt instanceof LTitledTable) {
                for (int c = 0; c < n; c++) {
                    ((LTitledTable) lt).setColumnName(md.getColumnLabel(c + 1), c);
                }
            }
            int r = 0;
            while (rs.next()) {
                for (int c = 0; c < n; c++) {
                    String s = rs.getString(c + 1);
                    lt.putS(r, c, s == null ? "" : s);
                }
                r++;
            }
        } catch (SQLException e) {
            throw techException(e, sql);
        }
    }

    /** A piece of SQL that replaces a placeholder, with its parameters. */
    private static class Fragment {
        final String sql;
        final List<Object> params;

        Fragment(String sql, Object... params) {
            this(sql, Arrays.asList(params));
        }

        Fragment(String sql, List<Object> params) {
            this.sql = sql;
            this.params = params;
        }
    }
}
