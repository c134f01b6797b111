package it.garlevan.tpf.transaction.db.json.translators;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Translates through two selects, each with the value in place of #VAL# (passed as a JDBC
 * parameter): one from the database value to the JSON value, one back. With emptyAllowed, 0 or
 * "" stands for "none" and translates to "" (and "" back to 0) without a lookup.
 */
public class JsonSqlTranslator extends AnyJsonTranslator {

    private static final String VAL = "#VAL#";

    private final String sqlToJson;
    private final String sqlFromJson;
    private final boolean emptyAllowed;

    public JsonSqlTranslator(String sqlToJson, String sqlFromJson, boolean emptyAllowed) {
        this.sqlToJson = sqlToJson;
        this.sqlFromJson = sqlFromJson;
        this.emptyAllowed = emptyAllowed;
    }

    /**
     * An id column of a table shown as its name column.
     */
    public static JsonSqlTranslator buildSimple(String table, String idField, String nameField, boolean emptyAllowed) {
        return new JsonSqlTranslator(
                "SELECT " + SQL.qfld(nameField) + " FROM " + SQL.qfld(table) + " WHERE " + SQL.qfld(idField) + " = " + VAL,
                "SELECT " + SQL.qfld(idField) + " FROM " + SQL.qfld(table) + " WHERE " + SQL.qfld(nameField) + " = " + VAL,
                emptyAllowed);
    }

    /**
     * The name of the id; the id itself when no row has it.
     */
    @Override
    public String toJson(Connection conn, LDecoder dec, String dbValue) throws TechException {
        String v = dbValue == null ? "" : dbValue.trim();
        if (emptyAllowed && (v.isEmpty() || v.equals("0"))) {
            return "";
        }
        String r = lookup(conn, sqlToJson, v);
        return r == null ? v : r;
    }

    @Override
    public String fromJson(Connection conn, LDecoder dec, String jsonValue) throws TechException, UserException {
        String v = jsonValue == null ? "" : jsonValue.trim();
        if (emptyAllowed && v.isEmpty()) {
            return "0";
        }
        String r = lookup(conn, sqlFromJson, v);
        if (r == null) {
            throw new UserException("Unknown value: '" + v + "'");
        }
        return r;
    }

    private static String lookup(Connection conn, String sql, String value) throws TechException {
        String q = sql.replace(VAL, "?");
        try (PreparedStatement ps = conn.prepareStatement(q)) {
            ps.setString(1, value);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        } catch (SQLException e) {
            throw new TechException("SQL error: " + e.getMessage() + " - SQL: " + q, e);
        }
    }
}
