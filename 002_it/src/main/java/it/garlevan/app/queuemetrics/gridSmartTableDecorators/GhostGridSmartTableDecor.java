package it.garlevan.app.queuemetrics.gridSmartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;

/**
 * Genera una colonna nascosta
 * 
 */
public class GhostGridSmartTableDecor extends GridSmartTableDecor{
    /**
     * Width is ignored and the cell is 0px wide, but the value is still posted through the hidden
     * field, so parse() gets it back unchanged.
     */
    public GhostGridSmartTableDecor(GridSmartTable gridSmartTable) {
        super(gridSmartTable);
    }
    
    /**
     * Genera il codice HTML del dato.
     *
     * @param lTable    dato da renderizzare
     * @param row       x
     * @param col       y
     * @return HTML
     */
    public String decorate( LTable lTable, int row, int col, String width ){
        String originalValue = lTable.getS(row, col);
        
        String hiddenElement = renderHiddenField(originalValue, row, col);
        
        String ret = "<td class='stData' style='width: 0px;' align='right'>"+
                hiddenElement+
                "</td>\n";
        return ret;
    }

}
