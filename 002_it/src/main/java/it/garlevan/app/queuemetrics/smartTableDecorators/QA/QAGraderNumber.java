package it.garlevan.app.queuemetrics.smartTableDecorators.QA;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

import java.util.Locale;

/**
 * This decorator understands if a specific column is a "val" or a "target". If the val is
 * below target, the cell is in red.
 */
public class QAGraderNumber extends InternationalizedDecor {
    boolean handleFloatNumbers = false;
    boolean boShowPercentage = false;

    boolean boConsuntivo = true;
    int colConsuntivo = 0;
    int colTarget = 0;

    Locale locale = null;

    /**
     * Uses int format for numbers
     */
    public QAGraderNumber() {
        this.handleFloatNumbers = false;
        this.boShowPercentage = false;
    }

    /**
     * Alternately, ask for float format
     *
     * @param handleFloats
     * @param locale
     */
    public QAGraderNumber(boolean handleFloats, Locale locale) {
        this.boShowPercentage = false;
        this.handleFloatNumbers = handleFloats;
        this.locale = locale;
    }

    public QAGraderNumber isVal(int nColConsuntivo, int nColTarget) {
        this.setColumns(nColConsuntivo,nColTarget);
        this.boConsuntivo = true;
        return this;
    }

    public QAGraderNumber isTarget(int nColConsuntivo, int nColTarget) {
        this.setColumns(nColConsuntivo,nColTarget);
        this.boConsuntivo = false;
        return this;
    }

    public QAGraderNumber isPerc() {
        this.boShowPercentage = true;
        return this;
    }

    private void setColumns(int colConsuntivo, int colTarget) {
        this.colConsuntivo = colConsuntivo;
        this.colTarget = colTarget;
    }

    public String decorate(LTable oLT,
                           int nR,
                           int nCol,
                           String sPerc)
            throws TechException {

        float fTarget = U.cfloat(oLT.getS(nR, colTarget));
        float fValue = U.cfloat(oLT.getS(nR, colConsuntivo));

        String sValue = "";

        String sRed = "";
        // Write the correct value for the column we are inspecting
        if(boConsuntivo) {
            if (handleFloatNumbers) {
                sValue = mkNum(fValue);
            } else {
                sValue = mkNum((int)fValue);
            }
        } else {
            if (handleFloatNumbers) {
                sValue = mkNum(fTarget);
            } else {
                sValue = mkNum((int)fTarget);
            }
        }
        // If real value is below target, mark it in red
        if(fValue<fTarget) {
            sRed = " color:red; ";
        }

        return "  <td class='stData'  style='text-align:right;" + sRed + " width: " + sPerc + ";'>" + sValue + "</td>\n";
    }

    /**
     * Formats the number nValue (as an int)
     * @param nValue
     * @return
     */
    private String mkNum(int nValue) {
        String sTemp = "&nbsp;";
        if (nValue > 0) {
            sTemp = "" + nValue;
            if(boShowPercentage) {
                sTemp = sTemp + " %";
            }
        }
        return sTemp;
    }

    /**
     * Formats the number fValue (as a float)
     * @param fValue
     * @return
     */
    private String mkNum(float fValue) {
        String sTemp = "&nbsp;";
        if (fValue > 0) {
            sTemp = FA.formattaNumeroInternazionale(fValue, 1, locale);
            if(boShowPercentage) {
                sTemp = sTemp + " %";
            }
        }
        return sTemp;
    }
}
