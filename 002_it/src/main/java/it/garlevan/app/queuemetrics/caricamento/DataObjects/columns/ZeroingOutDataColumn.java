package it.garlevan.app.queuemetrics.caricamento.DataObjects.columns;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.ColumnInfo;
import it.garlevan.tpf.presentation.html.st.ColumnProcessor;

/** Utility column processor - shows a date, or nothing when the value is zero
 */
public class ZeroingOutDataColumn implements ColumnProcessor
{
    @Override
    public void init(LDecoder oDec)
    {
        
    }

    @Override
    public LDecoder getLDecoder() 
    {
        return null;
     }

    /** take the value of the column and decorate it:
     * @param lt
     * @param iRow
     * @param oCol
     * @return cell containing the data
     * @throws it.garlevan.tpf.common.exceptions.TechException
     */
    @Override
    public Cell decorate(LTable lt, int iRow, ColumnInfo oCol) throws TechException
    {
        String sVal = lt.getS(iRow, oCol.columnNumber);
        if ( U.cint(sVal) == 0 ) {
            return Cell.asPlainTextValue("");
        } else {        
            return new Cell ( sVal, Cell.Contents.DATE_SHORT, Cell.Alignment.CENTER, Cell.Typography.NORMAL, Cell.Alarm.NONE, "");
        }
    }

    /**
     * @return the sort type of the column - numeric so it sorts decently
     */
    public String sortAs() 
    {
        return "!i";
    }
    
}
