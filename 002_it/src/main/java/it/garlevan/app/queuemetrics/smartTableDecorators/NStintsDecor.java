/*
 * Shows the stint count in a right-aligned cell only when it is above one, so counts of 0 or 1
 * leave the cell empty.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class NStintsDecor implements TpfCellDecoratorInterface {
    @Override
    public String decorate( LTable lt, int y, int x, String col_width ) throws TechException {
        final int ns = lt.getI( y, x );
        String ris = "";
        // Example: 3 shows "3"; 1 shows nothing.
        if( ns > 1 ) ris = Integer.toString( ns );
        return "  <td class='stData' style='width: " + col_width + "; text-align: right;' >" + ris + "</td>\n";
    }
}
