/*
 * One addFieldIfMissing call adding the INT column client_id to qm_cases.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 89 to 90. Ties a case to its client.
 */
public class Ver230530_newRelationshipField extends BasicUpdater {

    public int getUpdatesOn() {
        return 89;
    }

    public int getDbVersionAfter() {
        return 90;
    }

    public String getDbVersionNameAfterUpdate() { return "230530"; }

    public void doUpdate() {
        boHasRun = true;
        // Existing cases get 0, which no auto-increment id of qm_clients takes with the default
        // start of 1.
        addFieldIfMissing("qm_cases", "client_id", "INT NOT NULL DEFAULT 0");
    }
}
