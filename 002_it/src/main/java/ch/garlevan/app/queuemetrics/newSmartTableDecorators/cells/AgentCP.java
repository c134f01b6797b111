/*
 * Shows agent cells with their values swapped for display text, in italic, left-aligned text
 * cells. init(LTable) builds the lookup from a two-column table, column 0 holding the source value
 * and column 1 what to show; values with no entry are shown as they are.
 */
package ch.garlevan.app.queuemetrics.newSmartTableDecorators.cells;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.ColumnInfo;

import java.util.HashMap;
import java.util.Map;

public class AgentCP extends QmBaseColumnProcessor {

    Map<String, String> agents = new HashMap<>();

    public static AgentCP init(LTable mapping) {
        AgentCP me = new AgentCP();

        // A repeated key keeps the last row's value, since HashMap.put overwrites.
        for (int i=0; i<mapping.numRows(); i++) {
            me.agents.put( mapping.getS(i, 0), mapping.getS(i, 1));
        }

        return me;
    }


    @Override
    public Cell decorate(LTable sourceTable, int rowNum, ColumnInfo colInfo) throws TechException {
        String src = sourceTable.getS(rowNum, colInfo.columnNumber);
        String dst = agents.getOrDefault(src, src);

        return new Cell(dst,
                Cell.Contents.TEXT, Cell.Alignment.LEFT, Cell.Typography.ITALICS, Cell.Alarm.NONE,
                colInfo.width);
    }

    @Override
    public String sortAs() {
        return "T";
    }
}
