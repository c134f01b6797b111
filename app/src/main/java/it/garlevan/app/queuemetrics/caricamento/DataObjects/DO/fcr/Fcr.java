package it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.fcr;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * First-call resolution: groups calls by caller. A caller who called more than once forms a
 * cluster of their calls; the calls of callers who called once are the "FCR" calls; calls without
 * a caller id can't be grouped and stand apart. Within each group calls are by start time.
 */
public class Fcr {

    private final List<FcrCluster> clusters = new ArrayList<>();
    private final FcrCluster fcrCalls = new FcrCluster();
    private final FcrCluster emptyCalls = new FcrCluster();

    public void load(List<? extends BasicCall> calls) {
        List<BasicCall> sorted = new ArrayList<>(calls);
        sorted.sort(Comparator.comparingInt(BasicCall::getTstStart));

        Map<String, FcrCluster> byCaller = new LinkedHashMap<>();
        for (BasicCall c : sorted) {
            String caller = c.getCaller() == null ? "" : c.getCaller().trim();
            if (caller.isEmpty()) {
                emptyCalls.add(c);
            } else {
                byCaller.computeIfAbsent(caller, k -> new FcrCluster()).add(c);
            }
        }
        for (FcrCluster fc : byCaller.values()) {
            if (fc.getPositionalList().size() > 1) {
                clusters.add(fc);
            } else {
                fcrCalls.add(fc.getPositionalList().get(0));
            }
        }
    }

    /**
     * One cluster per caller who called more than once.
     */
    public List<FcrCluster> getClusters() {
        return clusters;
    }

    /**
     * The calls of callers who called once.
     */
    public FcrCluster getFcrCalls() {
        return fcrCalls;
    }

    /**
     * The calls without a caller id.
     */
    public FcrCluster getEmptyCalls() {
        return emptyCalls;
    }
}
