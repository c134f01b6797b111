package it.garlevan.app.queuemetrics.caricamento.DataObjects.calc;

import java.util.Collections;
import java.util.List;

/**
 * An FMR where each item counts under exactly one key.
 */
public abstract class SingleFMR<V, K, A extends Accumulator<K, V>> extends FMR<V, K, A> {

    protected abstract K getKey(V instance);

    @Override
    protected List<K> keysOf(V instance) {
        return Collections.singletonList(getKey(instance));
    }
}
