package it.garlevan.app.queuemetrics.html;

import com.fasterxml.jackson.core.io.JsonStringEncoder;

import it.garlevan.tpf.common.containers.LTable;

/**
 * Writes values as JSON text, to be put in a page's script.
 */
public class JSON {

    /**
     * The string as a JSON string literal: quoted, with quotes, backslashes and control
     * characters escaped ("a\"b" for a"b). null gives "".
     */
    public static String serialize(String s) {
        if (s == null) {
            return "\"\"";
        }
        return "\"" + new String(JsonStringEncoder.getInstance().quoteAsString(s)) + "\"";
    }

    /**
     * The table as a JSON array of rows, each an array of its cells as strings:
     * [["1","Yes"],["0","No"]]. Every row has as many cells as the widest row.
     */
    public static String serializeTable(LTable lt) {
        StringBuilder sb = new StringBuilder("[");
        for (int r = 0; r < lt.numRows(); r++) {
            if (r > 0) {
                sb.append(",");
            }
            sb.append("[");
            for (int c = 0; c < lt.nCols(); c++) {
                if (c > 0) {
                    sb.append(",");
                }
                sb.append(serialize(lt.getS(r, c)));
            }
            sb.append("]");
        }
        return sb.append("]").toString();
    }
}
