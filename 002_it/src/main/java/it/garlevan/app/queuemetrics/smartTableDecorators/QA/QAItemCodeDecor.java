package it.garlevan.app.queuemetrics.smartTableDecorators.QA;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

/**
 * Used to render the "item #" cell in the QA report page, it also shows the name of the item
 * in a title="", which requires knowing the rest of the row. This requires a ltItemsNames,
 * an LTable (!!!) with the list of items to process and their names.
 */
public class QAItemCodeDecor extends InternationalizedDecor {
    // The table with the item names (#;name)
    private LTable ltItemsNames = new LTable();

    public QAItemCodeDecor(LTable ltItemsNames) {
        this.ltItemsNames = ltItemsNames;
    }

    public String decorate(LTable oLT,
                           int nR,
                           int nCol,
                           String sPerc)
            throws TechException {

        String sTemp = oLT.getS(nR, nCol);
        String sTitle = ltItemsNames.getS(nR,1);

        return " <td class='stData' style='width: " + sPerc + ";' title=\"" + htmlText(sTitle) + "\">" + sTemp + "</td>\n";
    }

    private static String htmlText(String s) {
        if (s == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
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
