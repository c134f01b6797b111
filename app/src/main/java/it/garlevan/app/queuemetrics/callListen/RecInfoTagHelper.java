package it.garlevan.app.queuemetrics.callListen;

import it.garlevan.app.queuemetrics.QMUId;
import it.garlevan.app.queuemetrics.xmlrpc.services.AnyService;
import it.garlevan.tpf.SqlHelper;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;

/**
 * The markers (record_tags) of a call's recording, written for the user: a title and message at
 * a time of the recording (seconds), for a duration, in a colour (RGB as hex, e.g. ff0000).
 */
public class RecInfoTagHelper {

    Connection conn = null;
    LUser user = null;

    public void init(Connection conn, LUser user) {
        this.conn = conn;
        this.user = user;
    }

    /**
     * Adds a marker to the call (its id "callid@server"); the marker's id. A colour that is no
     * hex number is stored as black.
     */
    public String insertTag(QMUId callId, String title, String message, String color, int time, int duration)
            throws TechException, OptiLockException {
        int rgb;
        try {
            rgb = Integer.parseInt(color.trim(), 16);
        } catch (NumberFormatException e) {
            rgb = 0;
        }
        return "" + new SqlHelper().setTable("record_tags").addKey("id", 0)
                .addField("call_id", callId.getQMUId()).addField("record_title", title).addField("visible", 1)
                .addField("color", rgb).addField("time", time).addField("duration", duration)
                .addField("message", message).withSysFields(user).commit(conn);
    }

    /**
     * Deletes the marker, if it still is at the version the user saw.
     *
     * @throws OptiLockException when it changed or is gone
     */
    public void deleteTag(int id, int optilock) throws TechException, OptiLockException {
        if (AnyService.execute(conn, "DELETE FROM record_tags WHERE id = ? AND sys_optilock = ?", id, optilock) == 0) {
            throw new OptiLockException("Marker " + id + " was changed or deleted");
        }
    }
}
