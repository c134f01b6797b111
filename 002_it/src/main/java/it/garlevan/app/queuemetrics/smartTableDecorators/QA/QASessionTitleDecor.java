package it.garlevan.app.queuemetrics.smartTableDecorators.QA;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

/**
 * Renders a title for the session - bolder than the "standard" oLDec decorator
 */
public class QASessionTitleDecor extends InternationalizedDecor {
    // Value of this column taken from the current row
    // determines if the text must be bold
    private int triggerCol  = 0;

    public QASessionTitleDecor(int nTriggerColumn) {
        this.triggerCol = nTriggerColumn;
    }

    public String decorate(LTable oLT,
                           int nR,
                           int nCol,
                           String sPerc)
            throws TechException {

        String sTemp = Str.safeHtml(oLT.getS(nR, nCol));
        String sId = oLT.getS(nR,this.triggerCol);
        // If our "keyval" is empty, show in BOLD and larger
        if(sId.length()==0) {
            return " <td class='stData' style='width: " + sPerc + "; font-weight: bold; font-size: 10pt;'>" + sTemp + "</td>\n";
        } else {
            return " <td class='stData' style='width: " + sPerc + ";'>" + sTemp + "</td>\n";
        }
    }

}
