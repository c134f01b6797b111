package it.garlevan.app.queuemetrics.caricamento.DataObjects.calc;

import java.util.List;

/**
 * An FMR where each item may count under several keys (or none).
 */
public abstract class MultiFMR<V, K, A extends Accumulator<K, V>> extends FMR<V, K, A> {

    protected abstract List<K> getKeys(V instance);

    @Override
    protected List<K> keysOf(V instance) {
        return getKeys(instance);
    }
}
