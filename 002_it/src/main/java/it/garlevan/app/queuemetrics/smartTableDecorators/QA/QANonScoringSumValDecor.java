/*
 * Renders the cell of a non-scoring QA item as the item count followed by its value, with the
 * value translated according to the item type read from the same row. Dropdown values are replaced
 * by the matching option label, yes/no values by localized yes or no text, and an empty value by
 * the localized mandatory-field text; other values are shown escaped as they stand.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.QA;

import it.garlevan.app.queuemetrics.html.QAItemTypeHandler;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

/**
 * Same as QANumberWithNa, but adds the numItems column to display the number of items
 */
public class QANonScoringSumValDecor extends QAItemTypeHandler {
    /**
     * Row column holding the item count printed before the value; set by the constructor.
     */
    private int numItemsCol = 0;

    public QANonScoringSumValDecor(
            LDecoder oDec,
            int itemMultiOptionStringCol,
            int itemValueTypeCol,
            int itemDefaultValueCol,
            int itemMandatoryCol,
            int numItemsCol) {
            super(oDec, null, false, false, itemMultiOptionStringCol, itemValueTypeCol,itemDefaultValueCol,itemMandatoryCol,itemMandatoryCol);
            this.numItemsCol = numItemsCol;
    }

    @Override
    public String decorate(LTable oLT, int nR, int nCol, String sPerc) throws TechException {
        String sMultiOptionString = oLT.getS(nR, this.itemMultiOptionStringCol);
        String sItemType = oLT.getS(nR, this.itemValueTypeCol);
        String sItemValue = oLT.getS(nR, nCol);
        String sItemName = oLT.getS(nR, 1);
        String sItemMandatory = oLT.getS(nR,this.itemMandatoryCol);

        // The escaped raw value is the default, and it is what shows whenever none of the branches
        // below replaces it.
        String sTemp = htmlText(sItemValue);

        if (sItemValue.equals("-")) {
            return "&nbsp;";
        }
        if (sItemValue.length()==0) {
            sTemp = this.oDec.k("qa_frm_mandatory");
        } else {
            try {
                sMultiOptionString = this.ValidateMultiOptionString(sMultiOptionString, sItemType);
            } catch (UserException ex) {
                // An option string that fails validation makes the item count as a free value, so
                // the raw value is kept.
                sItemType = "freevalue";
            }
            // Generic
            if (sItemType.compareTo("dropdown")==0) {
                LTable ltOptions = this.multiOptionStringToLTable(sMultiOptionString, true);
                // Options are looked up by code in column 0; a value with no matching option keeps
                // its raw text.
                int n = ltOptions.find(0,sItemValue);
                if (n!=-1) {
                    sTemp = htmlText(ltOptions.getS(n,1));
                }
            } else if (sItemType.compareTo("yesno")==0) {
                int nF = U.cint(sItemValue);
                // Only 0 and 100 are translated: for example "100" gives the yes text, "0" the no
                // text, and "50" is shown as is.
                if (nF!=0 && nF!=100) {
                    //Strange value or not computed yet
                } else {
                    sTemp = this.oDec.k("td_yesno_no");
                    if (nF==100) {
                        sTemp = this.oDec.k("td_yesno_yes");
                    }
                }
            }
        }
        String sItems = oLT.getS(nR, this.numItemsCol);
        // With a count of "3" and a yes/no value of "100" the cell reads 3: followed by the
        // localized yes text.
        return "<td class='stData' style='width: " + sPerc + ";'>" + htmlText(sItems) + ": " + sTemp + "</td>\n";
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
