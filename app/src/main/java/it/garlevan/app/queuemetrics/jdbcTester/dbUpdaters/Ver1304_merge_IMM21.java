/*
 * Step with nothing to alter: doUpdate flags the updater as run and files a SKIPPED description.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 43 to 44. Nothing to change.
 */
public class Ver1304_merge_IMM21 extends BasicUpdater {

    /**
     * Ver130301 ends at 43, the version this step starts from.
     */
    public int getUpdatesOn() {
        return 43;
    }

    public int getDbVersionAfter() {
        return 44;
    }

    public String getDbVersionNameAfterUpdate() { return "1304"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
