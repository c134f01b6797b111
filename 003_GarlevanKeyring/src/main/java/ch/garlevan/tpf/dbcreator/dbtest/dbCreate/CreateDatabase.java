package ch.garlevan.tpf.dbcreator.dbtest.dbCreate;

import ch.garlevan.tpf.dbcreator.dbtest.BaseDbMaintModule;
import ch.garlevan.tpf.dbcreator.dbtest.UpdatePerformed;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;

/**
 * Creates the app's database, as the master user, unless it is there.
 */
public class CreateDatabase extends BaseDbMaintModule {

    @Override
    public void doUpdate() {
        if (uri.database.isEmpty()) {
            setUpdateDescription("No database named in the JDBC URI", UpdatePerformed.State.ERROR);
            return;
        }
        Connection c = null;
        try {
            c = uri.getServerConnection(masterUser, masterPassword);
            // a name of word characters only (JdbcUri), so it can stand quoted in the DDL
            execSQL(c, "Create database " + uri.database,
                    "CREATE DATABASE IF NOT EXISTS `" + uri.database + "` CHARACTER SET utf8mb4");
        } catch (TechException e) {
            setUpdateDescription(e.getMessage(), UpdatePerformed.State.ERROR);
        } finally {
            SQL.closeConnection(c);
        }
    }
}
