package it.garlevan.app.queuemetrics.gridSmartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;

/**
 *
 *  Genera una casella di testo editabile.
 *
 */
public class TextBoxGridSmartTableDecor extends GridSmartTableDecor{
    public TextBoxGridSmartTableDecor(GridSmartTable gridSmartTable) {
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
        // There is no separate hidden field here. The text box itself carries the item id, so
        // parse() reads whatever the user typed.
        String originalValue = lTable.getS(row, col);
      
        String ret = "<td class='stData' style='width: "+width+"px;' align='right'>"+
                generateTextBox(originalValue, row, col, width)+
                "</td>\n";
        return ret;
    }
    
    private String generateTextBox( String value, int row, int col, String width ) {
        String itemsID = this.smartTable.getItemsID(row, col);
        
        // The value attribute is single-quoted. htmlAttr turns ' into &#39;, so a value like it's
        // cannot end the attribute early.
        String ret = "<input style='width: "+width+"px;' type=\"text\" name=\""+itemsID+"\" id=\""+itemsID+"\" class=\"qm-input\" "+
                "value='"+htmlAttr(value)+"'>";
        
        return ret;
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
