/*
 * Creates qm_reports through addTableIfMissing; of the steps named 1.6.0, it is the only one that
 * issues DDL.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 16 to 17. Creates qm_reports, the stored reports, pages and screens.
 */
public class Ver160S7_tab_qm_reports extends BasicUpdater {

    /**
     * Ver160S6 ends at 16.
     */
    public int getUpdatesOn() {
        return 16;
    }

    public int getDbVersionAfter() {
        return 17;
    }

    public String getDbVersionNameAfterUpdate() { return "1.6.0"; }

    public void doUpdate() {
        boHasRun = true;
        // Each column written out here is NOT NULL with a default, or AUTO_INCREMENT for item_id:
        // strings default to '', and parent, sort_order and visible_in_all to 0. by_parent indexes
        // parent, and SYS_FIELDS must stay followed by a comma so PRIMARY KEY parses as its own
        // clause.
        addTableIfMissing("qm_reports", "CREATE TABLE `qm_reports` ("
                + " `item_id` INT NOT NULL AUTO_INCREMENT,"
                + " `parent` INT NOT NULL DEFAULT 0,"
                + " `item_type` VARCHAR(10) NOT NULL DEFAULT '',"
                + " `visibility_key` VARCHAR(100) NOT NULL DEFAULT '',"
                + " `name_short` VARCHAR(100) NOT NULL DEFAULT '',"
                + " `title` VARCHAR(255) NOT NULL DEFAULT '',"
                + " `subtitle` VARCHAR(255) NOT NULL DEFAULT '',"
                + " `dataobject` VARCHAR(255) NOT NULL DEFAULT '',"
                + " `parameters` MEDIUMTEXT NOT NULL DEFAULT '',"
                + " `sort_order` INT NOT NULL DEFAULT 0,"
                + " `visible_in_all` INT NOT NULL DEFAULT 0,"
                + SYS_FIELDS + ","
                + " PRIMARY KEY (`item_id`),"
                + " KEY `by_parent` (`parent`)"
                + ")" + TABLE_OPTIONS);
    }
}
