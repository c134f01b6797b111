/*
 * Adds the as_json column to rt3_wallboards through addFieldIfMissing.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 69 to 70. Adds the wallboard definition.
 */
public class Ver170613_wallboard_data extends BasicUpdater {

    public int getUpdatesOn() {
        return 69;
    }

    public int getDbVersionAfter() {
        return 70;
    }

    public String getDbVersionNameAfterUpdate() { return "170613"; }

    public void doUpdate() {
        boHasRun = true;
        // Relies on rt3_wallboards from the 68 to 69 step; Ver201119_larger_wallboards_4956 later
        // turns this TEXT into MEDIUMTEXT.
        addFieldIfMissing("rt3_wallboards", "as_json", "TEXT NOT NULL DEFAULT ''");
    }
}
