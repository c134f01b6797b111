package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import it.garlevan.app.queuemetrics.smartTableDecorators.IconLib;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

/**
 * The direction icon (inbound / outbound) of a queue. The cell holds either a queue, whose
 * direction (q_direction) is read from the parameters of the realtime queues (REALTIME_datiCode,
 * by composizione_coda; a queue with no row of its own takes the direction of row 0, the queue
 * being watched), or a direction itself ("inbound" / "outbound"). Any other direction
 * ("undefined", none) gives an empty cell.
 */
public class inOutBoundDecorRealtime extends InternationalizedDecor {

    public static final String INBOUND = "inbound";
    public static final String OUTBOUND = "outbound";

    private final LTitledTable ltQueues;

    public inOutBoundDecorRealtime(LTitledTable ltParametriCoda) {
        this.ltQueues = ltParametriCoda == null ? new LTitledTable() : ltParametriCoda;
    }

    /**
     * The direction of a cell: the word itself, or that of the queue.
     */
    String direction(String value) {
        if (value.equalsIgnoreCase(INBOUND) || value.equalsIgnoreCase(OUTBOUND)) {
            return value.toLowerCase();
        }
        if (ltQueues.numRows() == 0) {
            return "";
        }
        int qCol = ltQueues.colIndex("composizione_coda");
        int dCol = ltQueues.colIndex("q_direction");
        int r = ltQueues.find(qCol, value);
        return ltQueues.getS(r < 0 ? 0 : r, dCol).toLowerCase();
    }

    @Override
    public String decorate(LTable lt, int row, int col, String width) throws TechException {
        String dir = direction(lt.getS(row, col));
        String icon = "";
        if (dir.equals(INBOUND)) {
            icon = IconLib.imgIcon(IconLib.I_INBOUND, INBOUND);
        } else if (dir.equals(OUTBOUND)) {
            icon = IconLib.imgIcon(IconLib.I_OUTBOUND, OUTBOUND);
        }
        return "  <td class='stData' style='width: " + width + "; text-align: center;'>" + icon + "</td>\n";
    }
}
