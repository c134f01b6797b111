package ch.garlevan.app.queuemetrics.datablocks.arch.containers;

/**
 * Has no fields, so every instance holds the same empty state.
 */
public class GraphDescription {
    
    /**
     * Questa classe descrive cosa un blocco grafico è in grado di disegnare.
     */
}
