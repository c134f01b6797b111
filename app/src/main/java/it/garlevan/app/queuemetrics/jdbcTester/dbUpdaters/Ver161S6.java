/*
 * Skipped step in the chain: doUpdate flags boHasRun and describes itself as Nothing to do.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 26 to 27. Nothing to change.
 */
public class Ver161S6 extends BasicUpdater {

    public int getUpdatesOn() {
        return 26;
    }

    /**
     * 27 matches getUpdatesOn of Ver161S7, the next step.
     */
    public int getDbVersionAfter() {
        return 27;
    }

    public String getDbVersionNameAfterUpdate() { return "1.6.1"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
