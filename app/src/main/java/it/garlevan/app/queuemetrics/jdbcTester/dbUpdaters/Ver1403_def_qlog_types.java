/*
 * No-op step: doUpdate alters nothing and records a SKIPPED "Nothing to do" outcome.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 51 to 52. Nothing to change.
 */
public class Ver1403_def_qlog_types extends BasicUpdater {

    public int getUpdatesOn() {
        return 51;
    }

    public int getDbVersionAfter() {
        return 52;
    }

    /**
     * Shares the name 1403 with Ver1403_def_agserver; only the numbers 51 and 52 tell them apart.
     */
    public String getDbVersionNameAfterUpdate() { return "1403"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
