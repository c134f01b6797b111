package ch.garlevan.app.queuemetrics.datablocks.arch.tbl;

import it.garlevan.tpf.common.exceptions.TechException;

/**
 * Produces bytes where DataTableTextRenderer produces a String.
 */
public interface DataTableBinaryRenderer extends DataTableRenderer {

    /**
     * Questo DataTableRenderer è in grado di stampare una DataTable come dati binari
     * @param oDT
     * @throws TechException 
     */
    public byte[] render(DataTable oDT) throws TechException;
    
}
