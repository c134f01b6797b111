package it.garlevan.app.queuemetrics.caricamento.DataObjects.calc;

/**
 * Collects the items that share a key in an FMR.
 *
 * @param <K> the key
 * @param <V> the items
 */
public interface Accumulator<K, V> {

    /**
     * Adds one item found under the key.
     */
    void reduce(K key, V item);

    /**
     * Finishes the figures (averages...) once the items are in; may run more than once.
     */
    void consolidate(K key);
}
