package it.garlevan.app.queuemetrics.jdbcTester;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The database side of the updater chain: one connection, the schema version and the lookups the
 * updaters make before changing a table.
 *
 * The version lives in the table dbversion, one row per version reached (version_id, dt_update);
 * the current version is the highest version_id. A database without that table is at version 0.
 */
public class DbTools {

    public static final String VERSION_TABLE = "dbversion";

    private static final Logger logger = LoggerFactory.getLogger(DbTools.class);

    Connection conn = null;

    /**
     * Opens a connection to the JDBC URI (credentials in the URI). A connection opened by an
     * earlier call is closed first.
     */
    public void connect(String stJdbcUri) throws TechException {
        SQL.closeConnection(conn);
        conn = null;
        if (stJdbcUri == null || stJdbcUri.trim().isEmpty()) {
            throw new TechException("No JDBC URI set");
        }
        conn = SQL.openConnection("", stJdbcUri);
    }

    /**
     * The schema version stored in the database: 0 when there is no version table or no row.
     */
    public int getDBVersion() throws TechException {
        if (!tableExists(VERSION_TABLE)) {
            return 0;
        }
        return SQL.selectInt(conn, "SELECT MAX(version_id) FROM " + VERSION_TABLE);
    }

    /**
     * Records that the schema has reached the version; the version table is created on first use.
     */
    public void setDBVersion(int version) throws TechException {
        execSQL("CREATE TABLE IF NOT EXISTS " + VERSION_TABLE + " ("
                + " version_id INT NOT NULL,"
                + " dt_update DATETIME NOT NULL,"
                + " PRIMARY KEY (version_id)"
                + ") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4");
        execSQL("INSERT INTO " + VERSION_TABLE + " (version_id, dt_update) VALUES (?, NOW())"
                + " ON DUPLICATE KEY UPDATE dt_update = NOW()", version);
    }

    /**
     * Whether the table is in the connected database. A failed lookup is logged and counts as
     * missing.
     */
    public boolean tableExists(String table) {
        return exists("SELECT COUNT(*) FROM information_schema.tables"
                + " WHERE table_schema = DATABASE() AND table_name = ?", table);
    }

    /**
     * Whether the table has the column. A failed lookup is logged and counts as missing.
     */
    public boolean fieldExists(String table, String field) {
        return exists("SELECT COUNT(*) FROM information_schema.columns"
                + " WHERE table_schema = DATABASE() AND table_name = ? AND column_name = ?", table, field);
    }

    /**
     * Whether the table has an index of that name. A failed lookup is logged and counts as
     * missing.
     */
    public boolean indexExists(String table, String index) {
        return exists("SELECT COUNT(*) FROM information_schema.statistics"
                + " WHERE table_schema = DATABASE() AND table_name = ? AND index_name = ?", table, index);
    }

    /**
     * Runs one statement; the values go in as JDBC parameters, one for each "?".
     * Returns the number of rows changed (0 for DDL and maintenance statements).
     */
    public int execSQL(String sql, Object... params) throws TechException {
        if (conn == null) {
            throw new TechException("Not connected");
        }
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            if (ps.execute()) {
                return 0;
            }
            return Math.max(ps.getUpdateCount(), 0);
        } catch (SQLException e) {
            throw new TechException(e.getMessage() + " - SQL: " + sql, e);
        }
    }

    private boolean exists(String sql, Object... params) {
        if (conn == null) {
            return false;
        }
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() && rs.getInt(1) > 0;
            }
        } catch (SQLException e) {
            logger.error("Lookup failed: {}", sql, e);
            return false;
        }
    }
}
