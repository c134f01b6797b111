package ch.garlevan.app.queuemetrics.qap.amo;

import it.garlevan.tpf.common.containers.tuples.TupSI;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Selects a text entry in a collection with a given weight
 */
public class Shuffler {
    static final Logger logger = LoggerFactory.getLogger(Shuffler.class);

    // RNG
    protected Random rng = null;

    // Internal data - we preserve the order but use weights to select
    protected List<WeightedTuple> data = new ArrayList<>();
    /**
     * This is the sum of all accepted weights. Each tuple covers the range [from, to). For
     * example, weights 3 and 1 give A [0,3) and B [3,4), with maxValue 4, so A is picked three
     * times in four.
     */
    protected int maxValue = 0;


    /**
     * Builds a shuffler with a new RNG.
     * @return
     */
    public static Shuffler build() {
        Shuffler ret = new Shuffler();
        ret.rng = new Random();
        return ret;
    }


    /**
     * Builds a shuffler based on an existing RNG - useful for simulations
     * @param r
     * @return
     */
    public static Shuffler buildFromRng( Random r) {
        return build().setRng(r);
    }

    /**
     * Adds an existing RNG to the Shuffler.
     * @param r
     * @return
     */
    public Shuffler setRng( Random r) {
        this.rng = r;
        return this;
    }


    /**
     * Gives an empty shuffler sharing this one's RNG
     * @return
     */
    public Shuffler asNew() {
        // The RNG is shared, so a seeded Random keeps producing one continuing sequence across
        // shufflers.
        Shuffler ret = build().setRng(rng);
        return ret;
    }


    /**
     * Adds an entry to the data handled by the shuffler
     * @param item
     * @param weight
     * @return
     */
    public Shuffler addEntry(String item, int weight) {
        // Zero or negative weights are skipped, which keeps every range non-empty and the ranges
        // contiguous from 0.
        if (weight <= 0) {
            logger.warn("Cannot add element {} for shuffling: weight is {}, skipping.", item, weight);
            return this;
        }

        WeightedTuple wt = new WeightedTuple();
        wt.item = item;
        wt.weight = weight;
        wt.from = maxValue;
        wt.to = maxValue + weight;

        // Insertion order is preserved, and each tuple starts where the previous one ended.
        data.add(wt);
        maxValue = wt.to;

        return this;
    }


    /**
     * Adds all the entries in a collection to the shuffler - using weight 1
     * @param ll
     * @return
     */
    public Shuffler addEntries( Collection<String> ll) {
        for(String x : ll) {
            addEntry(x, 1);
        }
        return this;
    }


    /**
     * Adds all the weighted entries to the shuffler
     * @param ll tuples of string / weight
     * @return
     */
    public Shuffler addWeightedEntries( Collection<TupSI> ll ) {
        for( TupSI x : ll) {
            addEntry(x.first, x.last);
        }
        return this;
    }


    /**
     * Extract an element from the collection based on RNG selection
     * @return
     */
    public String extractItem() {
        // The rng is set only through build or setRng, so an instance created any other way has no
        // RNG here.
        if (data.isEmpty()) throw new IllegalArgumentException("Cannot extract item from an empty collection");
        // The value lies in [0, maxValue), which always falls inside some tuple's range.
        int val = rng.nextInt(maxValue);
        WeightedTuple wt = getTupleAtWeight(val);
        return wt.item;
    }


    /**
     * Selects the tuple where our number lies between "from" and "to"
     * @param val
     * @return
     */
    protected WeightedTuple getTupleAtWeight(int val) {
        for(WeightedTuple wx : data) {
            if ( val >= wx.from && val < wx.to) {
                return wx;
            }
        }
        // This is reached only if val lies outside [0, maxValue).
        logger.error("Cannot find index {} in dataset {}", val, data);
        throw new IllegalArgumentException("Cannot find index: " + val);
    }


    /**
     * Selects an integer between 0 (inclusive) and "max" (exclusive)
     * @param max
     * @return
     */
    public int nextInt( int max ) {
        return rng.nextInt(max);
    }




    //------------------
    protected static class WeightedTuple {
        protected String item = "";
        protected int weight = 0;
        protected int from = 0;
        protected int to = 0;

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("WeightedTuple{");
            sb.append("item='").append(item).append('\'');
            sb.append(", weight=").append(weight);
            sb.append(", from=").append(from);
            sb.append(", to=").append(to);
            sb.append('}');
            return sb.toString();
        }
    }


}
