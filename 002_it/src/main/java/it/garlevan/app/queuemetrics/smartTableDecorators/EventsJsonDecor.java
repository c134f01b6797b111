/*
 * Turns the CallEvent list stored as an object in the cell into JSON through FA.toJson. It returns
 * that text as it is, with no td wrapper.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.CallEvent;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

import java.util.List;

public class EventsJsonDecor implements TpfCellDecoratorInterface {

    public String decorate(final LTable lt, final int r, final int c, final String width) throws TechException {
        String ris = "";

        // This is an unchecked cast, so a cell holding something that is not a List fails here
        // with ClassCastException.
        final List<CallEvent> lst = (List<CallEvent>) lt.getObject(r, c);

        ris = FA.toJson(lst);

        return ris;
    }

}
