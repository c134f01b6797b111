/*
 * Stores, updates, lists and deletes saved queries in the qm_queries table, and decides which of
 * them a given user may reach. save chooses between insert and update from the query id, then
 * writes the new id or lock counter back into the same SavedQuery object. loadLinksFor holds all
 * the access filtering. loadLink and assertValidLink reload that whole visible list and search it,
 * so a row a user cannot list also cannot be loaded through them. The processors call
 * assertValidLink before delete, which does no check of its own.
 */
package it.garlevan.app.queuemetrics.autenticazione.savedqueries;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class QueriesPersister {

    /**
     * Value of target_user_id that offers the row to every user instead of to one user id;
     * loadLinksFor always selects these rows alongside the user's own.
     */
    public static final int FOR_ALL_USERS_ID = 0;

    /**
     * An id above zero means the row already exists and is updated; zero or below means it is
     * inserted. The caller's object is changed in place and also returned, so callers read
     * query.id and query.optilock from the same instance afterwards.
     */
    public static SavedQuery save(SavedQuery query, LUser user, Connection conn)
            throws TechException, OptiLockException {
        if (query.id > 0) {
            // The lock value the caller read is passed so the update is tied to that version of
            // the row; the counter read back afterwards replaces it in the object.
            query.optilock = updateQuery(query.id, query.name, query.recipe, query.targetId,
                    query.secKey, query.reportType, query.optilock, user, conn);
        } else {
            query.id = addQuery(query.name, query.recipe, query.targetId,
                    query.secKey, query.reportType, user, conn);
        }
        return query;
    }

    protected static int addQuery(String name, String recipe, int forUserId, String secKey,
            String typ, LUser user, Connection conn)
            throws TechException, OptiLockException {
        // The id column gets NULL so the database assigns it, and the #INS_COLS# and #INS_VALS#
        // tokens stay in the text for SQL.insertSql, which also receives the user. A forUserId of
        // 0 (FOR_ALL_USERS_ID) stores the query as shared.
        String sql = "INSERT INTO `qm_queries` "
                + " (`id`, `name`, `visibility_key`, `recipe`, `target_user_id`, `report_type`, #INS_COLS#)"
                + " VALUES"
                + " (NULL, " + SQL.qq(name) + ", " + SQL.qq(secKey) + ", " + SQL.qq(recipe)
                + ", '" + forUserId + "', " + SQL.qq(typ) + ", #INS_VALS#)";
        // The result of SQL.insertSql, passed through U.cint, is returned to save as the new row
        // id.
        int res = U.cint(SQL.insertSql(conn, sql, user));
        return res;
    }

    protected static int updateQuery(int upId, String name, String recipe, int forUserId,
            String secKey, String typ, int upOptilock, LUser user,
            Connection conn)
            throws TechException, OptiLockException {

        // Every editable column is rewritten, but not the creator or modifier columns;
        // #UPD_FIELDS# and #OPTILOCK# are left for SQL.updateSql, which gets the expected lock
        // value as its last argument.
        String sql = "UPDATE `qm_queries`"
                + " SET `name`           = " + SQL.qq(name)
                + ",     `visibility_key` = " + SQL.qq(secKey)
                + ",     `recipe`         = " + SQL.qq(recipe)
                + ",     `target_user_id` = '" + forUserId + "'"
                + ",     `report_type`    = " + SQL.qq(typ)
                + ",     #UPD_FIELDS# "
                + " WHERE "
                + " `id` = " + upId
                + " AND #OPTILOCK#";
        SQL.updateSql(conn, sql, user, Integer.toString(upOptilock));
        // The lock counter is read back with a separate query by id, so the object holds the value
        // that the next update of the same row must present.
        return SQL.selectInt(conn, "SELECT sys_optilock FROM qm_queries WHERE id=" + upId);
    }

    /**
     * Rows are chosen in SQL by target (this user's id or 0) and sorted by name, then filtered
     * here. A rep row needs the QUEUE_AN key, an rt row needs REALTIME, and any other type is
     * never listed. On top of that, the user must hold the row's visibility key or be its creator
     * or last modifier. Example: a shared rt row with visibility key X, created by user 7, is
     * listed for user 7 holding REALTIME even without key X.
     */
    public static List<SavedQuery> loadLinksFor(LUser user, Connection conn) throws TechException {
        int myId = U.cint(user.getUserId());
        LTitledTable table = SQL.selectLtt(conn,
                "SELECT `id`, `name`, `visibility_key`, `recipe`, "
                + "         `target_user_id`, `report_type`, "
                + "          `sys_optilock`, `sys_user_creazione`, `sys_user_modifica`   "
                + "FROM `qm_queries` "
                + " WHERE "
                + "        `target_user_id` = " + myId
                + "       OR         `target_user_id` = " + FOR_ALL_USERS_ID
                + " ORDER BY `name` ASC "
        );
        List<SavedQuery> ql = new ArrayList<>();
        for (int i = 0; i < table.numRows(); i++) {
            String visKey = table.getS(i, "visibility_key");
            int usId = table.getI(i, "sys_user_creazione");
            int umId = table.getI(i, "sys_user_modifica");
            String typ = table.getS(i, "report_type");
            boolean canSee = false;
            if (typ.equalsIgnoreCase(SavedQuery.TYPE_REPORT)) {
                if (user.hasKey("QUEUE_AN")) {
                    canSee = true;
                }
            } else if (typ.equalsIgnoreCase(SavedQuery.TYPE_REALTIME)) {
                if (user.hasKey("REALTIME")) {
                    canSee = true;
                }
            } else {
                canSee = false;
            }
            if (canSee && (user.hasKey(visKey) || myId == usId || myId == umId)) {
                ql.add(SavedQuery.build(
                        table.getI(i, "id"),
                        table.getS(i, "name"),
                        table.getS(i, "recipe"),
                        table.getI(i, "target_user_id"),
                        visKey,
                        usId,
                        umId,
                        table.getI(i, "sys_optilock"),
                        typ
                ));
            }
        }
        return ql;
    }

    /**
     * Scans the full visible list, so an id that does not exist and an id the user may not see
     * both give null.
     */
    public static SavedQuery loadLink(int lId, LUser user, Connection conn) throws TechException {
        List<SavedQuery> links = loadLinksFor(user, conn);
        for (SavedQuery sl : links) {
            if (sl.id == lId) {
                return sl;
            }
        }
        return null;
    }

    /**
     * Turns loadLink's null into a TechException; load, save and delete use this as the access
     * gate.
     */
    public static SavedQuery assertValidLink(int lId, LUser user, Connection conn) throws TechException {
        SavedQuery ln = loadLink(lId, user, conn);
        if (ln == null) {
            throw new TechException("You do not appear to have the grants to access query #" + lId);
        }
        return ln;
    }

    /**
     * Deletes by id alone with no grant check, so the caller must validate access first, as
     * deleteQuery does.
     */
    static void delete(SavedQuery query, Connection conn) throws TechException {
        SQL.execSql(conn, "DELETE FROM `qm_queries` WHERE `id` = " + query.id);
    }

}
