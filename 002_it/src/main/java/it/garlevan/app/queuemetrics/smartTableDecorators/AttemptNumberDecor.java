/*
 * Renders one table cell as a centred HTML td whose text is the cell value with "#" in front.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

public class AttemptNumberDecor extends InternationalizedDecor {

    public String decorate(final LTable lt, final int r, final int c, final String width) throws TechException {
        String ris = "";

        final String attNum = lt.getS(r, c);

        ris += "  <td class='stData' style='width: " + width + ";' align=center>";
        // For example, a cell text of 3 gives " # 3 " inside the td.
        ris += " # " + attNum + " ";
        ris += "</td>\n";

        return ris;
    }

}
