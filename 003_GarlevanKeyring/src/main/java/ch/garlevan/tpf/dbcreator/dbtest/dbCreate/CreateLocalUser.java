package ch.garlevan.tpf.dbcreator.dbtest.dbCreate;

import ch.garlevan.tpf.dbcreator.dbtest.BaseDbMaintModule;
import ch.garlevan.tpf.dbcreator.dbtest.UpdatePerformed;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;

/**
 * Creates the app's database user of the JDBC URI, as the master user, with every right on the
 * app's database; nothing to do when the app uses the master user itself.
 */
public class CreateLocalUser extends BaseDbMaintModule {

    @Override
    public void doUpdate() {
        if (uri.user.equals(masterUser)) {
            setUpdateDescription("The app's user is the master user", UpdatePerformed.State.SKIPPED);
            return;
        }
        String host = uri.server.equals("localhost") || uri.server.equals("127.0.0.1") ? "localhost" : "%";
        Connection c = null;
        try {
            c = uri.getServerConnection(masterUser, masterPassword);
            execSQL(c, "Create user " + uri.user, "CREATE USER IF NOT EXISTS ?@? IDENTIFIED BY ?",
                    uri.user, host, uri.password);
            execSQL(c, "Grant " + uri.database + " to " + uri.user,
                    "GRANT ALL ON `" + uri.database + "`.* TO ?@?", uri.user, host);
        } catch (TechException e) {
            setUpdateDescription(e.getMessage(), UpdatePerformed.State.ERROR);
        } finally {
            SQL.closeConnection(c);
        }
    }
}
