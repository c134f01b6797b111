package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Keeps recently ended calls indexed by their Asterisk call id, so that they can be looked up again.
 * Call reset() to start anew and iterate forward only.
 */
public class RecentFinder {

    // after so many seconds from the last cleanup, perform a forced cleanup
    public static final int CLEANUP_AFTER_SEC = 1800;

    /**
     * Call id to every stored call with that id, as a list because the same id can be added more
     * than once (for example from both the taken and lost lists).
     */
    Map<String, List<BasicCall>> data;
    /**
     * Newest taken call added so far. The next walk over the taken list stops on it; the match is
     * by identity, not by equals.
     */
    BasicCall lastTaken;
    BasicCall lastLost;
    int totalAdded;
    /**
     * tstLimit of the last forced cleanup. It starts at 0, so the first cleanup runs only once
     * tstLimit goes past CLEANUP_AFTER_SEC.
     */
    int limitLastCleanup;

    public RecentFinder() {

        reset();
    }

    /**
     * clears and resets
     */
    public void reset() {
        data = new HashMap<>();
        lastTaken = null;
        lastLost = null;
        totalAdded = 0;
        limitLastCleanup = 0;
    }

    /**
     * This is the default method to be used: given rows to add, and given current absolute time,
     * add new rows, and cleanup old data
     * @param tstLimit
     * @param takenCalls
     * @param lostCalls
     */
    public void updateAll( int tstLimit, List<TakenCall> takenCalls, List<LostCall> lostCalls) {
        // Cleanup runs before adding. Added calls are already filtered against the same tstLimit,
        // so nothing added here is dropped straight away.
        cleanup(tstLimit);
        addTaken(takenCalls, tstLimit);
        addLost(lostCalls, tstLimit);
    }

    public void addTaken(List<? extends BasicCall> calls, int tstLimit) {
        lastTaken = addFromList(calls, tstLimit, lastTaken);
    }

    public void addLost(List<? extends BasicCall> calls, int tstLimit) {
        lastLost = addFromList(calls, tstLimit, lastLost);
    }

    /**
     * Walks from the end of the list and stops at the first already-seen or too-old call, so the
     * list must keep its newest calls at the end. Returns the newest call added, or the given last
     * call if nothing was added.
     */
    public BasicCall addFromList(List<? extends BasicCall> calls, int tstLimit, BasicCall last) {
        BasicCall ret = null;
        int nAdded = 0;
        // walk backwards until the last call already seen or a call that is too old
        for(int i = calls.size()-1; i>=0; i--) {
            BasicCall cl = calls.get(i);
            if (cl==last || !isValidCall(cl, tstLimit)) break;
            if (ret==null) { ret = cl; }
            String sastNum = cl.getAstCallId();
            List<BasicCall> arr = data.get(sastNum);
            if (arr==null) arr=new ArrayList<>(1);
            arr.add(cl);
            data.put(sastNum, arr);
            nAdded += 1;
        }
        totalAdded += nAdded;
        return (ret == null) ? last : ret;
    }

    public static boolean isValidCall(BasicCall cl, int tstLimit) {
        // A call that ends exactly at tstLimit is still valid.
        return cl.getTstEnd() >= tstLimit;
    }

    private List<BasicCall> keepValidCalls(List<BasicCall> arIn, int tstLimit) {
        // Always builds a new list, newest first; the list passed in is left unchanged.
        List<BasicCall> out = arIn.stream()
                .filter(cl -> isValidCall(cl, tstLimit))
                .sorted(Comparator.comparingInt(BasicCall::getTstEnd).reversed())  // newer calls first
                .collect(Collectors.toList());
        return out;
    }

    public List<BasicCall> fetch(String sastNum, int tstLimit) {
        List<BasicCall> arr = data.get(sastNum);
        // An unknown id gives an empty immutable list, never null.
        if (arr == null) return Collections.emptyList();
        return keepValidCalls(arr, tstLimit);
    }

    /**
     * Removes old data, to avoid memory leaks
     * @param tstLimit
     * @return always 0
     */
    public int forceCleanup(int tstLimit) {
        List<String> keysToDrop = new ArrayList<>();
        for(Map.Entry<String, List<BasicCall>> el: data.entrySet()) {
            // Replacing the value of an existing key does not change the map's structure, so it is
            // allowed while iterating. Removals are collected and done after the loop.
            List<BasicCall> arr = keepValidCalls(el.getValue(), tstLimit);
            if (arr.isEmpty()) {
                keysToDrop.add(el.getKey());
            } else if (arr.size()!=el.getValue().size()){
                // avoid too much write operations
                data.put(el.getKey(), arr);
            }
        }
        for(String sastNum: keysToDrop) {
            data.remove(sastNum);
        }
        limitLastCleanup = tstLimit;
        return 0;
    }

    /**
     * Periodically forces a cleanup, in order to avoid memory leaks
     * @param tstLimit
     * @return the result of forceCleanup (or <0 if inactive)
     */
    public int cleanup(int tstLimit) {
        // Example: with the last cleanup at 1000, a cleanup runs only once tstLimit is above 2800;
        // 2800 itself is not enough.
        if ((tstLimit- limitLastCleanup) > CLEANUP_AFTER_SEC) {
            return    forceCleanup(tstLimit);
        } else {
            return -1;
        }
    }
}
