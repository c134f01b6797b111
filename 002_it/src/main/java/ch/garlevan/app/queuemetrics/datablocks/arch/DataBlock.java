package ch.garlevan.app.queuemetrics.datablocks.arch;

import it.garlevan.tpf.common.exceptions.TechException;

public interface DataBlock {

    /**
     * Inizializza il blocco con i parametri indicati.
     *
     * @param params
     */
    public void init(String params);
    
    /**
     * compute gets the console so it can read shared inputs and request other blocks.
     */
    public void compute(BlockConsole oMacchina) throws TechException;
    
    public int size();
    
}
