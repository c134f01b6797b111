/*
 * Schema step that calls addFieldIfMissing instead of recording a SKIPPED description.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 49 to 50. Adds the per-queue URL.
 */
public class Ver1312_queueurl extends BasicUpdater {

    public int getUpdatesOn() {
        return 49;
    }

    public int getDbVersionAfter() {
        return 50;
    }

    public String getDbVersionNameAfterUpdate() { return "1312"; }

    public void doUpdate() {
        boHasRun = true;
        // NOT NULL DEFAULT '' leaves '' in each existing code_possibili row once the column is
        // added.
        addFieldIfMissing("code_possibili", "queue_url", "VARCHAR(255) NOT NULL DEFAULT ''");
    }
}
