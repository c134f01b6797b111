/*
 * Empty schema step: no DDL runs, and doUpdate only sets boHasRun and a SKIPPED description.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 45 to 46. Nothing to change.
 */
public class Ver130502 extends BasicUpdater {

    /**
     * Ver130501 finishes at 45, the starting point here.
     */
    public int getUpdatesOn() {
        return 45;
    }

    public int getDbVersionAfter() {
        return 46;
    }

    public String getDbVersionNameAfterUpdate() { return "130502"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
