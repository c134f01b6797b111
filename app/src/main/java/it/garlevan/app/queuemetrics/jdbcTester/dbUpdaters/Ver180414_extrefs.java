/*
 * No-op step in the chain; doUpdate sets boHasRun and records Nothing to do with the SKIPPED
 * status.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 76 to 77. Nothing to change.
 */
public class Ver180414_extrefs extends BasicUpdater {

    public int getUpdatesOn() {
        return 76;
    }

    /**
     * 77 is the start of Ver191004_syncprotections.
     */
    public int getDbVersionAfter() {
        return 77;
    }

    public String getDbVersionNameAfterUpdate() { return "180414"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
