/*
 * Base for the grid's cell decorators. It keeps the owning GridSmartTable so subclasses can name
 * their fields, and writes the hidden input that parse reads back.
 */
package it.garlevan.app.queuemetrics.gridSmartTableDecorators;

import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

public class GridSmartTableDecor extends InternationalizedDecor{
    protected GridSmartTable smartTable = null;


    /**
     * Delegates to the public constructor with no grid, leaving smartTable null.
     */
    private GridSmartTableDecor(){
        this(null);
    }
    
    public GridSmartTableDecor(GridSmartTable smartTable) {
        this.smartTable = smartTable;
    }

    
    
    /**
     * Ricorda : bisogna estendere questa classe
     * @param value
     * @param row
     * @param col
     * @return 
     */
    protected String renderHiddenField(String value, int row, int col) {
        // Name and id are both prefix_row_col, and the value is attribute-escaped, so a"b is
        // written as a&quot;b.
        return "<input type=\"hidden\" name=\""+this.smartTable.getItemsID(row, col)+"\" id=\""+this.smartTable.getItemsID(row, col)+"\" value=\""+htmlAttr(value)+"\">";
    }

    private static String htmlAttr(String s) {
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
