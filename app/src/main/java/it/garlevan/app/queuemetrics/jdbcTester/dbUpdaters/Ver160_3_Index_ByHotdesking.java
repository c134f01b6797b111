/*
 * One schema step that requests a composite index on queue_log through addIndexIfMissing.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 19 to 20. Indexes queue_log for the HOTDESK lookback.
 */
public class Ver160_3_Index_ByHotdesking extends BasicUpdater {

    public int getUpdatesOn() {
        return 19;
    }

    public int getDbVersionAfter() {
        return 20;
    }

    public String getDbVersionNameAfterUpdate() { return "1.6.0"; }

    public void doUpdate() {
        boHasRun = true;
        // Column order matters: a filter on partition plus verb with a time_id range can use this
        // index, while a filter on verb alone cannot.
        addIndexIfMissing("queue_log", "by_hotdesking", "`partition`, `verb`, `time_id`");
    }
}
