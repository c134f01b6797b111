package it.garlevan.app.queuemetrics.gridSmartTableDecorators;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;

import java.util.Date;

/**
 *  Decoratore che stampa a video un timestamp in secondi come data.
 *
 * Il cambiamento è fatto a runtime, nel value rimane il vecchio valore.
 * 
 */
public class HourTimeStampGridSmartTableDecor extends GridSmartTableDecor{
    public HourTimeStampGridSmartTableDecor(GridSmartTable gridSmartTable) {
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
        // The cell holds seconds since the epoch and Date wants milliseconds, so a value of 1000
        // becomes 1000000.
        long originalValue = U.clng(lTable.getS(row, col));
        Date hTime = new Date(originalValue*1000);
        String renderedValue = dtl.getDateCompleteShort(hTime);
        
        
        // The hidden field keeps the raw seconds string, not the formatted date, so parse() writes
        // back the original value.
        String hiddenElement = renderHiddenField(lTable.getS(row, col), row, col);
        
        String ret = "<td class='stData' style='width: "+width+"px;' align='right'>"+
                renderedValue+
                hiddenElement+
                "</td>\n";
        return ret;
    }

}
