package it.garlevan.app.queuemetrics.smartTableDecorators.dataCols;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.DateTimeLocalizer;
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.ColumnInfo;
import it.garlevan.tpf.presentation.html.st.DataColumn;

import java.util.List;

/**
 * Formats simple values for non-narrow data (e.g. single-columnd tables) and
 * uses other formatting elements to enhance display of things like numbers
 * or durations in a nicer format<br>
 */
public class VerticalTableFormatter extends DataColumn {

    /**
     * Used to make the cell bold
     */
    public static final String BOLD = "B";
    /**
     * Used to translate keys between two different keysets
     */
    public static final String TO_DECODE = "D";

    /**
     * Plain text (no special layout)
     */
    public static final String TEXT = "t";
    /**
     * Number will be formatted as a localized number
     */
    public static final String INT = "n";
    /**
     * Numbers will be formatted as HH:MM:SS - HMS
     */
    public static final String HMS = "h";
    /**
     * Floating-point numbers
     */
    public static final String FLOAT = "f";

    /**
     * We want to transform the formatting keywords into
     * more human-readable ones (i.e. change the wording to decode)
     */
    LDecoder myDec = null;

    /**
     * Column holding the string representing how each cell has to be rendered
     */
    private int rferenceColumn = -1;

    /**
     * Builds the decoder using a standard pattern
     *
     * @param dec        LDecoder to build
     * @param referencePt cell that records the pattern
     * @return
     */
    public static VerticalTableFormatter build(LDecoder dec, int referencePt) {
        VerticalTableFormatter rv = new VerticalTableFormatter();
        rv.rferenceColumn = referencePt;
        rv.myDec = dec;
        rv.init(dec);
        return rv;
    }

    public String getFormattersFor(LTable lt, final int row, final int column) {
        // The reference column holds one comma-separated entry of format flags per column. For
        // example, "t,Bn,h" gives column 1 the flags "Bn": bold, localized integer. A column index
        // beyond the resulting list makes get fail.
        List<String> formatters = Str.splitMin(lt.getS(row, rferenceColumn), ",", 3);
        return formatters.get(column);
    }

    @Override
    public Cell decorate(LTable lt, final int row, ColumnInfo info) throws TechException {
        final int column = info.columnNumber;
        String rawContent = getFormattersFor(lt, row, column);
        // Flags are matched as substrings and are case sensitive, so "B" (bold) can combine with
        // any type letter in the same entry.
        final Cell.Typography typography = rawContent.contains(BOLD) ? Cell.Typography.BOLD : Cell.Typography.NORMAL;
        String referredTextualValue = lt.getS(row, column);
        // Checks run in order D, n, h. An entry with several type letters uses the first match, so
        // "Dn" decodes and "nh" formats as a number.
        if (rawContent.contains(TO_DECODE)) {
            return new Cell(myDec.k(referredTextualValue),
                    Cell.Contents.TEXT,
                    Cell.Alignment.LEFT,
                    typography,
                    Cell.Alarm.NONE,
                    info.width);
        } else if (rawContent.contains(INT)) { // integer
            // A localizer is built per cell from the same decoder, so number and duration output
            // follows its locale.
            DateTimeLocalizer dtl = new DateTimeLocalizer(myDec);
            String fmtNum = dtl.getNumber(U.cint(referredTextualValue));
            return new Cell(fmtNum,
                    Cell.Contents.TEXT,
                    Cell.Alignment.RIGHT,
                    typography,
                    Cell.Alarm.NONE,
                    info.width);
        } else if (rawContent.contains(HMS)) { // date-formatted
            DateTimeLocalizer dtl = new DateTimeLocalizer(myDec);
            String duration = dtl.getHMSduration(U.cint(referredTextualValue));
            return new Cell(duration,
                    Cell.Contents.TEXT,
                    Cell.Alignment.RIGHT,
                    typography,
                    Cell.Alarm.NONE,
                    info.width);
        } else { // plain text
            // Entries without D, n or h, including an empty one, fall through to left-aligned
            // plain text.
            return new Cell(referredTextualValue,
                    Cell.Contents.TEXT,
                    Cell.Alignment.LEFT,
                    typography,
                    Cell.Alarm.NONE,
                    info.width);
        }
    }

}
