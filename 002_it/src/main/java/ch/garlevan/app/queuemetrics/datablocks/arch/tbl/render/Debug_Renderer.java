/*
 * Dumps a DataTable as raw diagnostic text, without localizing or formatting any cell. The output
 * begins with NEWLINE, then a row of column types, then a row of plain titles, then one line per
 * data row. When the recap has rows, a line of recap types and the recap rows follow. Every cell
 * is taken as its string value, and every cell, including the last in a row, is followed by COMMA.
 */
package ch.garlevan.app.queuemetrics.datablocks.arch.tbl.render;

import ch.garlevan.app.queuemetrics.datablocks.arch.tbl.Col;
import ch.garlevan.app.queuemetrics.datablocks.arch.tbl.ColumnDescr;
import ch.garlevan.app.queuemetrics.datablocks.arch.tbl.DataTable;
import ch.garlevan.app.queuemetrics.datablocks.arch.tbl.DataTableTextRenderer;

import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.List;
import java.util.stream.Collectors;

public class Debug_Renderer implements DataTableTextRenderer{
    LDecoder oDec = null;
    
    private String COMMA = ",";
    private String NEWLINE = "^";

    
    @Override
    public void setup(LDecoder _oDec) {
        oDec = _oDec;
    }

    @Override
    public void setSeparators(String comma, String newline) {
       this.COMMA = comma;
       this.NEWLINE = newline; 
    }
    
    @Override
    public String render(DataTable dt) throws TechException {
        StringBuilder sb = new StringBuilder();
        
        // Get the necessary columns
        List<ColumnDescr> cds = dt.getColumns();
        LTable countData = dt.data();
        LTable recapData = dt.recap();
        
        // First line = the type of each column
        String lorder = cds.stream().map( (o) -> o.getType().toString()).collect(Collectors.joining(COMMA));
        // Recap rows are labelled with each column's recap type, which may differ from its data
        // type; this line is written only when the recap has rows.
        String recap  = cds.stream().map( (o) -> o.getRecapType().toString()).collect(Collectors.joining(COMMA));
        
        // Label row
        String labels = cds.stream().map( (o) -> o.getTitleAsString()).collect(Collectors.joining(COMMA));
        
        sb.append(NEWLINE).append(lorder).append(NEWLINE).append(labels);
        
        
        // Print data
        for(int line = 0; line < countData.numRows(); line++) {
            sb.append(NEWLINE);
            
            for(int col = 0; col < cds.size(); col++) {
                // Cells are read by descriptor position, so a row with two columns comes out as
                // "x,y," with a trailing COMMA.
                colRenderer(sb, countData, line, col, cds.get(col).getType());
                sb.append(COMMA);
            }
        }
        
        //Recap
        if (recapData.numRows() > 0) {
            sb.append(NEWLINE).append(recap);
            
            for(int line = 0; line < recapData.numRows(); line++) {
                sb.append(NEWLINE);
            
                for(int col = 0; col < cds.size(); col++) {
                    // Recap cells are passed the recap type, but the value written is the same
                    // whatever the type.
                    colRenderer(sb, recapData, line, col, cds.get(col).getRecapType());
                    sb.append(COMMA);
                }
            }
        }
        
        return sb.toString();
    }
    
    
    private void colRenderer(StringBuilder sb, LTable table, int line, int col, Col ctype ) {
        
        
        sb.append(render_single_column(table, line, col, ctype));
    }
    
    private String render_single_column(LTable table, int line, int col, Col ctype) {
        
        // INT and every other type fall to the same branch, so a PERC fraction such as 0.25
        // appears as the table's string form rather than as a percentage.
        switch(ctype) {
            
            case INT:
            default:
                return table.getS(line, col);
        }
    }
    
}
