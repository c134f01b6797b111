package ch.garlevan.tpf.dbcreator.dbtest;

import ch.garlevan.tpf.dbcreator.JdbcUri;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.exceptions.JsonRenderException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.transaction.db.json.GarlevanJsonSerializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs a suite of modules on the app's database, in order, and stops at the first that fails.
 * An updater module runs only when the database is at its version (the highest version_id of
 * dbversion, 0 without the table); after it, the version it reaches is added to dbversion, with
 * its licence not approved yet.
 */
public abstract class BaseSchemaUpdater {

    private final List<BaseDbMaintModule> suite = getUpdateSuite();

    public abstract List<BaseDbMaintModule> getUpdateSuite();

    /** The version the updater modules of the suite reach. */
    public int getMaximumUpdateVersion() {
        int max = 0;
        for (BaseDbMaintModule m : suite) {
            if (m instanceof BaseUpdaterModule) {
                max = Math.max(max, ((BaseUpdaterModule) m).getDbVersionAfter());
            }
        }
        return max;
    }

    /** masterUser and masterPassword: the server's user that may create databases and users. */
    public boolean runUpdates(JdbcUri uri, String masterUser, String masterPassword) {
        for (BaseDbMaintModule m : suite) {
            Connection c = null;
            try {
                if (m instanceof BaseUpdaterModule) {
                    BaseUpdaterModule um = (BaseUpdaterModule) m;
                    c = uri.getConnection();
                    if (getDbVersion(c) != um.getUpdatesOn()) {
                        continue;
                    }
                    m.setup(uri, masterUser, masterPassword, c);
                    m.doUpdate();
                    m.checkSanity();
                    if (m.isUpdateOk()) {
                        setDbVersion(c, um.getDbVersionAfter(), um.getDbVersionNameAfterUpdate());
                    }
                } else {
                    m.setup(uri, masterUser, masterPassword, null);
                    m.boHasRun = true;
                    m.doUpdate();
                }
            } catch (TechException e) {
                m.setUpdateDescription(e.getMessage(), UpdatePerformed.State.ERROR);
            } finally {
                SQL.closeConnection(c);
            }
            if (!m.isUpdateOk()) {
                return false;
            }
        }
        return true;
    }

    /** The modules of the suite, what they do and, once run, the steps they took. */
    public String getJsonForUpdateModules() {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (BaseDbMaintModule m : suite) {
            Map<String, Object> j = new LinkedHashMap<String, Object>();
            j.put("module", m.getClass().getSimpleName());
            if (m instanceof BaseUpdaterModule) {
                BaseUpdaterModule um = (BaseUpdaterModule) m;
                j.put("updatesOn", um.getUpdatesOn());
                j.put("versionAfter", um.getDbVersionAfter());
                j.put("versionName", um.getDbVersionNameAfterUpdate());
            }
            j.put("hasRun", m.boHasRun || !m.steps.isEmpty());
            j.put("ok", m.isUpdateOk());
            j.put("steps", m.steps);
            out.add(j);
        }
        try {
            return GarlevanJsonSerializer.toJson(out);
        } catch (JsonRenderException e) {
            return "[]";
        }
    }

    static int getDbVersion(Connection c) throws TechException {
        if (SQL.selectInt(c, "SELECT COUNT(*) FROM information_schema.tables WHERE table_schema = DATABASE()"
                + " AND table_name = 'dbversion'") == 0) {
            return 0;
        }
        return SQL.selectInt(c, "SELECT COALESCE(MAX(version_id), 0) FROM dbversion");
    }

    private static void setDbVersion(Connection c, int version, String name) throws TechException {
        try (PreparedStatement ps = c.prepareStatement(
                "INSERT INTO dbversion (version_id, version_name, lic_approved, dt_update) VALUES (?, ?, '', NOW())")) {
            ps.setInt(1, version);
            ps.setString(2, name);
            ps.executeUpdate();
        } catch (java.sql.SQLException e) {
            throw new TechException("Cannot record version " + version + ": " + e.getMessage(), e);
        }
    }
}
