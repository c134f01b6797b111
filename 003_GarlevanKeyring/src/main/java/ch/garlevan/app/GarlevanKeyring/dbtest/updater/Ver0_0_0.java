/*
 * Update module that takes the schema from version 0 to 1, named "0.0.0". Its doUpdate runs no
 * SQL. It marks itself as run and records a SKIPPED description. isUpdateOk reports success unless
 * the inherited dbErrors flag is set.
 */
package ch.garlevan.app.GarlevanKeyring.dbtest.updater;

import ch.garlevan.tpf.dbcreator.dbtest.BaseUpdaterModule;
import ch.garlevan.tpf.dbcreator.dbtest.UpdatePerformed;

/**
 * DB Version 0
 *
 */
public class Ver0_0_0 extends BaseUpdaterModule {

    @Override
    public int getUpdatesOn() {
        return 0;
    }

    @Override
    public int getDbVersionAfter() {
        return 1;
    }

    @Override
    public String getDbVersionNameAfterUpdate() {
        return "0.0.0";
    }

    /* ============================================================= */

    @Override
    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", UpdatePerformed.State.SKIPPED);
    }

    @Override
    public void checkSanity() {
    }

    public boolean isUpdateOk() {
        return !dbErrors;
    }
}
