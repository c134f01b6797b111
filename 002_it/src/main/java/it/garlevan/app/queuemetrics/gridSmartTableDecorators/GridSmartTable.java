/*
 * Builds an editable grid from a table held in the context, then reads the edited values back into
 * that table. Columns are added with a decorator that renders each cell, and each decorator shown
 * names its form field by getItemsID, that is prefix_row_col. render emits the table followed by
 * hidden inputs recording the row count, the column count and the column index at each position.
 * On the next request, parse reads those same inputs to know which fields to collect, so prefix
 * and tableName must match between the rendering and the parsing request.
 */
package it.garlevan.app.queuemetrics.gridSmartTableDecorators;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.presentation.html.SmartTable;

import java.util.ArrayList;

/**
 *
 *  Griglia editabile.
 *  La limitazione è che la griglia deve avere una struttura LTable.
 * 
 */
public class GridSmartTable{
    
    
    /**
     * Default decorator for addColumn when none is given: it shows the value as escaped text and
     * adds the hidden field, so the cell is posted unchanged.
     */
    private static class BasicGridDecorator extends GridSmartTableDecor{

        public BasicGridDecorator(GridSmartTable gridSmartTable) {
            super(gridSmartTable);
        }
        
        /**
         * Genera il codice HTML del dato.
         * @param lTable    dato da renderizzare
         * @param row       x
         * @param col       y
         * @return HTML
         */
        public String decorate( LTable lTable, int row, int col, String width ){
            String originalValue = lTable.getS(row, col);

            String hiddenElement = renderHiddenField(originalValue, row, col);
            // No px is appended here, so the width passed in must carry its own unit.
            String ret = "<td class='stData' style='width: "+width+";' align='right'>"+
                    htmlText(originalValue)+
                    hiddenElement+
                    "</td>\n";
            return ret;
        }

        /**
         * Escapes the five HTML-special characters: a<b becomes a&lt;b, and null becomes the text
         * null.
         */
        private static String htmlText(String s) {
            String v = String.valueOf(s);
            StringBuilder sb = new StringBuilder(v.length());
            for (char c : v.toCharArray()) {
                switch (c) {
                    case '&': sb.append("&amp;"); break;
                    case '<': sb.append("&lt;"); break;
                    case '>': sb.append("&gt;"); break;
                    case '"': sb.append("&quot;"); break;
                    case '\'': sb.append("&#39;"); break;
                    default: sb.append(c);
                }
            }
            return sb.toString();
        }
    }


    private SmartTable smartTable = null;
    
    private String tableName = "";
    private String prefix = "";
    private LContext contesto = null;
    /**
     * Column indexes in the order the columns were added; position i is written as the hidden
     * input tableName_colID_i.
     */
    private ArrayList columnIDs = new ArrayList();
    /**
     * Row count taken from the table at construction and written by render; parse replaces it with
     * the posted count.
     */
    private int numRows = 0;
    
    public GridSmartTable(String name, String prefix, String tableName, LContext contesto, LDecoder dec ) {
        LTable mainLT = contesto.getLt(tableName);
        
        smartTable = new SmartTable(name, mainLT);
        smartTable.setDecoder(dec);
        
        // An empty prefix falls back to the grid name.
        this.prefix = prefix.length() != 0 ? prefix : name;
        this.tableName = tableName;
        
        this.numRows = mainLT.numRows();
        this.contesto = contesto;
    }

    public String getPrefix(){
        return this.prefix;
    }
    
    /**
     * Ritorna l'identificativo utilizzato dalle input-box sulla riga e sulla colonna
     * passata.
     *
     *
     * @param row riga della tabella
     * @param col colonna tabella
     * @return id
     */
    public String getItemsID( int row, int col ){
        return getPrefix()+"_"+row+"_"+col;
    }

    public int numRows(){
        return smartTable.numRows();
    }

    public void addColumn( String header, int nrCol, String style ){
        addColumn(header, nrCol, style, new BasicGridDecorator(this));
    }
    
    public void addColumn( String header, int nrCol, String style, GridSmartTableDecor dec ){
        this.smartTable.addColumn(header, nrCol, style, dec);
        // Recorded right after the SmartTable receives the column, so positions here follow the
        // column order.
        this.columnIDs.add(nrCol);
    }
    
    public String render(){
        String res = "<!-- GridSmartTable: "+this.tableName+" -->\n";
        res += this.smartTable.render();
        res += generateTagLimits();
        res += "<!-- /end GridSmartTable -->\n";
        
        
        return res;
    }

    /**
     * Legge la griglia e salva nella tabella
     *
     * @return dati
     */
    public LTable parse(){
        LTable res = contesto.getLt(this.tableName);
        
        // Example: with t_numRows 2, t_numCols 2, t_colID_0 3 and t_colID_1 5, the loops read
        // prefix_0_3, prefix_0_5, prefix_1_3 and prefix_1_5. They write those values into columns
        // 3 and 5 of rows 0 and 1.
        this.numRows = contesto.getI(this.tableName+"_numRows");
        int numCols = contesto.getI(this.tableName+"_numCols");
        
        for (int i = 0; i < this.numRows; i++) {
            
            for (int j = 0; j < numCols; j++) {
                int nrCol = contesto.getI(this.tableName+"_colID_"+j);
                
                String itemsID = getItemsID(i, nrCol);
                // Each value is stored as a string, whatever the column holds.
                res.putS(i, nrCol, contesto.getS(itemsID));
            }
            
        }

        return res;
    }
    
    private String generateTagLimits() {
        StringBuffer sb = new StringBuffer();
        sb.append("<input type=\"hidden\" name=\""+this.tableName+"_numCols\" id=\""+this.tableName+"_numCols\" value=\""+columnIDs.size()+"\">\n");
        sb.append("<input type=\"hidden\" name=\""+this.tableName+"_numRows\" id=\""+this.tableName+"_numRows\" value=\""+this.numRows+"\">\n");
        
        for (int i=0; i<columnIDs.size(); i++) {
            // The list holds the Integers autoboxed in addColumn.
            int colID = ((Integer)columnIDs.get(i)).intValue();
            sb.append("<input type=\"hidden\" name=\""+this.tableName+"_colID_"+i+"\" id=\""+this.tableName+"_colID_"+i+"\" value=\""+colID+"\">\n");
        }
        
        return sb.toString();
    }
    
    
}
