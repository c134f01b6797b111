package ch.garlevan.app.queuemetrics.datablocks.arch.tbl;

import it.garlevan.tpf.common.exceptions.TechException;

/**
 * Produces a String; byte output goes through DataTableBinaryRenderer instead.
 */
public interface DataTableTextRenderer extends DataTableRenderer {

    public void setSeparators(String colSep, String rowSep);

    /**
     * Questo DataTableRenderer è in grado di stampare una stringa a fronte di una
     * DataTable
     * @param oDT
     * @throws TechException 
     */
    public String render(DataTable oDT) throws TechException;
    
}
