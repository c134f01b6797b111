/*
 * Maps a list's dialer state to the short label stored in the database, and back again.
 */
package ch.garlevan.app.queuemetrics.qap.amo;

import it.garlevan.tpf.common.interfaces.WithPersistentDatabaseValue;

/**
 * The dialer state of the list: open or completed.
 */

public enum ListDialerState implements WithPersistentDatabaseValue {
    OPEN("open"),
    COMPLETED("completed");


    final String databaseLabel;

    ListDialerState(String s) {
        databaseLabel = s;
    }

    /**
     * Only OPEN counts as open; COMPLETED returns false.
     */
    public boolean isOpen() {
        return this == OPEN;
    }

    @Override
    public String toDatabaseValue() {
        return databaseLabel;
    }

    /**
     * Hands the shared lookup null as the fallback for a label that matches no constant.
     */
    public static ListDialerState buildFromDb( String s) {
        return WithPersistentDatabaseValue.fromDatabaseValue(s, ListDialerState.values(), null);
    }
}
