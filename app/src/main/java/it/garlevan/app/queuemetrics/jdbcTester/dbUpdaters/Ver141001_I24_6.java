/*
 * Step without DDL: doUpdate only flags itself run and records the SKIPPED status.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 60 to 61. Nothing to change.
 */
public class Ver141001_I24_6 extends BasicUpdater {

    public int getUpdatesOn() {
        return 60;
    }

    /**
     * Ver150204_1 takes the schema on from 61.
     */
    public int getDbVersionAfter() {
        return 61;
    }

    /**
     * Highest-numbered of the seven steps named 141001.
     */
    public String getDbVersionNameAfterUpdate() { return "141001"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
