package it.garlevan.tpf.presentation.html.st;

/**
 * One cell of a table as a {@link ColumnProcessor} gives it: the raw value (a number, a number
 * of seconds, a unix timestamp, a text, or HTML) and how the table shows it. The table formats
 * the value by its {@link Contents} in the decoder's language.
 */
public class Cell {

    /**
     * What the value holds, and so how it is shown.
     */
    public enum Contents {
        /** plain text, shown as it is (escaped in HTML) */
        TEXT,
        /** an integer or decimal number, shown in the language's number format */
        NUMBER,
        /** a fraction (0.25), shown as a percentage (25.00%) */
        PERCENTAGE,
        /** a number of seconds, shown as HH:MM:SS */
        HMS_DURATION,
        /** a unix timestamp, shown as a short date and time */
        DATE_SHORT,
        /** a unix timestamp, shown as a complete date and time */
        DATE_TIME,
        /** HTML, written as it is: either a whole {@code <td>} or the contents of one */
        HTML_TD
    }

    public enum Alignment {
        LEFT, CENTER, RIGHT
    }

    public enum Typography {
        NORMAL, BOLD, ITALICS
    }

    public enum Alarm {
        NONE
    }

    public final String value;
    public final Contents contents;
    public final Alignment alignment;
    public final Typography typography;
    public final Alarm alarm;
    /** the width of the cell; "" takes the column's */
    public final String width;

    public Cell(String value, Contents contents, Alignment alignment, Typography typography, Alarm alarm, String width) {
        this.value = value == null ? "" : value;
        this.contents = contents;
        this.alignment = alignment;
        this.typography = typography;
        this.alarm = alarm;
        this.width = width == null ? "" : width;
    }

    /**
     * A left-aligned text cell.
     */
    public static Cell asPlainTextValue(String s) {
        return new Cell(s, Contents.TEXT, Alignment.LEFT, Typography.NORMAL, Alarm.NONE, "");
    }

    /**
     * A right-aligned number cell.
     */
    public static Cell asIntValue(int n) {
        return new Cell(Integer.toString(n), Contents.NUMBER, Alignment.RIGHT, Typography.NORMAL, Alarm.NONE, "");
    }
}
