/*
 * Adds auto_answer, an INT flag, to agenti_noti via addFieldIfMissing.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 84 to 85. Adds the agent's auto answer.
 */
public class Ver201222_autoanswer_4955 extends BasicUpdater {

    public int getUpdatesOn() {
        return 84;
    }

    public int getDbVersionAfter() {
        return 85;
    }

    public String getDbVersionNameAfterUpdate() { return "201222"; }

    public void doUpdate() {
        boHasRun = true;
        // Existing agents receive the default 0; rows added later get it too unless they set the
        // column.
        addFieldIfMissing("agenti_noti", "auto_answer", "INT NOT NULL DEFAULT 0");
    }
}
