/*
 * No DDL in this step; doUpdate sets boHasRun and reports "Nothing to do" as SKIPPED, like its
 * neighbours.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 47 to 48. Nothing to change.
 */
public class Ver130806_IMM22_1 extends BasicUpdater {

    /**
     * Matches Ver130503, whose version after is 47.
     */
    public int getUpdatesOn() {
        return 47;
    }

    public int getDbVersionAfter() {
        return 48;
    }

    public String getDbVersionNameAfterUpdate() { return "130806"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
