/*
 * Builds a total cell as the ratio of one column's sum to another's over all rows, reusing
 * RatioPrcCP.cellPrc. Because it divides sums, rows 1/2 and 3/4 give 4/6, shown as "0.6666667",
 * not the mean of the row ratios.
 */
package ch.garlevan.app.queuemetrics.newSmartTableDecorators.cells;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.ColumnInfo;

public class RatioPrcRP extends QmBaseRecapProcessor {

    int colNumeratore;
    int colDenominatore;

    /**
     * Same ordinal-based column mapping as RatioPrcCP.build.
     */
    public static RatioPrcRP build(Enum col, Enum den) {
        return build(col.ordinal(), den.ordinal());
    }

    public static RatioPrcRP build(int colNumeratore, int colDenominatore) {
        RatioPrcRP rp = new RatioPrcRP();

        rp.colNumeratore = colNumeratore;
        rp.colDenominatore = colDenominatore;

        return rp;

    }


    @Override
    public Cell decorate(LTable sourceTable, ColumnInfo colInfo) throws TechException {
        int numerator = sumOf(sourceTable, colNumeratore);
        int denominator = sumOf(sourceTable, colDenominatore);

        return RatioPrcCP.cellPrc(numerator, denominator, colInfo);
    }
}
