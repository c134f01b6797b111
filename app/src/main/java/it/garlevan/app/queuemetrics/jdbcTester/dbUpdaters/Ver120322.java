/*
 * No-op step of the updater chain: doUpdate alters no table and just marks itself run with a
 * SKIPPED description.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 40 to 41. Nothing to change.
 */
public class Ver120322 extends BasicUpdater {

    public int getUpdatesOn() {
        return 40;
    }

    /**
     * Ver120901 picks up the chain at 41.
     */
    public int getDbVersionAfter() {
        return 41;
    }

    public String getDbVersionNameAfterUpdate() { return "120322"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
