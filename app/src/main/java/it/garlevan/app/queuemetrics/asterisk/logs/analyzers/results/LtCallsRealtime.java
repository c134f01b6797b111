package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.AttemptEvent;

/**
 * Calls in progress, one row each; times are timestamps, so that the page counts up to now:
 * 0 queue, 1 call id, 2 entered, 3 answered (0 while waiting), 4 status ("wait" or "talk"),
 * 5 agent, 6 caller, 7 agent being rung now, 8 when the last attempt started, 9 attempts, 10 url,
 * 11 outcome, 12 server, 13 agent of the last attempt, 14 has attempts (1/0), 15 last attempt
 * ringing or unanswered (1/0), 16 bridged channel, 17 holds, 18 hold time, 19 on hold since
 * (0 if not), 20 DNIS, 21 entry position, 22 IVR path, 23 start, 24 IVR time, 25 call tag,
 * 26 number of variables, 27 number of features, 28 outbound (1/0), 30 the list of call events.
 */
public class LtCallsRealtime extends LtObjectList<BasicCall> {

    public static final String STATUS_WAITING = "wait";
    public static final String STATUS_TALKING = "talk";

    @Override
    protected void fillRow(int r, BasicCall c) {
        putS(r, 0, c.getQueue());
        putS(r, 1, c.getAstCallId());
        putI(r, 2, c.getTstEnter());
        int answered = c.getTstAnswered();
        putI(r, 3, answered);
        putS(r, 4, answered > 0 ? STATUS_TALKING : STATUS_WAITING);
        putS(r, 5, c.getAgent());
        putS(r, 6, c.getCaller());
        AttemptEvent ae = c.getLastAttemptEvent();
        boolean ringing = ae != null && ae.getType() == AttemptEvent.Type.RINGING;
        putS(r, 7, ringing ? ae.getAgent() : "");
        putI(r, 8, ae == null ? 0 : ae.getTimestamp());
        putI(r, 9, c.getAttempts());
        putS(r, 10, c.getUrl());
        putS(r, 11, c.getComplCode());
        putS(r, 12, c.getServerId());
        putS(r, 13, ae == null ? "" : ae.getAgent());
        putI(r, 14, flag(ae != null));
        putI(r, 15, flag(ae != null && ae.isAA()));
        putS(r, 16, c.getBridged());
        putI(r, 17, c.getMohEvents());
        putI(r, 18, c.getMohDuration());
        putI(r, 19, c.getMohSince());
        putS(r, 20, c.getDnis());
        putI(r, 21, c.getoPos());
        putS(r, 22, c.ivrChoice());
        putI(r, 23, c.getTstStart());
        putI(r, 24, c.getIvrTime());
        putS(r, 25, c.getCallTag());
        putI(r, 26, c.getVariables().size());
        putI(r, 27, c.getFeatures().size());
        putI(r, 28, flag(c.isOutbound()));
        putObject(r, 30, c.getCallEvents());
    }
}
