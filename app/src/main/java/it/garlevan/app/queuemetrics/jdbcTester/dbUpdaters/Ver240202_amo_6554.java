/*
 * Update step from version 95 to 96, named 240202: it creates the two AMO tables and adds
 * amo_enabled, defaulting to 0, to code_possibili, each through a base-class helper keyed by the
 * table or field name.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 95 to 96. Creates amo_lists and amo_numbers, and lets a queue run AMO.
 */
public class Ver240202_amo_6554 extends BasicUpdater {

    public int getUpdatesOn() {
        return 95;
    }

    public int getDbVersionAfter() {
        return 96;
    }

    public String getDbVersionNameAfterUpdate() { return "240202"; }

    public void doUpdate() {
        boHasRun = true;
        // Each row is a list tied to a queue by queue_id, and a new list starts with weight 10 and
        // state 'open'. The name passed first must match the table in the CREATE text.
        addTableIfMissing("amo_lists", "CREATE TABLE `amo_lists` ("
                + " `amo_list_id` INT NOT NULL AUTO_INCREMENT,"
                + " `queue_id` INT NOT NULL DEFAULT 0,"
                + " `list_name` VARCHAR(100) NOT NULL DEFAULT '',"
                + " `weight` INT NOT NULL DEFAULT 10,"
                + " `state` VARCHAR(20) NOT NULL DEFAULT 'open',"
                + SYS_FIELDS + ","
                + " PRIMARY KEY (`amo_list_id`)"
                + ")" + TABLE_OPTIONS);
        addTableIfMissing("amo_numbers", "CREATE TABLE `amo_numbers` ("
                + " `amo_number_id` INT NOT NULL AUTO_INCREMENT,"
                + " `amo_list_id` INT NOT NULL DEFAULT 0,"
                + " `number` VARCHAR(100) NOT NULL DEFAULT '',"
                + " `attributes` TEXT NOT NULL DEFAULT '',"
                + " `valid_from` DATETIME NOT NULL DEFAULT '0000-00-00 00:00:00',"
                + " `state` VARCHAR(20) NOT NULL DEFAULT 'todo',"
                + " `retry_no` INT NOT NULL DEFAULT 0,"
                + SYS_FIELDS + ","
                + " PRIMARY KEY (`amo_number_id`)"
                + ")" + TABLE_OPTIONS);
        addFieldIfMissing("code_possibili", "amo_enabled", "INT NOT NULL DEFAULT 0");
    }
}
