/*
 * Update step from 102 to 103, named 250528, that indexes qm_tasks on to_user then task_status,
 * serving lookups by recipient alone or by recipient and status.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 102 to 103. Indexes the tasks by recipient and status.
 */
public class Ver250528_index_qmtasks_7239 extends BasicUpdater {

    public int getUpdatesOn() {
        return 102;
    }

    public int getDbVersionAfter() {
        return 103;
    }

    public String getDbVersionNameAfterUpdate() { return "250528"; }

    public void doUpdate() {
        boHasRun = true;
        addIndexIfMissing("qm_tasks", "by_user_status", "`to_user`, `task_status`");
    }
}
