/*
 * Accumulates int samples as a count, a sum, a minimum and a maximum, and derives the average on
 * demand by integer division; add merges another accumulator into this one. Until the first
 * sample, every getter returns 0.
 */
package it.garlevan.app.queuemetrics.caricamento.ivr.BO;

/**
 * Utility object to accumulate data
 */
public class AvgMinMax {
    private int nHits = 0;
    private int total = 0;
    private int min = 0;
    private int max = 0;

    public void update(int val) {
        // The first sample seeds both extremes, so the initial zeros are never compared as if they
        // were values.
        if (nHits==0) {
            min = val;
            max = val;
        }
        nHits++;
        total += val;
        if (val>max) max = val;
        if (val<min) min = val;
    }

    public int getHits() {
        return nHits;
    }

    public int getTotal() {
        return total;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    public int getAvg() {
        if (nHits>0) return total/nHits;
        else return 0;
    }

    public void add(AvgMinMax other) {
        // An empty accumulator copies the other's extremes, and an empty other leaves them
        // unchanged.
        if (nHits==0) {
            min = other.min;
            max = other.max;
        } else if (other.nHits>0) {
            if (min>other.min) min = other.min;
            if (max<other.max) max = other.max;
        }
        nHits += other.nHits;
        total += other.total;
    }

}
