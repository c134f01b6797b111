/*
 * Update step from 101 to 102, named 240820, that creates arch_properties: one row per named
 * property, holding its value, a comment and an is_active flag.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 101 to 102. Creates arch_properties, the configuration properties kept in the
 * database.
 */
public class Ver240820_arch_props_5192 extends BasicUpdater {

    public int getUpdatesOn() {
        return 101;
    }

    public int getDbVersionAfter() {
        return 102;
    }

    public String getDbVersionNameAfterUpdate() { return "240820"; }

    public void doUpdate() {
        boHasRun = true;
        // by_name is a plain KEY, not UNIQUE, so the table itself allows several rows with the
        // same prop_name. is_active starts at 0 for rows inserted without it.
        addTableIfMissing("arch_properties", "CREATE TABLE `arch_properties` ("
                + " `prop_id` INT NOT NULL AUTO_INCREMENT,"
                + " `prop_name` VARCHAR(255) NOT NULL DEFAULT '',"
                + " `prop_value` TEXT NOT NULL DEFAULT '',"
                + " `prop_comment` VARCHAR(255) NOT NULL DEFAULT '',"
                + " `is_active` INT NOT NULL DEFAULT 0,"
                + SYS_FIELDS + ","
                + " PRIMARY KEY (`prop_id`),"
                + " KEY `by_name` (`prop_name`)"
                + ")" + TABLE_OPTIONS);
    }
}
