/*
 * Turns a DataTable into delimited text: a title row, then each data row, then each recap row,
 * with cells joined by COMMA and rows by NEWLINE. render drives three passes that share the column
 * descriptors, so every row is read as one cell per described column, in descriptor order. The
 * separators default to ',' and '^' and can be replaced with setSeparators. The decoder stored by
 * setup is used only to produce the localized titles, and it is null until setup is called.
 */
package ch.garlevan.app.queuemetrics.datablocks.arch.tbl.render;

import ch.garlevan.app.queuemetrics.datablocks.arch.tbl.Col;
import ch.garlevan.app.queuemetrics.datablocks.arch.tbl.ColumnDescr;
import ch.garlevan.app.queuemetrics.datablocks.arch.tbl.DataTable;
import ch.garlevan.app.queuemetrics.datablocks.arch.tbl.DataTableTextRenderer;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.ArrayList;
import java.util.List;

public class CSV_Renderer implements DataTableTextRenderer{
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
        String ter = renderTitles(dt);
        String sec = renderData(dt);        
        String qua = renderRecap(dt);
        
        // Each section is followed by NEWLINE, so an empty recap still leaves its separator: a
        // table with one data row and no recap ends in two NEWLINEs in a row, as in "a,1^^".
        return Str.str(new Object[]{ ter, NEWLINE, sec, NEWLINE, qua, NEWLINE});
    }

    private String renderTitles(DataTable dt) {
        List<String> out = new ArrayList<>();
        for(ColumnDescr cd: dt.getColumns()) {
            out.add(cd.getTitleAsIntlString(oDec));
        }
        return String.join(COMMA, out);
    }
    
    private String renderData(DataTable dt) {
        return renderLTable(dt.getColumns(), dt.data());
    }
    
    
    private String renderRecap(DataTable dt) {
        return renderLTable(dt.getColumns(), dt.recap());
    }
    
    private String renderLTable(List<ColumnDescr> cols, LTable table) {
        List<String> out = new ArrayList<>(table.numRows());
        for(int rn = 0; rn < table.numRows(); rn++) {
            List<String> out2 = new ArrayList<>(cols.size());
            for(int cn = 0; cn < cols.size(); cn++) {
                // The cell index cn is the position in cols, so the table's columns must be in the
                // same order as the descriptors.
                String z = renderType(cols.get(cn).type, table, rn, cn);
                out2.add(z);
            }
            out.add(String.join(COMMA, out2));
        }
        // Two rows holding "a","1" and "b","2" give "a,1^b,2" with the default separators; a table
        // with no rows gives an empty string.
        return String.join(NEWLINE, out);
    }
    
    /**
     * PERC cells hold a fraction, as the blocks store them (0.25), and are written as a whole
     * percentage ("25%"). Every other type uses the cell's string value.
     */
    private String renderType(Col t, LTable table, int r, int c) {
        switch(t) {
            // Math.round rounds half up, so a stored 0.125 becomes 12.5 and is written as "13%".
            case PERC: return Math.round(table.getD(r, c) * 100) + "%"; 
        }
        return table.getS(r, c);
    }
}
