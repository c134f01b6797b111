/*
 * Update step from 98 to 99, named 240320, that adds two indexes. by_list_state leads with
 * amo_list_id, so it serves lookups by list alone as well as by list and state.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 98 to 99. Indexes the AMO tables.
 */
public class Ver240320_amo_indexes_6571 extends BasicUpdater {

    public int getUpdatesOn() {
        return 98;
    }

    public int getDbVersionAfter() {
        return 99;
    }

    public String getDbVersionNameAfterUpdate() { return "240320"; }

    public void doUpdate() {
        boHasRun = true;
        addIndexIfMissing("amo_lists", "by_queue", "`queue_id`");
        addIndexIfMissing("amo_numbers", "by_list_state", "`amo_list_id`, `state`");
    }
}
