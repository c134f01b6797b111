/*
 * Renders a grid cell with an icon link and a hidden field. The link calls a named client-side
 * function with the row and the cell's value, and the hidden field carries that value back when
 * the form is posted. setEnableCol can make the link depend on another column of the same row.
 */
package it.garlevan.app.queuemetrics.gridSmartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;

/**
 *
 *  Genera una colonna con un bottone
 * 
 */
public class ButtonGridSmartTableDecor extends GridSmartTableDecor{
    private String onClickFunctionName = "";
    private String label = "";
    /**
     * -1 means no enabling column is checked, so every row gets the link.
     */
    private int enabledCol = -1;
    private int disabledValue = 0;



    public ButtonGridSmartTableDecor(GridSmartTable gridSmartTable, String label, String onClickFunctionName) {
        super(gridSmartTable);
        this.label = label;
        this.onClickFunctionName = onClickFunctionName;
    }
    
    /**
     * Returns this so it can be chained after the constructor. The link is left out for any row
     * whose integer in enableCol equals disableValue.
     */
    public ButtonGridSmartTableDecor setEnableCol(int enableCol, int disableValue) {
        this.enabledCol = enableCol;
        this.disabledValue = disableValue;
        return this;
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
        
        String hiddenElement = renderHiddenField(originalValue+"", row, col);
        
        String ret = "<td class='stData' style='width: "+width+"px;' align='right'>"+
                generateButton(lTable, row, col, width)+
                hiddenElement+
                "</td>\n";
        return ret;
    }
    
    private String generateButton( LTable lTable, int row, int col, String width ) {
        // Without the link the cell still holds the hidden field, so the value is still posted.
        if (this.enabledCol != -1 && lTable.getI(row, this.enabledCol) == this.disabledValue) return "";

        String originalValue = lTable.getS(row, col);

        String ret = "<A HREF=\"javascript:"+this.onClickFunctionName+"(\'"+row+"\', \'"+jsText(originalValue)+"\');\">"+
                "<span garlevan-icon='pencil' aria-label=\""+this.label+"\" TITLE=\""+this.label+"\" BORDER='0'></span></A>";

        return ret;
    }

    private static String jsText(String s) {
        String v = String.valueOf(s);
        StringBuilder sb = new StringBuilder(v.length());
        for (char c : v.toCharArray()) {
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ' || c == '.' || c == '_' || c == '-') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }
}
