package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 97 to 98. Adds the dialer state of the AMO campaigns and the attempts of the
 * numbers.
 */
public class Ver240229_amo_6554c extends BasicUpdater {

    public int getUpdatesOn() {
        return 97;
    }

    public int getDbVersionAfter() {
        return 98;
    }

    public String getDbVersionNameAfterUpdate() { return "240229"; }

    public void doUpdate() {
        boHasRun = true;
        addFieldIfMissing("code_possibili", "amo_dlr_state", "VARCHAR(20) NOT NULL DEFAULT ''");
        addFieldIfMissing("amo_numbers", "current_uid", "VARCHAR(100) NOT NULL DEFAULT ''");
        addFieldIfMissing("amo_numbers", "previous_retries", "TEXT NOT NULL DEFAULT ''");
    }
}
