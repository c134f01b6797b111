package ch.garlevan.app.queuemetrics.qap.amo;

import it.garlevan.tpf.common.interfaces.WithPersistentDatabaseValue;

/**
 * The state of a number in a list
 */
public enum NumberState implements WithPersistentDatabaseValue {
    TODO("todo"),
    RESERVED("reserved"),
    DIALED("dialed"),
    PLACED("placed"),
    FINISHED_OK("ok"),
    FINISHED_KO("ko"),
    BLACKLISTED("blklist");

    final String databaseLabel;

    NumberState(String s) {
        databaseLabel = s;
    }

    public boolean isNew() {
        return this == TODO;
    }

    public boolean isTerminal() {
        return this == FINISHED_KO || this == FINISHED_OK || this == BLACKLISTED;
    }

    @Override
    public String toDatabaseValue() {
        return databaseLabel;
    }

    /**
     * Hands the shared lookup null as the fallback for a label that matches no state.
     */
    public static NumberState buildFromDb(String s) {
        return WithPersistentDatabaseValue.fromDatabaseValue(s, NumberState.values(), null);
    }
}
