package it.garlevan.app.queuemetrics.smartTableDecorators.dataCols;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.ColumnInfo;
import it.garlevan.tpf.presentation.html.st.DataColumn;

/**
 * User-defined column that nly displays a number when in a range
 * and otherwise replaces with something else<br>
 *
 */
public abstract class NumberBailoutDecoderColumn extends DataColumn {

    /**
     * Should return true is the range is valid otherwise the default bailout value is used
     * @param currentValue
     * @return
     */
    public abstract boolean isValid(int currentValue);

    @Override
    public Cell decorate(LTable lt, final int row, ColumnInfo info) throws TechException {
        int currentvalue = lt.getI(row, info.columnNumber);
        if (isValid(currentvalue)) {
            // Shown as the column's contents, e.g. HH:MM:SS for asBlankableSecondDecor.
            return new Cell(Integer.toString(currentvalue), getContents(), getAlignment(),
                    Cell.Typography.NORMAL, Cell.Alarm.NONE, info.width);
        }
        // Values rejected by isValid never reach the cell; they are replaced by whatever onBailout
        // returns.
        return onBailout();
    }

    /**
     * Replaces values not in the valid range here (override for custom value/format)
     * @return
     */
    public Cell onBailout() {
        // By default the cell is blanked out; override this for a different value or format.
        return Cell.asPlainTextValue("");
    }

    /**
     * Blanks out the value if <2
     * @return
     */
    public static NumberBailoutDecoderColumn asNStintsDecor() {
        NumberBailoutDecoderColumn rv = new NumberBailoutDecoderColumn() {
            @Override
            public boolean isValid(int currentValue) {
                // 0, 1 and negatives all go to onBailout; 2 and up are shown.
                return currentValue > 1;
            }
        };
        rv.contents(Cell.Contents.NUMBER);
        return rv;
    }

    /**
     * Replaces with the HH:MM:SS format and blanks out the value if <0
     * @return
     */
    public static NumberBailoutDecoderColumn asBlankableSecondDecor() {
        NumberBailoutDecoderColumn rv = new NumberBailoutDecoderColumn() {
            @Override
            public boolean isValid(int currentValue) {
                // Zero is a valid duration and is shown; only negative values go to onBailout.
                return currentValue >= 0;
            }
        };
        // Set after construction, because the anonymous subclass only supplies isValid.
        rv.contents(Cell.Contents.HMS_DURATION);
        return rv;
    }
}
