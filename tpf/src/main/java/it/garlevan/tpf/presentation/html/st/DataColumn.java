package it.garlevan.tpf.presentation.html.st;

import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * A column that shows the value of its data column as the given {@link Cell.Contents}; numbers,
 * percentages and durations align right unless told otherwise. Subclasses override
 * {@link #decorate} to compute the cell in other ways.
 */
public class DataColumn implements ColumnProcessor {

    private Cell.Contents contents = Cell.Contents.TEXT;
    /** null: from the contents */
    private Cell.Alignment alignment = null;
    private LDecoder oDec = null;

    /**
     * A column showing its values as the given contents.
     */
    public static DataColumn as(Cell.Contents c) {
        return new DataColumn().contents(c);
    }

    public DataColumn contents(Cell.Contents c) {
        this.contents = c;
        return this;
    }

    public DataColumn align(Cell.Alignment a) {
        this.alignment = a;
        return this;
    }

    public Cell.Contents getContents() {
        return contents;
    }

    public Cell.Alignment getAlignment() {
        if (alignment != null) {
            return alignment;
        }
        switch (contents) {
            case NUMBER:
            case PERCENTAGE:
            case HMS_DURATION:
                return Cell.Alignment.RIGHT;
            default:
                return Cell.Alignment.LEFT;
        }
    }

    @Override
    public void init(LDecoder oDec) {
        this.oDec = oDec;
    }

    @Override
    public LDecoder getLDecoder() {
        return oDec;
    }

    @Override
    public Cell decorate(LTable lt, int row, ColumnInfo info) throws TechException {
        return new Cell(lt.getS(row, info.columnNumber), contents, getAlignment(),
                Cell.Typography.NORMAL, Cell.Alarm.NONE, info.width);
    }

    /**
     * Text and HTML sort as text, everything else as numbers.
     */
    @Override
    public String sortAs() {
        return (contents == Cell.Contents.TEXT || contents == Cell.Contents.HTML_TD) ? "T" : "N";
    }
}
