/*
 * Schema step for agenti_noti: doUpdate asks addFieldIfMissing for default_server rather than
 * reporting SKIPPED.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 50 to 51. Adds the agent's default server.
 */
public class Ver1403_def_agserver extends BasicUpdater {

    public int getUpdatesOn() {
        return 50;
    }

    public int getDbVersionAfter() {
        return 51;
    }

    public String getDbVersionNameAfterUpdate() { return "1403"; }

    public void doUpdate() {
        boHasRun = true;
        // Existing agenti_noti rows read '' in the new NOT NULL DEFAULT '' column.
        addFieldIfMissing("agenti_noti", "default_server", "VARCHAR(50) NOT NULL DEFAULT ''");
    }
}
