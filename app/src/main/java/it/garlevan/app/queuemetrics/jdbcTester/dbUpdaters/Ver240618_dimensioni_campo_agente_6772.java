/*
 * Update step from 100 to 101, named 240618, that widens two agenti_noti columns to VARCHAR(100)
 * with plain ALTER statements, each labelled by its first argument.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 100 to 101. Widens the agent code and description.
 */
public class Ver240618_dimensioni_campo_agente_6772 extends BasicUpdater {

    public int getUpdatesOn() {
        return 100;
    }

    public int getDbVersionAfter() {
        return 101;
    }

    public String getDbVersionNameAfterUpdate() { return "240618"; }

    public void doUpdate() {
        boHasRun = true;
        // MODIFY replaces the whole column definition, so NOT NULL DEFAULT '' must be restated
        // here or it would be dropped.
        execSQL("Widen agenti_noti.nome_agente", "ALTER TABLE `agenti_noti` MODIFY `nome_agente` VARCHAR(100) NOT NULL DEFAULT ''");
        execSQL("Widen agenti_noti.descr_agente", "ALTER TABLE `agenti_noti` MODIFY `descr_agente` VARCHAR(100) NOT NULL DEFAULT ''");
    }
}
