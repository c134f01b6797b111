/*
 * Renders a right-aligned cell showing the text form of a Pauses object stored in the cell.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.Pauses;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

/**
 * Adapter for a Json List of <code>Pauses</code> objects which will be
 * converted into an informative String.
 */
public class JsonPauseListDecor extends InternationalizedDecor {

    public String decorate( LTable lt, int y, int x, String col_width ) throws TechException {
        // Reads the raw stored object, not its string form.
        Object object = lt.getObject( y, x );
        String ris = "";
        // Null or any other object type leaves the cell empty instead of failing the cast.
        if( object instanceof Pauses ) {
            ris = ( (Pauses) object ).toString();
        }
        return "  <td class='stData' style='width: " + col_width + ";' align='right'>" + " " + ris
                + "</td>\n";
    }
}
