package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.AttemptEvent;

/**
 * Lost calls, one row each:
 * 0 call id, 1 caller, 2 end, 3 disconnection reason, 4 position at exit, 5 wait, 6 queue,
 * 7 entered, 8 attempts, 9 url, 10 outcome, 11 key pressed, 12 server, 13 stints, 14 entry
 * position, 15 DNIS, 16 IVR path, 17 agent, 18 agent of the last attempt, 19 has attempts (1/0),
 * 20 last attempt ringing or unanswered (1/0), 21 IVR wait (-1 none), 22 start, 23 IVR time,
 * 24 outbound (1/0), 25 call tag, 26 number of variables, 27 number of features, 28 the Stints
 * object (or null), 29 the list of call events, 30 stints again.
 */
public class LtCallsKO extends LtObjectList<LostCall> {

    @Override
    protected void fillRow(int r, LostCall c) {
        putS(r, 0, c.getAstCallId());
        putS(r, 1, c.getCaller());
        putI(r, 2, c.getTstEnd());
        putS(r, 3, c.getReasonKo());
        putI(r, 4, c.getQueuePos());
        putI(r, 5, c.getWaitLen());
        putS(r, 6, c.getQueue());
        putI(r, 7, c.getTstEnter());
        putI(r, 8, c.getAttempts());
        putS(r, 9, c.getUrl());
        putS(r, 10, c.getComplCode());
        putS(r, 11, c.getKeyPressed());
        putS(r, 12, c.getServerId());
        putI(r, 13, c.getNStints());
        putI(r, 14, c.getoPos());
        putS(r, 15, c.getDnis());
        putS(r, 16, c.ivrChoice());
        putS(r, 17, c.getAgent());
        AttemptEvent ae = c.getLastAttemptEvent();
        putS(r, 18, ae == null ? "" : ae.getAgent());
        putI(r, 19, flag(ae != null));
        putI(r, 20, flag(ae != null && ae.isAA()));
        putI(r, 21, c.getIvrWait());
        putI(r, 22, c.getTstStart());
        putI(r, 23, c.getIvrTime());
        putI(r, 24, flag(c.isOutbound()));
        putS(r, 25, c.getCallTag());
        putI(r, 26, c.getVariables().size());
        putI(r, 27, c.getFeatures().size());
        putObject(r, 28, c.getStints());
        putObject(r, 29, c.getCallEvents());
        putI(r, 30, c.getNStints());
    }
}
