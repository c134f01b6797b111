/*
 * Proves that the master user and password can log on to the database server by opening a
 * connection and closing it at once. The module records one step, OK or the connection's error; an
 * error stops the suite before the modules after it.
 */
package ch.garlevan.tpf.dbcreator.dbtest.dbCreate;

import ch.garlevan.tpf.dbcreator.dbtest.BaseDbMaintModule;
import ch.garlevan.tpf.dbcreator.dbtest.UpdatePerformed;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * The master user and password given can log on to the database server.
 */
public class TestMasterPassword extends BaseDbMaintModule {

    @Override
    public void doUpdate() {
        try {
            SQL.closeConnection(uri.getServerConnection(masterUser, masterPassword));
            setUpdateDescription("Master user " + masterUser + " logged on to " + uri.server, UpdatePerformed.State.OK);
        } catch (TechException e) {
            setUpdateDescription(e.getMessage(), UpdatePerformed.State.ERROR);
        }
    }
}
