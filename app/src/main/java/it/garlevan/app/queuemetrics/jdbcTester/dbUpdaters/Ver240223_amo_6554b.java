/*
 * Update step from 96 to 97, named 240223: it adds seven dlr_ columns to amo_lists, so it depends
 * on the table created by the step that ends at 96.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 96 to 97. Adds the dialer state of the AMO lists.
 */
public class Ver240223_amo_6554b extends BasicUpdater {

    public int getUpdatesOn() {
        return 96;
    }

    public int getDbVersionAfter() {
        return 97;
    }

    public String getDbVersionNameAfterUpdate() { return "240223"; }

    public void doUpdate() {
        boHasRun = true;
        // Every new column is NOT NULL with a default, so lists already stored take '', 0 or the
        // zero datetime.
        addFieldIfMissing("amo_lists", "dlr_state", "VARCHAR(20) NOT NULL DEFAULT ''");
        addFieldIfMissing("amo_lists", "dlr_can_reserve", "INT NOT NULL DEFAULT 0");
        addFieldIfMissing("amo_lists", "dlr_numbers_added", "INT NOT NULL DEFAULT 0");
        addFieldIfMissing("amo_lists", "dlr_numbers_completed", "INT NOT NULL DEFAULT 0");
        addFieldIfMissing("amo_lists", "dlr_numbers_pulled", "INT NOT NULL DEFAULT 0");
        addFieldIfMissing("amo_lists", "dlr_last_pull", "DATETIME NOT NULL DEFAULT '0000-00-00 00:00:00'");
        addFieldIfMissing("amo_lists", "dlr_last_pull_user", "INT NOT NULL DEFAULT 0");
    }
}
