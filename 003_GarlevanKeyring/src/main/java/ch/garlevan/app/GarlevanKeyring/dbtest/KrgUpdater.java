package ch.garlevan.app.GarlevanKeyring.dbtest;

import ch.garlevan.app.GarlevanKeyring.dbtest.updater.Ver0_0_0;
import ch.garlevan.app.GarlevanKeyring.dbtest.updater.Ver0_3_0;
import ch.garlevan.app.GarlevanKeyring.dbtest.updater.Ver0_4_0;
import ch.garlevan.tpf.dbcreator.dbtest.BaseDbMaintModule;
import ch.garlevan.tpf.dbcreator.dbtest.BaseSchemaUpdater;

import java.util.ArrayList;
import java.util.List;

/**
 * Keyring DB updater main class.
 * 
 * Will keep track and update all the pieces mentioned
 * by the updater modules.
 * 
 */
public class KrgUpdater extends BaseSchemaUpdater {


    @Override
    public List<BaseDbMaintModule> getUpdateSuite() {
        // Each module starts at the version the previous one reaches (0 to 1, 1 to 2, 2 to 3), so
        // the chain goes from an empty schema to version 3. A new module must start at 3.
        List<BaseDbMaintModule> mods = new ArrayList<BaseDbMaintModule>();
        mods.add(new Ver0_0_0());
        mods.add(new Ver0_3_0());
        mods.add(new Ver0_4_0());
        return mods;
    }

    /**
     * Method for external use to know which is the latest
     * version of our DB schema.
     * @return the highest DB version reached by the update modules
     */
    public static int getMaxUpdateVersion() {
        // A fresh instance is built on each call because the suite is defined per instance. With
        // the modules listed, the highest version reached is 3.
        KrgUpdater u = new KrgUpdater();
        return u.getMaximumUpdateVersion();
    }

    /**
     * Method for external use to know the JSON required to
     * perform an update.
     * @return the JSON describing the update modules
     */
    public static String getJson() {
        KrgUpdater u = new KrgUpdater();
        return u.getJsonForUpdateModules();
    }

}
