/*
 * Adds two INT flags, protected_from_update and protected_from_delete, to both agenti_noti and
 * code_possibili, one addFieldIfMissing call per column.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 77 to 78. Adds the synchronizer's protections of agents and queues.
 */
public class Ver191004_syncprotections extends BasicUpdater {

    public int getUpdatesOn() {
        return 77;
    }

    public int getDbVersionAfter() {
        return 78;
    }

    public String getDbVersionNameAfterUpdate() { return "191004"; }

    public void doUpdate() {
        boHasRun = true;
        // Four separate calls, each defaulting to 0, so every existing row of both tables gets 0
        // in both flags.
        addFieldIfMissing("agenti_noti", "protected_from_update", "INT NOT NULL DEFAULT 0");
        addFieldIfMissing("agenti_noti", "protected_from_delete", "INT NOT NULL DEFAULT 0");
        addFieldIfMissing("code_possibili", "protected_from_update", "INT NOT NULL DEFAULT 0");
        addFieldIfMissing("code_possibili", "protected_from_delete", "INT NOT NULL DEFAULT 0");
    }
}
