package it.garlevan.app.queuemetrics.callListen;

import it.garlevan.app.queuemetrics.QMUId;
import it.garlevan.app.queuemetrics.xmlrpc.services.AnyService;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;

import javax.servlet.ServletContext;

/**
 * Loads the markers of the call in POPUP_AUDIO_callid / POPUP_AUDIO_server into
 * POPUP_FILES_TAGS_ltList, by time: 0 id, 1 call id, 2 title, 3 colour ("#RRGGBB"), 4 time,
 * 5 duration, 6 message, 7 sys_optilock, 8 login of the creator, 9 creation date.
 */
public class prepareRecInfoTags {

    public void doRunExternal(ServletContext context, LUser user, LContext ctx, Connection conn) throws TechException {
        String callId = new QMUId(ctx.getS("POPUP_AUDIO_server"), ctx.getS("POPUP_AUDIO_callid")).getQMUId();
        LTitledTable t = AnyService.select(conn, "SELECT T.id, T.call_id, T.record_title, T.color, T.time, T.duration,"
                + " T.message, T.sys_optilock, U.login, T.sys_dt_creazione FROM record_tags T"
                + " LEFT JOIN arch_users U ON U.user_id = T.sys_user_creazione WHERE T.call_id = ? ORDER BY T.time, T.id", callId);
        LTable lt = new LTable();
        lt.concat(t);
        for (int r = 0; r < lt.numRows(); r++) {
            lt.putS(r, 3, String.format("#%06X", lt.getI(r, 3)));
        }
        ctx.putLt("POPUP_FILES_TAGS_ltList", lt);
    }
}
