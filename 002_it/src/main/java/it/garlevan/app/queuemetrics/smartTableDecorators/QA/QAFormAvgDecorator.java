package it.garlevan.app.queuemetrics.smartTableDecorators.QA;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

/**
 * Special decorator for rendering the average values of QA, honoring a possible '-' on columns without a valid
 * number and managing qmvalue.
 *
 * The call to markInGray() allows to gray all cells involved.
 */
public class QAFormAvgDecorator extends InternationalizedDecor {

    // Do we mark values in gray for manual items?
    private boolean markInGray = false;

    /**
     * Call this to have text colored in gray (e.g. for manual items)
     *
     * @return this (chaining)
     */
    public QAFormAvgDecorator markInGray() {
        this.markInGray = true;
        return this;
    }

    /**
     * Decorates the numbers in the QA report correctly
     * @param oLT
     * @param nR
     * @param nCol
     * @param sPerc
     * @return
     * @throws it.garlevan.tpf.common.exceptions.TechException
     */
    public String decorate(LTable oLT,
                           int nR,
                           int nCol,
                           String sPerc)
            throws TechException {
        String sTemp = oLT.getS(nR, nCol);
        String sValue = "";
        String sQMValue = "";
        if (sTemp.compareTo("-")!=0) {
            float fVal = U.cfloat(oLT.getS(nR, nCol));
            sValue = FA.formattaNumeroInternazionale(fVal, 2, this.oLDec.getLocale());
            int nVal = (int)(fVal * 100);
            sQMValue = "qmvalue='" + nVal + "'";
        }
        String sEx = "";
        if(this.markInGray) {
            sEx = " color:gray;";
        }
        return " <td class='stData' " + sQMValue + " style='width: " + sPerc + ";"+sEx+"'>" + sValue + "</td>\n";
    }
}
