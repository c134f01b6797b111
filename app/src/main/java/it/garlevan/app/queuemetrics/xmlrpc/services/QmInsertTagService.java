package it.garlevan.app.queuemetrics.xmlrpc.services;

import it.garlevan.app.queuemetrics.QMUId;
import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.app.queuemetrics.callListen.RecInfoTagHelper;

import java.util.Map;

/**
 * QM.insertRecordTag: adds a marker with the tag as its title to the recording of a call
 * ("callid" or "callid@server"), at its start; the user needs CALLMONITOR_ADDTAGS. Block tag:
 * Id, the marker's id.
 */
public class QmInsertTagService extends AnyService {

    public Map insertRecordTag(String inUsername, String inPassword, String inCallId, String inAgent,
                               String inLocationId, String inPhoneNumber, String inDate, String inIsInbound, String inTag) {
        return answer(a -> {
            logOn(inUsername, inPassword, "CALLMONITOR_ADDTAGS");
            RecInfoTagHelper h = new RecInfoTagHelper();
            h.init(conn, getLUser());
            QMUId call = new QMUId(inCallId);
            String id = h.insertTag(call, inTag, "", "", 0, 0);
            SysLog.build(getLUser(), request, servletContext).logRecordingTagInsertion(conn, id, call.getQMUId());
            a.put("tag", rows(new String[]{"Id", id}));
        });
    }
}
