package it.garlevan.app.queuemetrics.caricamento.DataObjects.calc;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Filter-map-reduce: each item is reduced into the accumulator of every key it maps to; the
 * accumulator of a key is created on the first item that has it. Keys keep the order in which
 * they were first met.
 *
 * @param <V> the items
 * @param <K> the keys
 * @param <A> the accumulators
 */
public abstract class FMR<V, K, A extends Accumulator<K, V>> {

    private Map<K, A> results = new LinkedHashMap<>();

    /**
     * The keys an item counts under (none: the item is left out).
     */
    protected abstract List<K> keysOf(V instance);

    /**
     * A new, empty accumulator for a key first met on this item.
     */
    protected abstract A getAccumulator(V instance);

    public void process(V instance) {
        for (K k : keysOf(instance)) {
            A acc = results.get(k);
            if (acc == null) {
                acc = getAccumulator(instance);
                results.put(k, acc);
            }
            acc.reduce(k, instance);
        }
    }

    public void processAll(Collection<? extends V> items) {
        for (V v : items) {
            process(v);
        }
    }

    /**
     * Forgets every item processed so far.
     */
    public void clear() {
        results = new LinkedHashMap<>();
    }

    /**
     * The accumulators by key, each consolidated.
     */
    public Map<K, A> getResults() {
        for (Map.Entry<K, A> e : results.entrySet()) {
            e.getValue().consolidate(e.getKey());
        }
        return results;
    }
}
