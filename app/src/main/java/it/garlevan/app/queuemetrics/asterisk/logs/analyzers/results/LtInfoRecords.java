package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;

/**
 * Calls that never reached a queue (IVR only), one row each:
 * 0 call id, 1 caller, 2 server, 3 DNIS, 4 start, 5 IVR path, 6 IVR time, 7 IVR goal, 8 queue,
 * 9 call tag, 10 number of variables, 11 number of features, 12 the list of call events.
 */
public class LtInfoRecords extends LtObjectList<InfoRecord> {

    @Override
    protected void fillRow(int r, InfoRecord ir) {
        putS(r, 0, ir.getAstCallId());
        putS(r, 1, ir.getCaller());
        putS(r, 2, ir.getServerId());
        putS(r, 3, ir.getDnis());
        putI(r, 4, ir.getTstStart());
        putS(r, 5, ir.ivrChoice());
        putI(r, 6, ir.getIvrTime());
        putS(r, 7, ir.ivrGoal());
        putS(r, 8, ir.getQueue());
        putS(r, 9, ir.getCallTag());
        putI(r, 10, ir.getVariables().size());
        putI(r, 11, ir.getFeatures().size());
        putObject(r, 12, ir.getCallEvents());
    }
}
