/*
 * Update step for schema version 94 that touches no table: it sets boHasRun and files its
 * description as SKIPPED, leaving the database at version 95, named 230811.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 94 to 95. Nothing to change.
 */
public class Ver230811_dimensioni_campo_5933 extends BasicUpdater {

    public int getUpdatesOn() {
        return 94;
    }

    public int getDbVersionAfter() {
        return 95;
    }

    public String getDbVersionNameAfterUpdate() { return "230811"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
