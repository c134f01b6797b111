/*
 * Turns column values into plain-text cells by translating each one through the decoder supplied
 * to init, which must run before decorate.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects.columns;

import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.ColumnInfo;
import it.garlevan.tpf.presentation.html.st.ColumnProcessor;

public class DecodeCellContents implements ColumnProcessor
{

    /**
     * Stays null until init is called; decorate dereferences it, and getLDecoder hands back
     * whatever init stored.
     */
    private LDecoder oDec = null;
    
    @Override
    public void init(LDecoder oDec)
    {
        this.oDec = oDec;
    }

    @Override
    public LDecoder getLDecoder()
    {
        return oDec;
    }
    
    @Override
    /** take the value of the column and decorate it:
     * @param lt
     * @param iRow
     * @param oCol
     * @return cell containing the data
     * @throws it.garlevan.tpf.common.exceptions.TechException
     */
    public Cell decorate(LTable lt, int iRow, ColumnInfo oCol) throws TechException
    {
        String sVal = lt.getS(iRow, oCol.columnNumber);        
        // The raw value is the key for oDec.k, and the translated result is shown as TEXT, left
        // aligned, with no alarm.
        Cell c = new Cell ( oDec.k(sVal), Cell.Contents.TEXT, Cell.Alignment.LEFT, Cell.Typography.NORMAL, Cell.Alarm.NONE, "");
        return c;
    }

    @Override
    public String sortAs()
    {
        return "T";
    }

    
    
}
