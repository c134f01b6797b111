/*
 * doUpdate performs no DDL; it flags the step as run and files "Nothing to do" under SKIPPED.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 14 to 15. Nothing to change.
 */
public class Ver160S5 extends BasicUpdater {

    /**
     * Ver160S4 ends at 14.
     */
    public int getUpdatesOn() {
        return 14;
    }

    /**
     * Ver160S6 starts at 15.
     */
    public int getDbVersionAfter() {
        return 15;
    }

    public String getDbVersionNameAfterUpdate() { return "1.6.0"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
