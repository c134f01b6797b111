package ch.garlevan.tpf.dbcreator.dbtest;

import ch.garlevan.tpf.dbcreator.JdbcUri;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A module of a BaseSchemaUpdater suite. It gets the app's database (uri), the server's master
 * user given by whoever runs the suite, and, for updater modules, a connection to the database.
 * Each step it takes is recorded; a failed step sets dbErrors and stops the suite after it.
 */
public abstract class BaseDbMaintModule {

    protected boolean boHasRun = false;
    protected boolean dbErrors = false;
    protected JdbcUri uri = null;
    protected String masterUser = "";
    protected String masterPassword = "";
    protected Connection conn = null;
    protected final List<UpdatePerformed> steps = new ArrayList<UpdatePerformed>();

    public abstract void doUpdate();

    public void checkSanity() {
    }

    public boolean isUpdateOk() {
        return !dbErrors;
    }

    void setup(JdbcUri uri, String masterUser, String masterPassword, Connection conn) {
        this.uri = uri;
        this.masterUser = masterUser;
        this.masterPassword = masterPassword;
        this.conn = conn;
    }

    protected void setUpdateDescription(String description, UpdatePerformed.State state) {
        steps.add(UpdatePerformed.build(description, state));
        if (state == UpdatePerformed.State.ERROR) {
            dbErrors = true;
        }
    }

    /** Runs a statement on conn; the values go in as parameters. */
    protected void execSQL(String description, String sql, Object... params) {
        execSQL(conn, description, sql, params);
    }

    protected void execSQL(Connection c, String description, String sql, Object... params) {
        try (PreparedStatement ps = c.prepareStatement(sql.trim().replaceAll(";$", ""))) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            ps.execute();
            setUpdateDescription(description, UpdatePerformed.State.OK);
        } catch (SQLException e) {
            setUpdateDescription(description + ": " + e.getMessage(), UpdatePerformed.State.ERROR);
        }
    }
}
