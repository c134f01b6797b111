package it.garlevan.tpf.common.debug;

import java.util.ArrayList;
import java.util.List;

/**
 * A stopwatch with laps: each {@link #label} marks a point in time, and {@link #dumpAsTable}
 * lists how long each step took.
 */
public class LTimer {

    private final long start = System.currentTimeMillis();
    private final List<String> labels = new ArrayList<>();
    private final List<Long> times = new ArrayList<>();

    public LTimer() {
    }

    /**
     * Marks the end of a step (or the start of the next one) with a name.
     */
    public void label(String name) {
        labels.add(name);
        times.add(System.currentTimeMillis());
    }

    /**
     * One line a label: milliseconds since the previous label (or since the timer was made),
     * milliseconds since the timer was made, and the label.
     */
    public String dumpAsTable() {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("%8s %8s  %s%n", "step ms", "total ms", "label"));
        long prev = start;
        for (int i = 0; i < labels.size(); i++) {
            long t = times.get(i);
            sb.append(String.format("%8d %8d  %s%n", t - prev, t - start, labels.get(i)));
            prev = t;
        }
        sb.append(String.format("%8d %8d  %s%n", System.currentTimeMillis() - prev, System.currentTimeMillis() - start, "(now)"));
        return sb.toString();
    }
}
