/*
 * Hands the CREATE TABLE text for fb_actions to addTableIfMissing in one call, right after the
 * step that widens queue_log.agent.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 75 to 76. Creates fb_actions, the actions queued for the PBX.
 */
public class Ver180411_fbactions extends BasicUpdater {

    public int getUpdatesOn() {
        return 75;
    }

    public int getDbVersionAfter() {
        return 76;
    }

    public String getDbVersionNameAfterUpdate() { return "180411"; }

    public void doUpdate() {
        boHasRun = true;
        // A new row starts with status wait and both datetimes at the zero date; by_server_status
        // on serverid then status lets a query for one server's rows in one status use the index,
        // and status holds up to 10 characters. agent is VARCHAR(100), the width queue_log.agent
        // gets in the step before.
        addTableIfMissing("fb_actions", "CREATE TABLE `fb_actions` ("
                + " `id` INT NOT NULL AUTO_INCREMENT,"
                + " `serverid` VARCHAR(50) NOT NULL DEFAULT '',"
                + " `operation` VARCHAR(50) NOT NULL DEFAULT '',"
                + " `extension` VARCHAR(100) NOT NULL DEFAULT '',"
                + " `agent` VARCHAR(100) NOT NULL DEFAULT '',"
                + " `queue` VARCHAR(255) NOT NULL DEFAULT '',"
                + " `params` TEXT NOT NULL DEFAULT '',"
                + " `opt_params` TEXT NOT NULL DEFAULT '',"
                + " `status` VARCHAR(10) NOT NULL DEFAULT 'wait',"
                + " `result` TEXT NOT NULL DEFAULT '',"
                + " `pbx_command` TEXT NOT NULL DEFAULT '',"
                + " `dt_sent` DATETIME NOT NULL DEFAULT '0000-00-00 00:00:00',"
                + " `dt_processed` DATETIME NOT NULL DEFAULT '0000-00-00 00:00:00',"
                + SYS_FIELDS + ","
                + " PRIMARY KEY (`id`),"
                + " KEY `by_server_status` (`serverid`, `status`)"
                + ")" + TABLE_OPTIONS);
    }
}
