package it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.Details;

import it.garlevan.tpf.common.containers.LTable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Talk and idle times of the agents, one row per taken call (ltOK, see LtCallsOK) answered by an
 * agent within the period [tstStart, tstEnd). The idle time of a call is the time the agent spent
 * without calls before answering it: since the end of the agent's previous call, or since the
 * start of the period for the first one; never below 0 (overlapping calls).
 * <p>
 * Table columns: 0 queue, 1 agent, 2 caller, 3 call id, 4 entered, 5 call start, 6 connect,
 * 7 end, 8 IVR time, 9 wait, 10 talk, 11 total duration, 12 idle; rows by agent, then connect.
 */
public class OD07_TalkAndIdleTimes {

    public LTable compute(LTable ltOK, int tstStart, int tstEnd) {
        LTable lt = new LTable();
        for (TalkIdleDetails d : computeList(ltOK, tstStart, tstEnd)) {
            int r = lt.numRows();
            lt.putS(r, 0, d.queue);
            lt.putS(r, 1, d.agent);
            lt.putS(r, 2, d.caller);
            lt.putS(r, 3, d.uid);
            lt.putI(r, 4, d.enter);
            lt.putI(r, 5, d.ivr);
            lt.putI(r, 6, d.connect);
            lt.putI(r, 7, d.end);
            lt.putI(r, 8, d.ivrDur);
            lt.putI(r, 9, d.wait);
            lt.putI(r, 10, d.talk);
            lt.putI(r, 11, d.totDur);
            lt.putI(r, 12, d.idle);
        }
        return lt;
    }

    public static List<TalkIdleDetails> computeList(LTable ltOK, int tstStart, int tstEnd) {
        List<TalkIdleDetails> l = new ArrayList<>();
        for (int r = 0; ltOK != null && r < ltOK.numRows(); r++) {
            TalkIdleDetails d = new TalkIdleDetails();
            d.agent = ltOK.getS(r, 6);
            d.enter = ltOK.getI(r, 9);
            d.wait = ltOK.getI(r, 3);
            d.connect = d.enter + d.wait;
            if (d.agent.isEmpty() || d.connect < tstStart || d.connect >= tstEnd) continue;
            d.queue = ltOK.getS(r, 8);
            d.caller = ltOK.getS(r, 1);
            d.uid = ltOK.getS(r, 0);
            d.ivr = ltOK.getI(r, 25);
            d.ivrDur = ltOK.getI(r, 26);
            d.talk = ltOK.getI(r, 4);
            d.end = d.connect + d.talk;
            d.totDur = d.end - d.ivr;
            l.add(d);
        }
        l.sort(Comparator.comparing((TalkIdleDetails d) -> d.agent).thenComparingInt(d -> d.connect));

        String agent = null;
        int lastEnd = tstStart;
        for (TalkIdleDetails d : l) {
            if (!d.agent.equals(agent)) {
                agent = d.agent;
                lastEnd = tstStart;
            }
            d.idle = Math.max(0, d.connect - lastEnd);
            lastEnd = Math.max(lastEnd, d.end);
        }
        return l;
    }
}
