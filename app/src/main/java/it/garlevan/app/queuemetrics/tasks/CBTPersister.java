package it.garlevan.app.queuemetrics.tasks;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;

/**
 * The training courses (CBTs) of table qm_cbts that can be assigned as training tasks.
 */
public class CBTPersister {

    /**
     * The courses (0 id, 1 name) whose visibility key the user holds (an empty key: everyone),
     * by name; with onlyEnabled, only the enabled ones.
     */
    public static LTable getSelectableCBTs(Connection conn, LUser user, boolean onlyEnabled) throws TechException {
        LTable all = SQL.selectLt(conn, "SELECT id, cbt_name, visibility_key FROM qm_cbts"
                + (onlyEnabled ? " WHERE enabled = 1" : "") + " ORDER BY cbt_name");
        LTable out = new LTable();
        for (int i = 0; i < all.numRows(); i++) {
            if (user.hasKey(all.getS(i, 2))) {
                int r = out.numRows();
                out.putS(r, 0, all.getS(i, 0));
                out.putS(r, 1, all.getS(i, 1));
            }
        }
        return out;
    }
}
