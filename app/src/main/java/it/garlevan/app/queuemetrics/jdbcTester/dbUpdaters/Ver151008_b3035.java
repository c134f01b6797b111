/*
 * doUpdate runs no DDL and only marks the step run with a SKIPPED description.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 65 to 66. Nothing to change.
 */
public class Ver151008_b3035 extends BasicUpdater {

    /**
     * Ver151001_known_numbers ends at 65.
     */
    public int getUpdatesOn() {
        return 65;
    }

    /**
     * Ver160823_b3142 starts at 66.
     */
    public int getDbVersionAfter() {
        return 66;
    }

    public String getDbVersionNameAfterUpdate() { return "151008"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
