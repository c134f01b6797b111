/*
 * Groups the failed attempts found on taken and lost calls by agent and source queue, counting
 * each pair's attempts and keeping the latest attempt end time. It then emits one table row per
 * pair, sorted on that time. Callers build an instance with init, passing both call lists, and
 * then call calcReport, which reads both lists without null checks.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.reportcalcs;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.AttemptEvent;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.DOItem;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.tuples.TupS;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class At04_AttAQ implements DOItem {
    List<TakenCall> takenCalls = null;
    List<LostCall> lostCalls = null;

    /**
     * Only the list references are stored, so the caller's lists are what calcReport later reads.
     */
    public static At04_AttAQ init(List<TakenCall> takenCalls, List<LostCall> lostCalls) {
        At04_AttAQ at = new At04_AttAQ();

        at.lostCalls = lostCalls;
        at.takenCalls = takenCalls;

        return at;
    }

    @Override
    public LTable calcReport() {
        // The map is keyed on the agent/queue pair, so attempts on the same pair from taken and
        // lost calls add up in one entry.
        Map<TupS, Dt> dts = new HashMap<>();

        // Process taken calls and lost calls by source queue
        takenCalls.stream()
                .forEach(c -> processCall(c, dts));

        lostCalls.stream()
                .forEach(c -> processCall(c, dts));

        LTable lt = new LTable();

        for (Dt dt : dts.values()) {
            dt.addToLTable(lt);
        }

        // Entries come out of a HashMap in no set order, so this sort on the latest-attempt column
        // fixes the row order.
        lt.sortI(C.LAST_FAILED_ATTEMPT.ordinal(), false);
        return lt;
    }

    private void processCall(BasicCall call, Map<TupS, Dt> dts) {
        List<AttemptEvent> attempts = call.getListOfLostAttempts();

        // Use only the source queue on the BasicCall
        String queue = call.getQueue();

        // Each attempt counts against its own agent but against the call's queue. For example, a
        // call on queue Q with two lost attempts by agent A and one by B adds (Q, A, 2) and (Q, B,
        // 1).
        for(AttemptEvent attempt : attempts) {
            String agent = attempt.getAgent();
            int endingTst = attempt.getEndingTimestamp();

            Dt.get(dts, agent, queue).countAttempt(endingTst);
        }
    }


    /**
     * The ordinals are the column indexes used by addToLTable and by the sort, so reordering the
     * constants moves the columns.
     */
    public enum C {
        QUEUE, // 0 - QUEUENAME
        AGENT, // 1 - AGENTCODE
        LAST_FAILED_ATTEMPT, // 2 - LAST_ATTEMPT
        FAILED_ATTEMPTS_N // 3 - N_ATTEMPTS
    }

    static class Dt {
        String agent = "";
        String queue = "";
        int nFailedAttempts = 0;
        int tstLastFailedAttempt = 0;

        public static Dt get(Map<TupS, Dt> map, String agent, String queue) {
            // Nest the agent/queue lookup in a higher level tuple, so as to avoid conflicts in crossed agent/queues
            return map.computeIfAbsent(new TupS(agent, queue), k -> {
                Dt dt = new Dt();
                dt.agent = k.first;
                dt.queue = k.last;
                return dt;
            });
        }

        /**
         * Ending times 100, 250 and 180 give a count of 3 and a last time of 250; a time of zero
         * or below never replaces the initial 0.
         */
        public void countAttempt(int endingTst) {
            nFailedAttempts++;
            if (endingTst > tstLastFailedAttempt) tstLastFailedAttempt = endingTst;
        }

        public void addToLTable(LTable lt) {
            // Writing at numRows appends a new row, so each entry adds exactly one row.
            int rowNum = lt.numRows();

            lt.putS(rowNum, C.QUEUE.ordinal(), queue);
            lt.putS(rowNum, C.AGENT.ordinal(), agent);
            lt.putI(rowNum, C.FAILED_ATTEMPTS_N.ordinal(), nFailedAttempts);
            lt.putI(rowNum, C.LAST_FAILED_ATTEMPT.ordinal(), tstLastFailedAttempt);
        }
    }
}
