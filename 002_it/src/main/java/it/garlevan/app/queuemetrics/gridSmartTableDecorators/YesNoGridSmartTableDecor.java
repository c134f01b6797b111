/*
 * Renders a yes/no select for an integer cell, plus the hidden field that is actually posted. The
 * select has only an id, and its change handler copies the chosen 1 or 0 into the hidden field
 * named by getItemsID.
 */
package it.garlevan.app.queuemetrics.gridSmartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;

/**
 *  Questo disegna una combo-box, che al variare scrive su una hidden-box i valori
 */
public class YesNoGridSmartTableDecor extends GridSmartTableDecor {
    public YesNoGridSmartTableDecor( GridSmartTable gridSmartTable) {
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
        int originalValue = lTable.getI(row, col);
        // The hidden field starts with the stored integer, so an untouched row posts its old
        // value.
        String hiddenElement = renderHiddenField(originalValue+"", row, col);
        
        String ret = "<td class='stData' style='width: "+width+"px;' align='right'>"+
                generateYesNoCombo(originalValue, row, col, width)+
                hiddenElement+
                "</td>\n";
        return ret;
    }
    
    private String generateYesNoCombo( int originalValue, int row, int col, String width ) {
        String itemsID = this.smartTable.getItemsID(row, col);
        
        // The _yn suffix keeps the select's id apart from the hidden field's id, which the handler
        // looks up.
        String comboName = itemsID+"_yn";
        String onChange = " onchange='$(\"#"+itemsID+"\")[0].value = $(\"#"+comboName+"\")[0].value;' ";
        
        StringBuffer sb = new StringBuffer();
        sb.append("<select id=\""+comboName+"\" "+onChange+" style='width: "+width+"px;'>\r");
        // Only 1 and 0 can be marked selected. Any other stored value marks neither option, and
        // the hidden field keeps that value until the user changes the select.
        sb.append("<option value=\"1\" "+(originalValue == 1 ? "selected" : "")+">");
        // Option texts come from the inherited decoder by key.
        sb.append(oLDec.k("td_yesno_yes"));
        sb.append("</option>\r");
        sb.append("<option value=\"0\" "+(originalValue == 0 ? "selected" : "")+">");
        sb.append(oLDec.k("td_yesno_no"));
        sb.append("</option>\r");
        sb.append("</select>\r");

        return sb.toString();
    }

}
