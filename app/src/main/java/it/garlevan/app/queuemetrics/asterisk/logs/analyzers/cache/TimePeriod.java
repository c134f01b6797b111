package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache;

/**
 * A span of epoch seconds, start included and end excluded. A period whose end is not after
 * its start is empty. Instances never change: extend returns a new period.
 */
public class TimePeriod {

    final int start;
    final int end;

    private TimePeriod(int start, int end) {
        this.start = start;
        this.end = end;
    }

    /** The period from start (included) to end (excluded). */
    public static TimePeriod build(int start, int end) {
        return new TimePeriod(start, end);
    }

    /** The empty period, the starting point for extend. */
    public static TimePeriod zero() {
        return new TimePeriod(0, 0);
    }

    public boolean isEmpty() {
        return end <= start;
    }

    /**
     * The smallest period holding this one and the second tst: an empty period extended by 100
     * gives 100-101, and that extended by 90 gives 90-101.
     */
    public TimePeriod extend(int tst) {
        if (isEmpty()) {
            return new TimePeriod(tst, tst + 1);
        }
        return new TimePeriod(Math.min(start, tst), Math.max(end, tst + 1));
    }

    /**
     * How many seconds the two periods share, or -1 when they share none or either is
     * empty or null. 100-200 and 150-300 give 50; 100-200 and 200-300 give -1.
     */
    public int overlaps(TimePeriod other) {
        if (other == null || isEmpty() || other.isEmpty()) {
            return -1;
        }
        int common = Math.min(end, other.end) - Math.max(start, other.start);
        return (common > 0) ? common : -1;
    }

    @Override
    public String toString() {
        if (isEmpty()) {
            return "TimePeriod{empty}";
        }
        return "TimePeriod{" + start + "-" + end + "}";
    }
}
