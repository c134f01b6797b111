/*
 * Shows, per row, the ratio of two other integer columns as a right-aligned percentage cell; the
 * column being decorated is not read. cellPrc does the division and is shared with RatioPrcRP for
 * totals.
 */
package ch.garlevan.app.queuemetrics.newSmartTableDecorators.cells;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.ColumnInfo;

public class RatioPrcCP extends QmBaseColumnProcessor {

    int colNumeratore;
    int colDenominatore;

    /**
     * Column indexes are the enum constants' ordinals, so the enum order must match the table's
     * column order.
     */
    public static RatioPrcCP build(Enum col, Enum den) {
        return build(col.ordinal(), den.ordinal());
    }

    public static RatioPrcCP build(int colNumeratore, int colDenominatore) {
        RatioPrcCP cp = new RatioPrcCP();

        cp.colNumeratore = colNumeratore;
        cp.colDenominatore = colDenominatore;

        return cp;

    }

    @Override
    public Cell decorate(LTable sourceTable, int rowNum, ColumnInfo colInfo) throws TechException {

        int numerator = sourceTable.getI(rowNum, colNumeratore);
        int denominator = sourceTable.getI(rowNum, colDenominatore);

        return cellPrc (numerator, denominator, colInfo);
    }

    public static Cell cellPrc(int numerator, int denominator, ColumnInfo colInfo) {
        String ans = "0";
        // A zero or negative denominator gives "0"; otherwise the float quotient, so 3 of 4 gives
        // "0.75".
        if (denominator > 0) {
            ans = "" + (float) numerator /(float) denominator;
        }

        return new Cell(ans,
                Cell.Contents.PERCENTAGE, Cell.Alignment.RIGHT, Cell.Typography.NORMAL, Cell.Alarm.NONE,
                colInfo.width);
    }

    @Override
    public String sortAs() {
        return "N";
    }
}
