/*
 * Declares the steps for creating a keyring database: getUpdateSuite returns a new list that, each
 * time it is called, holds the master-password test, the database creation, the local-user
 * creation and the database upload, in that order.
 */
package ch.garlevan.app.GarlevanKeyring.dbtest;

import ch.garlevan.tpf.dbcreator.dbtest.BaseDbMaintModule;
import ch.garlevan.tpf.dbcreator.dbtest.BaseSchemaUpdater;
import ch.garlevan.tpf.dbcreator.dbtest.dbCreate.CreateDatabase;
import ch.garlevan.tpf.dbcreator.dbtest.dbCreate.CreateLocalUser;
import ch.garlevan.tpf.dbcreator.dbtest.dbCreate.TestMasterPassword;
import ch.garlevan.tpf.dbcreator.dbtest.dbCreate.UploadDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 *  Keyring DB Creator class
 * 
 */
public class KrgCreator extends BaseSchemaUpdater {

    @Override
    public List<BaseDbMaintModule> getUpdateSuite() {
        // A fresh list is built on every call, so callers cannot change the suite that later calls
        // return.
        List<BaseDbMaintModule> mods = new ArrayList<BaseDbMaintModule>();
        mods.add(new TestMasterPassword());
        mods.add(new CreateDatabase());
        mods.add(new CreateLocalUser());
        mods.add(new UploadDatabase());
        return mods;
    }


}
