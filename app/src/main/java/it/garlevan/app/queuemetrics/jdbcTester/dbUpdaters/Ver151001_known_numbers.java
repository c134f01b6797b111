/*
 * Creates known_numbers through addTableIfMissing, passing the table name and a concatenated MySQL
 * CREATE TABLE statement; a name change must be made in both places.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 64 to 65. Creates known_numbers.
 */
public class Ver151001_known_numbers extends BasicUpdater {

    public int getUpdatesOn() {
        return 64;
    }

    public int getDbVersionAfter() {
        return 65;
    }

    public String getDbVersionNameAfterUpdate() { return "151001"; }

    public void doUpdate() {
        boHasRun = true;
        // Columns written out here are all NOT NULL with a default, or AUTO_INCREMENT for
        // number_id: text defaults to '', n_hits to 0, and both DATETIME columns to '0000-00-00
        // 00:00:00'; by_normalized indexes normalized_number rather than number.
        addTableIfMissing("known_numbers", "CREATE TABLE `known_numbers` ("
                + " `number_id` INT NOT NULL AUTO_INCREMENT,"
                + " `number` VARCHAR(100) NOT NULL DEFAULT '',"
                + " `normalized_number` VARCHAR(100) NOT NULL DEFAULT '',"
                + " `name` VARCHAR(255) NOT NULL DEFAULT '',"
                + " `action` VARCHAR(50) NOT NULL DEFAULT '',"
                + " `affinity` VARCHAR(100) NOT NULL DEFAULT '',"
                + " `expires_on` DATETIME NOT NULL DEFAULT '0000-00-00 00:00:00',"
                + " `n_hits` INT NOT NULL DEFAULT 0,"
                + " `last_hit` DATETIME NOT NULL DEFAULT '0000-00-00 00:00:00',"
                + SYS_FIELDS + ","
                + " PRIMARY KEY (`number_id`),"
                + " KEY `by_normalized` (`normalized_number`)"
                + ")" + TABLE_OPTIONS);
    }
}
