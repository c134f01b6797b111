package ch.garlevan.app.queuemetrics.datablocks.arch;

import ch.garlevan.app.queuemetrics.datablocks.arch.containers.GraphDescription;

/**
 * Every graphable block is also renderable and must implement render and describe.
 */
public interface GraphableBlock extends RenderableBlock {

    /**
     * Dato un blocco grafico, self-descrive cosa è in grado di disegnare
     */
    public GraphDescription describeGraph();

}
