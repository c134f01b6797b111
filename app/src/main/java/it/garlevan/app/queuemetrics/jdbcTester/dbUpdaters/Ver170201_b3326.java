/*
 * No-op step: boHasRun is set and a SKIPPED description recorded, with no schema helper called.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 67 to 68. Nothing to change.
 */
public class Ver170201_b3326 extends BasicUpdater {

    public int getUpdatesOn() {
        return 67;
    }

    /**
     * 68 is the start of Ver170429_wallboards, which creates rt3_wallboards.
     */
    public int getDbVersionAfter() {
        return 68;
    }

    public String getDbVersionNameAfterUpdate() { return "170201"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
