/*
 * Replaces queue codes in a column with names for italic, left-aligned text cells. init(LTable)
 * reads name from column 0 and code from column 1 and maps code to name, skipping codes that
 * contain | or that BasicSettings.isWildcarded accepts; unmatched values are shown as they are.
 */
package ch.garlevan.app.queuemetrics.newSmartTableDecorators.cells;

import ch.garlevan.app.queuemetrics.reports.settings.BasicSettings;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.ColumnInfo;

import java.util.HashMap;
import java.util.Map;

public class QueueCP extends QmBaseColumnProcessor {

    Map<String, String> queues = new HashMap<>();

    public static QueueCP init(LTable mapping) {
        QueueCP me = new QueueCP();

        for (int i=0; i<mapping.numRows(); i++) {
            String name = mapping.getS(i, 0);
            String code = mapping.getS(i, 1);

            // Skipped codes are never keys, so a cell equal to one, such as "a|b", is shown
            // unchanged; duplicate codes keep the last row's name.
            if (! isWildcardOrSet(code)) {
                me.queues.put(code, name);
            }
        }

        return me;
    }

    private static boolean isWildcardOrSet (String code) {
        if (code.contains("|")) {
            return true;
        } else {
            return BasicSettings.isWildcarded(code);
        }
    }


    @Override
    public Cell decorate(LTable sourceTable, int rowNum, ColumnInfo colInfo) throws TechException {
        String src = sourceTable.getS(rowNum, colInfo.columnNumber);
        String dst = queues.getOrDefault(src, src);

        return new Cell(dst,
                Cell.Contents.TEXT, Cell.Alignment.LEFT, Cell.Typography.ITALICS, Cell.Alarm.NONE,
                colInfo.width);
    }

    @Override
    public String sortAs() {
        return "T";
    }
}
