package it.garlevan.app.queuemetrics.caricamento.reportsV2;

import it.garlevan.tpf.presentation.html.st.Cell;

/**
 * What a value of an HTML column holds, read from its text: a duration ("h:mm:ss" or "mm:ss"), a
 * percentage ("12.5%"), a number, else text.
 */
public class DataTypeDetector {

    public static Cell.Contents detectDataType(String value) {
        String v = value == null ? "" : value.trim();
        if (v.matches("\\d+:\\d{2}(:\\d{2})?")) {
            return Cell.Contents.HMS_DURATION;
        }
        if (v.matches("-?[\\d.,]*\\d%")) {
            return Cell.Contents.PERCENTAGE;
        }
        if (v.matches("-?\\d[\\d.,]*")) {
            return Cell.Contents.NUMBER;
        }
        return Cell.Contents.TEXT;
    }
}
