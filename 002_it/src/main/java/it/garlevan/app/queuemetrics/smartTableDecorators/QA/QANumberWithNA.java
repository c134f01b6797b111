package it.garlevan.app.queuemetrics.smartTableDecorators.QA;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

/**
 * Decorates the numbers in the QA report correctly
 *
 * Takes care of showing a placeholder text if the value is empty
 *
 * It also takes care of showing things in red if the markInRed flag is on,
 * or in gray if the markInGray flag is on.
 */
public class QANumberWithNA extends InternationalizedDecor {
    // Do we mark values in red?
    private boolean markInRed = false;

    // Do we mark values in gray for manual items?
    private boolean markInGray = false;
    private int triggerGrayCol = -1;

    /**
     * If boMarkInRed==true, all values will be marked red.
     *
     * @param boMarkInRed
     */
    public QANumberWithNA markInRed(boolean boMarkInRed) {
        this.markInRed = boMarkInRed;
        return this;
    }

    /**
     * If set to true, all calling columns will be coloured in gray
     *
     * @param boMarkInGray
     * @return
     */
    public QANumberWithNA markInGray(boolean boMarkInGray) {
        this.markInGray= boMarkInGray;
        return this;
    }

    /**
     * Marks with gray the cell if the trigger column is "true" or "1"
     *
     * @param nColToValidate
     */
    public QANumberWithNA markInGray(int nColToValidate) {
        this.markInGray = true;
        this.triggerGrayCol = nColToValidate;
        return this;
    }

    /**
     * Decoras the numbers in the QA report correctly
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
        String sEx = "";
        if(this.markInRed) {
            sEx = " color:red;";
        }
        if(this.markInGray && (triggerGrayCol==-1 || (triggerGrayCol!=-1 && (
                oLT.getS(nR, triggerGrayCol).compareToIgnoreCase("true")==0
                || oLT.getS(nR, triggerGrayCol).compareTo("1")==0))
        )) {
            sEx = " color:gray;";
        }
        if (sTemp.length() == 0) {
            sTemp = this.oLDec.k("qa_frm_mandatory");
        } else {
            sTemp = htmlText(sTemp);
        }
        return " <td class='stData' style='width: " + sPerc + ";"+sEx+"'>" + sTemp + "</td>\n";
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
