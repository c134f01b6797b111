/*
 * Adds sk_sort_weight to skills as a single INT column via addFieldIfMissing.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 72 to 73. Adds the sort weight of the skills.
 */
public class Ver171204_skillweight extends BasicUpdater {

    public int getUpdatesOn() {
        return 72;
    }

    public int getDbVersionAfter() {
        return 73;
    }

    public String getDbVersionNameAfterUpdate() { return "171204"; }

    public void doUpdate() {
        boHasRun = true;
        // Every existing skill gets 0, so they all tie on this column until weights are set.
        addFieldIfMissing("skills", "sk_sort_weight", "INT NOT NULL DEFAULT 0");
    }
}
