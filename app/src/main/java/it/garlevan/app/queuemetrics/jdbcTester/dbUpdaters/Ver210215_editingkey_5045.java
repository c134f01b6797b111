package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 85 to 86. Adds the key needed to edit a report.
 */
public class Ver210215_editingkey_5045 extends BasicUpdater {

    public int getUpdatesOn() {
        return 85;
    }

    public int getDbVersionAfter() {
        return 86;
    }

    public String getDbVersionNameAfterUpdate() { return "210215"; }

    public void doUpdate() {
        boHasRun = true;
        addFieldIfMissing("qm_reports", "editing_key", "VARCHAR(100) NOT NULL DEFAULT ''");
    }
}
