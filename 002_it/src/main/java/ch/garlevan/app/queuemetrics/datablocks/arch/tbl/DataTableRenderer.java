package ch.garlevan.app.queuemetrics.datablocks.arch.tbl;

import it.garlevan.tpf.common.containers.LDecoder;

/**
 * Text and binary renderers both extend this and share the setup step.
 */
public interface DataTableRenderer {

    /**
     * L'interfaccia renderer per la stampa delle tabelle.
     * @param oDec
     */
    public void setup(LDecoder oDec);
    
}
