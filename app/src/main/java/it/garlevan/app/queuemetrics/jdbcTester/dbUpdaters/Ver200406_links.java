/*
 * Creates record_links through addTableIfMissing.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 78 to 79. Creates record_links.
 */
public class Ver200406_links extends BasicUpdater {

    public int getUpdatesOn() {
        return 78;
    }

    public int getDbVersionAfter() {
        return 79;
    }

    public String getDbVersionNameAfterUpdate() { return "200406"; }

    public void doUpdate() {
        boHasRun = true;
        // The table holds only the auto-increment id plus whatever SYS_FIELDS adds; the comma
        // after SYS_FIELDS separates it from the primary key clause.
        addTableIfMissing("record_links", "CREATE TABLE `record_links` ("
                + " `id` INT NOT NULL AUTO_INCREMENT,"
                + SYS_FIELDS + ","
                + " PRIMARY KEY (`id`)"
                + ")" + TABLE_OPTIONS);
    }
}
