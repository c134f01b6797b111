package ch.garlevan.app.queuemetrics.svc.rt3;

import ch.garlevan.app.queuemetrics.gwt.server.BaseJsonService;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReplyErr;
import ch.garlevan.app.queuemetrics.svc.rt3.json.Rt3Wallboard;

import it.garlevan.tpf.SqlHelper;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Saves the wallboard of the JSON parameter "wallboard" (an Rt3Wallboard) for the session user:
 * id 0 makes a new one; any other id must be a wallboard the user can see (as for deleting it:
 * public or the user's own, and the user holds its seckey), still at the optimistic lock it was
 * read with. The row keeps the whole wallboard as JSON (as_json), with its id and lock.
 */
public class SvcSaveWallboard extends BaseJsonService {
    static final Logger logger = LoggerFactory.getLogger(SvcSaveWallboard.class);

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Object perform() throws TechException {
        Rt3Wallboard wb = (Rt3Wallboard) getJsonObject("wallboard", Rt3Wallboard.class);
        if (wb == null) {
            return OutputReplyErr.err(OutputReply.Status.ERROR, serviceDuration(), "No wallboard to save");
        }
        try {
            return saveWallboard(wb, oC, oU, conn, false);
        } catch (OptiLockException e) {
            return OutputReplyErr.err(OutputReply.Status.ERROR, serviceDuration(), e.getMessage());
        }
    }

    /**
     * Saves the wallboard; with newTitle (an import) a title that a wallboard of the user's
     * already has becomes "title (2)", "title (3)"...
     *
     * @return a CommitResponse with the wallboard's id, or an error reply when the id is not one
     * of the user's wallboards
     * @throws OptiLockException when the wallboard was changed since it was read
     */
    public static Object saveWallboard(Rt3Wallboard wb, LContext ctx, LUser u, Connection conn, boolean newTitle)
            throws TechException, OptiLockException {
        if (wb.wallboardId != 0 && SvcListWallboards.loadPossibleWallboardById(u, conn, wb.wallboardId).size() != 1) {
            String msg = "Trying to save wallboard id #" + wb.wallboardId + " for user #" + u.getUserId()
                    + ", who cannot see it";
            logger.error(msg);
            return OutputReplyErr.err(OutputReply.Status.ERROR, 0, msg);
        }
        if (newTitle) {
            String title = wb.wallboardName;
            for (int n = 2; !SvcListWallboards.loadPossibleWallboardByName(u, conn, wb.wallboardName).isEmpty(); n++) {
                wb.wallboardName = title + " (" + n + ")";
            }
        }

        if (wb.wallboardId == 0) {
            wb.wallboardId = new SqlHelper().setTable("rt3_wallboards").addKey("wallboard_id", 0)
                    .addField("title", wb.wallboardName).addField("description", wb.comment)
                    .addField("seckey", wb.secKey).addField("is_public", wb.isPublic ? 1 : 0)
                    .withSysFields(u).commit(conn);
            wb.optilock = "0";
            exec(conn, "UPDATE rt3_wallboards SET as_json = ? WHERE wallboard_id = ?", toJson(wb), wb.wallboardId);
        } else {
            int readLock = U.cint(wb.optilock);
            wb.optilock = Integer.toString(readLock + 1);
            int n = exec(conn, "UPDATE rt3_wallboards SET title = ?, description = ?, seckey = ?, is_public = ?,"
                            + " as_json = ?, sys_dt_modifica = ?, sys_user_modifica = ?, sys_optilock = sys_optilock + 1"
                            + " WHERE wallboard_id = ? AND sys_optilock = ?",
                    wb.wallboardName, wb.comment, wb.secKey, wb.isPublic ? 1 : 0, toJson(wb),
                    new Timestamp(System.currentTimeMillis()), u.getNumericUserId(), wb.wallboardId, readLock);
            if (n == 0) {
                throw new OptiLockException("Wallboard #" + wb.wallboardId + " was changed by someone else since it was read");
            }
        }

        // And we refresh the list of available ones
        ctx.putI("SAVEDQ_lastsaved", 0);
        ctx.eliminaPrefisso("WB_");

        CommitResponse cr = new CommitResponse();
        cr.wallboardId = wb.wallboardId;
        cr.setup(OutputReply.Status.OK, 0);
        return cr;
    }

    private static int exec(Connection conn, String sql, Object... parms) throws TechException {
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < parms.length; i++) {
                ps.setObject(i + 1, parms[i]);
            }
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new TechException("Cannot save the wallboard: " + e.getMessage(), e);
        }
    }

    // ----------------------------------------------
    // B E A N s
    // ----------------------------------------------

    public static class CommitResponse extends OutputReply implements Serializable {
        public int wallboardId = 0;
    }
}
