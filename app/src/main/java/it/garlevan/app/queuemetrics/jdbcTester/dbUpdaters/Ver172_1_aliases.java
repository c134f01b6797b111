/*
 * Step from 36 to 37 that adds an aliases column to agenti_noti.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 36 to 37. Adds the agent aliases.
 */
public class Ver172_1_aliases extends BasicUpdater {

    public int getUpdatesOn() {
        return 36;
    }

    public int getDbVersionAfter() {
        return 37;
    }

    public String getDbVersionNameAfterUpdate() { return "1.7.2"; }

    public void doUpdate() {
        boHasRun = true;
        // VARCHAR(255) with an empty default, so rows already present get an empty string.
        addFieldIfMissing("agenti_noti", "aliases", "VARCHAR(255) NOT NULL DEFAULT ''");
    }
}
