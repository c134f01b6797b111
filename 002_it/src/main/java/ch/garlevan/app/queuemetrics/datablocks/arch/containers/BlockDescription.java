package ch.garlevan.app.queuemetrics.datablocks.arch.containers;

/**
 * Has no fields, so every instance holds the same empty state.
 */
public class BlockDescription {

    /**
     * Questo costrutto descrive un blocco renderizzabile.
     */
}
