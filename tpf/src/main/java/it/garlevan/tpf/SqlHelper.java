package it.garlevan.tpf;

import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the statement that saves one row: an INSERT when the key is empty or 0 (the key column is
 * then left to the database), otherwise an UPDATE of the row with that key.
 * <pre>
 * int id = new SqlHelper().setTable("t").addKey("id", 0).addField("name", "x").withSysFields(u).commit(conn);
 * </pre>
 */
public class SqlHelper {

    private String table = "";
    private String keyName = "";
    private String keyValue = "";
    private final Map<String, Object> fields = new LinkedHashMap<>();
    private LUser sysUser = null;

    public SqlHelper setTable(String table) {
        this.table = table;
        return this;
    }

    public SqlHelper addKey(String name, String value) {
        this.keyName = name;
        this.keyValue = value == null ? "" : value.trim();
        return this;
    }

    public SqlHelper addKey(String name, int value) {
        return addKey(name, Integer.toString(value));
    }

    public SqlHelper addField(String name, String value) {
        fields.put(name, value);
        return this;
    }

    public SqlHelper addField(String name, int value) {
        fields.put(name, value);
        return this;
    }

    /**
     * Also writes the audit columns for the user: all of them on insert, the modifica ones (and
     * sys_optilock + 1) on update.
     */
    public SqlHelper withSysFields(LUser user) {
        this.sysUser = user;
        return this;
    }

    private boolean isInsert() {
        return keyValue.isEmpty() || keyValue.equals("0");
    }

    /**
     * The statement as one SQL string, values quoted as literals (for SQL.execSql).
     */
    public String getCorrectQuery() {
        List<String> vals = new ArrayList<>();
        for (Object v : fields.values()) {
            vals.add(v instanceof Integer ? v.toString() : SQL.qq((String) v));
        }
        if (sysUser != null) {
            String now = SQL.now();
            String uid = Integer.toString(sysUser.getNumericUserId());
            if (isInsert()) {
                vals.add(now);
                vals.add(uid);
                vals.add(now);
                vals.add("0");
                vals.add("0");
            } else {
                vals.add(now);
                vals.add(uid);
            }
        }
        return build(vals, SQL.qq(keyValue));
    }

    /**
     * Runs the statement with JDBC parameters and returns the row's id: the generated key after
     * an insert, the key after an update.
     */
    public int commit(Connection conn) throws TechException {
        List<Object> params = new ArrayList<>(fields.values());
        List<String> marks = new ArrayList<>();
        for (int i = 0; i < params.size(); i++) {
            marks.add("?");
        }
        if (sysUser != null) {
            List<Object> audit = isInsert() ? SQL.auditInsertValues(sysUser) : SQL.auditUpdateValues(sysUser);
            for (Object a : audit) {
                marks.add("?");
            }
            params.addAll(audit);
        }
        if (!isInsert()) {
            params.add(keyValue);
        }
        String sql = build(marks, "?");
        if (isInsert()) {
            String[] keys = new String[1];
            SQL.run(conn, sql, params, keys);
            return toInt(keys[0]);
        }
        SQL.run(conn, sql, params, null);
        return toInt(keyValue);
    }

    /**
     * The INSERT or UPDATE with the given value expressions, one per field and then one per
     * audit value; keyExpr is the key's value in the UPDATE's WHERE.
     */
    private String build(List<String> vals, String keyExpr) {
        List<String> cols = new ArrayList<>();
        for (String f : fields.keySet()) {
            cols.add(SQL.qfld(f));
        }
        if (isInsert()) {
            if (sysUser != null) {
                cols.add(SQL.F_DT_CREAZIONE);
                cols.add(SQL.F_USER_CREAZIONE);
                cols.add(SQL.F_DT_MODIFICA);
                cols.add(SQL.F_USER_MODIFICA);
                cols.add(SQL.F_OPTILOCK);
            }
            return "INSERT INTO " + SQL.qfld(table) + " (" + String.join(", ", cols) + ") VALUES ("
                    + String.join(", ", vals) + ")";
        }
        if (sysUser != null) {
            cols.add(SQL.F_DT_MODIFICA);
            cols.add(SQL.F_USER_MODIFICA);
        }
        List<String> sets = new ArrayList<>();
        for (int i = 0; i < cols.size(); i++) {
            sets.add(cols.get(i) + " = " + vals.get(i));
        }
        if (sysUser != null) {
            sets.add(SQL.F_OPTILOCK + " = " + SQL.F_OPTILOCK + " + 1");
        }
        return "UPDATE " + SQL.qfld(table) + " SET " + String.join(", ", sets)
                + " WHERE " + SQL.qfld(keyName) + " = " + keyExpr;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
