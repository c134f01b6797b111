package it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.fcr;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;

import java.util.ArrayList;

/**
 * A group of calls, in the order they started.
 */
public class FcrCluster {

    private final ArrayList<BasicCall> calls = new ArrayList<>();

    void add(BasicCall c) {
        calls.add(c);
    }

    /**
     * The calls by start time; position i is the (i+1)-th call.
     */
    public ArrayList<BasicCall> getPositionalList() {
        return calls;
    }
}
