/*
 * No-op step: doUpdate changes no table and only reports a SKIPPED description after flagging
 * itself run.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 3 to 4. Nothing to change.
 */
public class Ver143b4 extends BasicUpdater {

    /**
     * Ver140b2 leaves the schema at 3.
     */
    public int getUpdatesOn() {
        return 3;
    }

    public int getDbVersionAfter() {
        return 4;
    }

    public String getDbVersionNameAfterUpdate() { return "1.4.3"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
