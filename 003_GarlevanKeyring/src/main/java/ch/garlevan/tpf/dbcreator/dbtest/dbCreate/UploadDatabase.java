/*
 * Reads the script first, then connects as the app's user. It skips the load when the database
 * already has a table, and otherwise runs the statements in order, stopping after the first that
 * fails.
 */
package ch.garlevan.tpf.dbcreator.dbtest.dbCreate;

import ch.garlevan.tpf.dbcreator.dbtest.BaseDbMaintModule;
import ch.garlevan.tpf.dbcreator.dbtest.UpdatePerformed;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;

/**
 * Loads the app's first schema and data (the classpath resource /db/database.sql, statements
 * ending with ";" at the end of a line) into its database, as the app's user, unless the
 * database has tables already.
 */
public class UploadDatabase extends BaseDbMaintModule {

    public static final String SCRIPT = "/db/database.sql";

    @Override
    public void doUpdate() {
        Connection c = null;
        try (InputStream in = UploadDatabase.class.getResourceAsStream(SCRIPT)) {
            if (in == null) {
                setUpdateDescription("No " + SCRIPT + " on the classpath", UpdatePerformed.State.ERROR);
                return;
            }
            String script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            c = uri.getConnection();
            // Any table at all counts, so after a partial load this module skips instead of
            // loading again.
            if (SQL.selectInt(c, "SELECT COUNT(*) FROM information_schema.tables WHERE table_schema = DATABASE()") > 0) {
                setUpdateDescription("The database has tables already", UpdatePerformed.State.SKIPPED);
                return;
            }
            // Splits at ";" followed by whitespace and a newline. A ";" with more text after it on
            // the same line stays inside its statement.
            for (String stmt : script.split(";\\s*\\n")) {
                // Multiline mode removes every whole line that starts with "--".
                String sql = stmt.replaceAll("(?m)^--.*$", "").trim();
                // dbErrors is set by the first failed statement, so none after it runs.
                if (!sql.isEmpty() && !dbErrors) {
                    // The statement's first line serves as the step's description.
                    execSQL(c, sql.split("\\n")[0], sql);
                }
            }
        } catch (IOException | TechException e) {
            setUpdateDescription(e.getMessage(), UpdatePerformed.State.ERROR);
        } finally {
            SQL.closeConnection(c);
        }
    }
}
