/*
 * Pairs each list state, open or paused, with the label written to the database; no method here
 * turns a stored label back into a constant.
 */
package ch.garlevan.app.queuemetrics.qap.amo;

import it.garlevan.tpf.common.interfaces.WithPersistentDatabaseValue;

/**
 * The state of the list: open or paused.
 */

public enum ListState implements WithPersistentDatabaseValue {
    OPEN("open"),
    PAUSED("paused");


    final String databaseLabel;

    ListState(String s) {
        databaseLabel = s;
    }

    @Override
    public String toDatabaseValue() {
        return databaseLabel;
    }
}
