package it.garlevan.app.queuemetrics.callListen;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.QMUId;
import it.garlevan.app.queuemetrics.callListen.listeners.PluggableListener;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Finds the recordings of the call in POPUP_AUDIO_callid / POPUP_AUDIO_server (started at
 * QAE_call_tst, on queue QAE_queue, by agent QAE_agent) with the module of setting audio.server,
 * for a user holding CALLMONITOR, into POPUP_FILES_ltList (rows as PluggableListener gives them).
 */
public class searchAudioFiles {

    public void doRunExternal(ServletContext context, LContext ctx, HttpServletRequest request, LUser user, Connection conn)
            throws TechException {
        LTable found = new LTable();
        if (user.hasKey("CALLMONITOR")) {
            PluggableListener pl = PluggableListener.pluggableListenerFactory(FA.props(context), user, request, conn);
            try {
                pl.setCallId(new QMUId(ctx.getS("POPUP_AUDIO_server"), ctx.getS("POPUP_AUDIO_callid")), ctx.getI("QAE_call_tst"),
                        ctx.getS("QAE_queue"), ctx.getS("QAE_agent"), true);
                if (pl.isCallPresent()) {
                    found = pl.getCallUrls();
                }
            } finally {
                pl.close();
            }
        }
        ctx.putLt("POPUP_FILES_ltList", found);
    }
}
