/*
 * One execSQL call turns rt3_wallboards.as_json from TEXT into MEDIUMTEXT.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 83 to 84. Widens the wallboard definition.
 */
public class Ver201119_larger_wallboards_4956 extends BasicUpdater {

    public int getUpdatesOn() {
        return 83;
    }

    public int getDbVersionAfter() {
        return 84;
    }

    public String getDbVersionNameAfterUpdate() { return "201119"; }

    public void doUpdate() {
        boHasRun = true;
        // MODIFY restates the full definition, NOT NULL and the empty default included; MEDIUMTEXT
        // holds up to 16 MB against the 64 KB of TEXT.
        execSQL("Widen rt3_wallboards.as_json", "ALTER TABLE `rt3_wallboards` MODIFY `as_json` MEDIUMTEXT NOT NULL DEFAULT ''");
    }
}
