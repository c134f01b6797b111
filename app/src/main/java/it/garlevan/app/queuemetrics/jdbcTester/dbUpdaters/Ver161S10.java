/*
 * No-op step: sets boHasRun, then files the description Nothing to do as SKIPPED.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 30 to 31. Nothing to change.
 */
public class Ver161S10 extends BasicUpdater {

    public int getUpdatesOn() {
        return 30;
    }

    public int getDbVersionAfter() {
        // 31 is the version Ver161S11 starts from, so the two steps chain.
        return 31;
    }

    public String getDbVersionNameAfterUpdate() { return "1.6.1"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
