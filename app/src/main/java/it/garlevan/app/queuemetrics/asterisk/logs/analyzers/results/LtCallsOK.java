package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.AttemptEvent;

/**
 * Taken calls, one row each:
 * 0 call id, 1 caller, 2 end, 3 wait, 4 talk, 5 disconnection reason, 6 agent, 7 transfer to,
 * 8 queue, 9 entered, 10 attempts, 11 url, 12 outcome, 13 server, 14 stints, 15 entry position,
 * 16 DNIS, 17 IVR path, 18 agent of the last attempt, 19 has attempts (1/0), 20 last attempt
 * ringing or unanswered (1/0), 21 bridged channel, 22 holds, 23 hold time, 24 IVR wait
 * (-1 none), 25 start, 26 IVR time, 27 outbound (1/0), 28 call tag, 29 number of variables,
 * 30 number of features, 31 the Stints object (or null), 33 the list of call events.
 */
public class LtCallsOK extends LtObjectList<TakenCall> {

    @Override
    protected void fillRow(int r, TakenCall c) {
        putS(r, 0, c.getAstCallId());
        putS(r, 1, c.getCaller());
        putI(r, 2, c.getTstEnd());
        putI(r, 3, c.getWaitLen());
        putI(r, 4, c.getCallLen());
        putS(r, 5, c.getReasonOk());
        putS(r, 6, c.getAgent());
        putS(r, 7, c.getTransfer());
        putS(r, 8, c.getQueue());
        putI(r, 9, c.getTstEnter());
        putI(r, 10, c.getAttempts());
        putS(r, 11, c.getUrl());
        putS(r, 12, c.getComplCode());
        putS(r, 13, c.getServerId());
        putI(r, 14, c.getNStints());
        putI(r, 15, c.getoPos());
        putS(r, 16, c.getDnis());
        putS(r, 17, c.ivrChoice());
        AttemptEvent ae = c.getLastAttemptEvent();
        putS(r, 18, ae == null ? "" : ae.getAgent());
        putI(r, 19, flag(ae != null));
        putI(r, 20, flag(ae != null && ae.isAA()));
        putS(r, 21, c.getBridged());
        putI(r, 22, c.getMohEvents());
        putI(r, 23, c.getMohDuration());
        putI(r, 24, c.getIvrWait());
        putI(r, 25, c.getTstStart());
        putI(r, 26, c.getIvrTime());
        putI(r, 27, flag(c.isOutbound()));
        putS(r, 28, c.getCallTag());
        putI(r, 29, c.getVariables().size());
        putI(r, 30, c.getFeatures().size());
        putObject(r, 31, c.getStints());
        putObject(r, 33, c.getCallEvents());
    }
}
