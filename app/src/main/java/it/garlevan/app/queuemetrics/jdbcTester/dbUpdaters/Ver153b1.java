/*
 * Empty step: doUpdate records "Nothing to do" under SKIPPED after setting boHasRun.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 9 to 10. Nothing to change.
 */
public class Ver153b1 extends BasicUpdater {

    /**
     * Ver152 leaves the schema at 9.
     */
    public int getUpdatesOn() {
        return 9;
    }

    /**
     * Ver160 starts at 10.
     */
    public int getDbVersionAfter() {
        return 10;
    }

    public String getDbVersionNameAfterUpdate() { return "1.5.3"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
