package it.garlevan.app.queuemetrics.xmlrpc.services;

import it.garlevan.app.queuemetrics.agaw.BO.BroadcastMessages;

import java.util.Map;

/**
 * QM.broadcastMessage: sends a message to the agent pages (BroadcastMessages: to everybody, or
 * to the agents and queues of inSendTo); the user needs BRO_MSG and, when a group is given, the
 * key of that name (as QM.authenticate). Block message: Id, then Session (the session id passed).
 * The reset count is not used: a message is shown on the day it is sent.
 */
public class QmBroadcastMsgService extends AnyService {

    public Map broadcastMessage(String inUsername, String inPassword, String inGroupname, String inSessionId,
                                String inMessageSubject, String inMessageBody, String inResetCount, String inSendTo) {
        return answer(a -> {
            if (inGroupname.isEmpty()) {
                logOn(inUsername, inPassword, "BRO_MSG");
            } else {
                logOn(inUsername, inPassword, "BRO_MSG", inGroupname);
            }
            int id = new BroadcastMessages(conn).send(getLUser(), inMessageSubject, inMessageBody, inSendTo);
            a.put("message", rows(new String[]{"Id", "" + id}, new String[]{"Session", inSessionId}));
        });
    }
}
