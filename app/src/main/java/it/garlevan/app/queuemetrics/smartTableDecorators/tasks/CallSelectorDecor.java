package it.garlevan.app.queuemetrics.smartTableDecorators.tasks;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

/**
 * A check box that selects the call of the row (e.g. a proposed call of the QA grader, to be
 * sent on as a task): its value is the call id of the cell, and it carries the agent of the row
 * (data-agent) when an agent column is set. All the boxes of a page share the name CALLSEL, so a
 * form posts the selected call ids together.
 */
public class CallSelectorDecor implements TpfCellDecoratorInterface {

    public static final String FIELD_NAME = "CALLSEL";

    private int agentColumn = -1;

    /**
     * The column of the row that holds the agent of the call.
     */
    public CallSelectorDecor setAgentColumn(int col) {
        this.agentColumn = col;
        return this;
    }

    /**
     * The control for a column title that clears every selection of the page.
     */
    public static String decorateClearAll() {
        return "<a href=\"javascript:void(0)\" title=\"Clear\" onclick=\"var l=document.getElementsByName('"
                + FIELD_NAME + "');for(var i=0;i<l.length;i++){l[i].checked=false;}return false;\">&#x2715;</a>";
    }

    @Override
    public String decorate(LTable lt, int row, int col, String width) throws TechException {
        String callId = lt.getS(row, col);
        String box = "";
        if (!callId.isEmpty()) {
            String agent = agentColumn < 0 ? "" : lt.getS(row, agentColumn);
            box = "<input type='checkbox' name='" + FIELD_NAME + "' value='" + Str.safeHtml(callId) + "'"
                    + (agent.isEmpty() ? "" : " data-agent='" + Str.safeHtml(agent) + "'") + ">";
        }
        return "  <td class='stData' style='width: " + width + "; text-align: center;'>" + box + "</td>\n";
    }
}
