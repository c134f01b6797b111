/*
 * Empty update: the only effects of doUpdate are boHasRun set and a SKIPPED description.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 24 to 25. Nothing to change.
 */
public class Ver161S4 extends BasicUpdater {

    public int getUpdatesOn() {
        return 24;
    }

    /**
     * 25 lines up with Ver161S5, which starts from 25.
     */
    public int getDbVersionAfter() {
        return 25;
    }

    public String getDbVersionNameAfterUpdate() { return "1.6.1"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
