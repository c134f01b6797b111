/*
 * Deletes one wallboard for a logged-in user and replies with a status object. setRequest must run
 * before processRequest: it keeps the request and parses the "parameters" JSON into a
 * DeleteWallboardInput, which processRequest reads through getInput(). processRequest asks
 * SvcListWallboards for the wallboards with that id that this user may see. It deletes only when
 * exactly one matches, then resets wallboard-related entries in the session context and writes a
 * syslog entry; otherwise it logs the mismatch and returns an error reply.
 */
package ch.garlevan.app.queuemetrics.svc.rt3;

import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;
import java.sql.Connection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Rt3DeleteWallboard extends JsonSvcV2_InSessionSvc<Rt3DeleteWallboard.DeleteWallboardInput> {

    private static final Logger logger = LoggerFactory.getLogger(Rt3DeleteWallboard.class);
    /**
     * Kept by setRequest so that processRequest can pass it to the syslog.
     */
    HttpServletRequest request;
    /**
     * Audit logger, initialised with the user, request and servlet context at the start of each
     * processRequest, before logWallboardDeleted is called.
     */
    SysLog syslog = new SysLog();


    @Override
    public String[] withSecurityKeys() {
        // No security key is listed here; per-wallboard access is checked in processRequest
        // through the seckey filter of SvcListWallboards.
        return new String[0];
    }

    public void setRequest(HttpServletRequest request) throws TpfException {
        this.request = request;
        doLoadFromJsonParm(request, "parameters", DeleteWallboardInput.class);
    }

    @Override
    public Object processRequest() throws TechException {
        LContext ctx = getLContext();
        Connection conn = getConnection();
        LUser u = getUser();

        syslog.init(u, request, getServletContext());

        // The id arrives as a string in the JSON input and is converted here; as an int it is then
        // placed unquoted into the SQL below.
        int idToDelete = U.cint(getInput().wallboardId);

        // We should check that we can actually do this,
        // that the ID is valid and that the user can
        // actually cancel this item instead of expecting
        // someone who hand-crafted a JSON to guess that

        List<SvcListWallboards.WBEntry> matches = SvcListWallboards.loadPossibleWallboardById(u, conn, idToDelete);

        DeleteWallboardResponse response = new DeleteWallboardResponse();

        // Exactly one match means the row exists, is public or was created by this user, and the
        // user holds its seckey; an unknown or hidden id gives zero matches and goes to the error
        // branch.
        if (matches.size() == 1) {
            String title = "";
            // The title is read before the DELETE so the syslog entry can still name the
            // wallboard; if no row comes back it stays empty.
            LTitledTable ltt = SQL.selectLtt(conn, "SELECT wallboard_id, title from rt3_wallboards WHERE wallboard_id = " + idToDelete);
            if (ltt.numRows() > 0) {
                title = ltt.getS(0, "title");
            }

            // We need to delete it
            SQL.execSql(conn, "DELETE FROM rt3_wallboards WHERE wallboard_id = " + idToDelete);

            // And we refresh the list of available ones
            ctx.putI("SAVEDQ_lastsaved", 0);
            ctx.eliminaPrefisso("WB_");

            // On success the runtime is reported as 0 ms and the message is left empty.
            response.setup(OutputReply.Status.OK, 0, "");

            // The int id is turned into a string for the syslog call, which runs only after the
            // row is gone.
            syslog.logWallboardDeleted(conn, Str.s(idToDelete), title);
        } else {
            // The match count is part of the message, so the log and the reply tell zero matches
            // apart from several.
            String msg = "Trying to delete wallboard id #" + idToDelete +
                    " got " + matches.size() + " matches for user #" + u.getUserId();
            logger.error(msg);

            response.setup(OutputReply.Status.ERROR, 0, msg);
        }

        return response;
    }

    // ----------------------------------------------
    // B E A N s
    // ----------------------------------------------

    public static class DeleteWallboardInput implements Serializable {
        // The wallboard to delete.
        public String wallboardId;
    }


    /**
     * setup fills the fields inherited from OutputReply and sets srvTime to the current server
     * clock in milliseconds.
     */
    public static class DeleteWallboardResponse extends OutputReply implements Serializable {
        public void setup(Status status, int runTimeMs, String msg) {
            this.status = status;
            this.runTimeMs = runTimeMs;
            this.message = msg;

            this.srvTime = System.currentTimeMillis();
        }
    }
}
