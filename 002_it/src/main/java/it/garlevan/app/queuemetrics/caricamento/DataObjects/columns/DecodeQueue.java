/*
 * Replaces queue codes in a column with their descriptions by scanning a queue table whose column
 * 1 holds the code and column 0 the description.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects.columns;

import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.ColumnInfo;
import it.garlevan.tpf.presentation.html.st.ColumnProcessor;

/** Retrieve the queue description instead of showing the queuename
 *
 */
public class DecodeQueue implements ColumnProcessor
{

    final LTable ltQueues;
    
    @Override
    public void init(LDecoder oDec)
    {
        
    }

    @Override
    public LDecoder getLDecoder()
    {
        return null;
    }
    
    public DecodeQueue(LTable ltQueues)
    {
        this.ltQueues = ltQueues;
    }    

    /**
     * Take the value of the column and decorate it:
     *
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
        // Defaults to the raw value, so a code missing from the table is shown unchanged.
        String sDecoded = sVal;
        
        // Linear scan per cell where the first row whose column 1 matches case-insensitively wins,
        // e.g. a row ("Sales line", "q100") turns "Q100" into "Sales line"; later duplicates are
        // ignored.
        for ( int i=0; i<ltQueues.numRows(); i++ )
        {
            if ( sVal.equalsIgnoreCase( ltQueues.getS(i, 1) ) )
            {
                sDecoded = ltQueues.getS(i, 0);
                break;
            }
        }
        
        // Emitted as HTML_TD content, so the description is inserted as markup.
        Cell c = new Cell ( sDecoded, Cell.Contents.HTML_TD, Cell.Alignment.LEFT, Cell.Typography.NORMAL, Cell.Alarm.NONE, "");
        return c;
    }

    @Override
    public String sortAs()
    {
        return "T";
    }

    
}
