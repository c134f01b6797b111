package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 99 to 100. Adds the retry stepping of the AMO campaigns (fix, lin, exp).
 */
public class Ver240411_amo_stepping_6627 extends BasicUpdater {

    public int getUpdatesOn() {
        return 99;
    }

    public int getDbVersionAfter() {
        return 100;
    }

    public String getDbVersionNameAfterUpdate() { return "240411"; }

    public void doUpdate() {
        boHasRun = true;
        addFieldIfMissing("code_possibili", "amo_stepping", "VARCHAR(10) NOT NULL DEFAULT 'fix'");
    }
}
