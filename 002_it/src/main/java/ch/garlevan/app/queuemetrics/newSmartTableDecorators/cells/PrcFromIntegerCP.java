/*
 * Turns an integer cell holding thousandths into a fraction string for a right-aligned percentage
 * cell; build() sets the column's contents and alignment to match the cells decorate produces.
 */
package ch.garlevan.app.queuemetrics.newSmartTableDecorators.cells;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.ColumnInfo;
import it.garlevan.tpf.presentation.html.st.DataColumn;

public class PrcFromIntegerCP extends DataColumn {

    public static PrcFromIntegerCP build() {
        PrcFromIntegerCP cp = new PrcFromIntegerCP();

        cp.contents(Cell.Contents.PERCENTAGE);
        cp.align(Cell.Alignment.RIGHT);

        return cp;
    }

    @Override
    public Cell decorate(LTable sourceTable, int rowNum, ColumnInfo colInfo) throws TechException {

        int numerator = sourceTable.getI(rowNum, colInfo.columnNumber);

        // Divides by 1000, so 250 becomes "0.25" and 1000 becomes "1.0", a fraction like
        // RatioPrcCP's rather than a value times 100.
        String dst =  "" + ((float) numerator /1000.0);

        return new Cell(dst,
                Cell.Contents.PERCENTAGE, Cell.Alignment.RIGHT, Cell.Typography.NORMAL, Cell.Alarm.NONE,
                colInfo.width);

    }

}
