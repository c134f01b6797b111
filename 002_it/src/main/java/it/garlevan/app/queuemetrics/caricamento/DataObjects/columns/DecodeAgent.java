/*
 * Renders a table column of agent codes as HTML cells, passing each raw value together with the
 * agent table given at construction to FA.decodificaAgenteWithIcon.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects.columns;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.ColumnInfo;
import it.garlevan.tpf.presentation.html.st.ColumnProcessor;

public class DecodeAgent implements ColumnProcessor
{

    /**
     * Lookup table handed to every decode call; it is set once in the constructor and shared by
     * all rows.
     */
    final LTable ltAgenti;
    
    @Override
    public void init(LDecoder oDec)
    {
        
    }

    @Override
    public LDecoder getLDecoder()
    {
        return null;
    }
    
    public DecodeAgent(LTable ltAgenti)
    {
        this.ltAgenti = ltAgenti;
    }    

    @Override
    public Cell decorate(LTable lt, int iRow, ColumnInfo oCol) throws TechException
    {
        String sVal = lt.getS(iRow, oCol.columnNumber);        
        String sDecoded = FA.decodificaAgenteWithIcon(sVal, ltAgenti);
        // The content type is HTML_TD, so the decoded string goes into the cell as markup rather
        // than plain text.
        Cell c = new Cell ( sDecoded, Cell.Contents.HTML_TD, Cell.Alignment.LEFT, Cell.Typography.NORMAL, Cell.Alarm.NONE, "");
        return c;
    }

    @Override
    public String sortAs()
    {
        return "T";
    }

    
}
