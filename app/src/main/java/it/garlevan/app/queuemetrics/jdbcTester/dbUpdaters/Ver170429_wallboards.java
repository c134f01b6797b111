/*
 * Builds the CREATE TABLE statement for rt3_wallboards and passes it, with the table name, to
 * addTableIfMissing.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 68 to 69. Creates rt3_wallboards.
 */
public class Ver170429_wallboards extends BasicUpdater {

    public int getUpdatesOn() {
        return 68;
    }

    public int getDbVersionAfter() {
        return 69;
    }

    public String getDbVersionNameAfterUpdate() { return "170429"; }

    public void doUpdate() {
        boHasRun = true;
        // SYS_FIELDS sits between the columns and the primary key, hence the comma appended after
        // it; TABLE_OPTIONS follows the closing parenthesis directly. Ver170613_wallboard_data
        // later adds as_json to this table.
        addTableIfMissing("rt3_wallboards", "CREATE TABLE `rt3_wallboards` ("
                + " `wallboard_id` INT NOT NULL AUTO_INCREMENT,"
                + " `title` VARCHAR(255) NOT NULL DEFAULT '',"
                + " `description` VARCHAR(255) NOT NULL DEFAULT '',"
                + " `seckey` VARCHAR(100) NOT NULL DEFAULT '',"
                + " `is_public` INT NOT NULL DEFAULT 0,"
                + SYS_FIELDS + ","
                + " PRIMARY KEY (`wallboard_id`)"
                + ")" + TABLE_OPTIONS);
    }
}
