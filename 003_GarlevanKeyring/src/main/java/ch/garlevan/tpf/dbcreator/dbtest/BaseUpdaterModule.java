/*
 * Helpers that let an updater module's steps run again without harm. Each looks in
 * information_schema first and records a SKIPPED step when the change is already there. They use
 * conn, which BaseSchemaUpdater.runUpdates sets through setup before it calls doUpdate.
 */
package ch.garlevan.tpf.dbcreator.dbtest;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A schema update: it runs on the database at version getUpdatesOn() and leaves it at
 * getDbVersionAfter().
 */
public abstract class BaseUpdaterModule extends BaseDbMaintModule {

    public abstract int getUpdatesOn();

    public abstract int getDbVersionAfter();

    public abstract String getDbVersionNameAfterUpdate();

    /**
     * Redeclared abstract, so each updater must supply it. runUpdates calls it after doUpdate and
     * records the new version only if no step failed.
     */
    public abstract void checkSanity();

    /** ddl as in ALTER TABLE ADD, e.g. "INT NOT NULL DEFAULT 0 AFTER `x`". */
    protected void addFieldIfMissing(String table, String field, String ddl) {
        if (count("SELECT COUNT(*) FROM information_schema.columns WHERE table_schema = DATABASE()"
                + " AND table_name = ? AND column_name = ?", table, field) > 0) {
            setUpdateDescription("Field " + table + "." + field + " is there", UpdatePerformed.State.SKIPPED);
        } else {
            // The table and field names go in backticks; ddl is appended as given.
            execSQL("Add field " + table + "." + field, "ALTER TABLE `" + table + "` ADD `" + field + "` " + ddl);
        }
    }

    protected void dropIndexIfPresent(String table, String index) {
        if (count("SELECT COUNT(*) FROM information_schema.statistics WHERE table_schema = DATABASE()"
                + " AND table_name = ? AND index_name = ?", table, index) == 0) {
            setUpdateDescription("No index " + table + "." + index, UpdatePerformed.State.SKIPPED);
        } else {
            execSQL("Drop index " + table + "." + index, "ALTER TABLE `" + table + "` DROP INDEX `" + index + "`");
        }
    }

    /**
     * A failed lookup records ERROR and returns 0. addFieldIfMissing then tries the ALTER, and
     * dropIndexIfPresent records a skip, but the module already counts as failed.
     */
    private int count(String sql, String... params) {
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setString(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                // No row counts as 0.
                return rs.next() ? rs.getInt(1) : 0;
            }
        } catch (SQLException e) {
            setUpdateDescription("Lookup failed: " + e.getMessage(), UpdatePerformed.State.ERROR);
            return 0;
        }
    }
}
