/*
 * Shows a call's variable-set events as one upper-cased "NAME:VALUE, NAME:VALUE" line, which CSS
 * clips with an ellipsis, with the same text as the title. The events come from the cell's List of
 * CallEvent, filtered by exact class.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.CallEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.VarSetEvent;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

import java.util.ArrayList;
import java.util.List;

public class VariableDecor implements TpfCellDecoratorInterface {

    @Override
    public String decorate(LTable tData, int iRow, int iCol, String width) throws TechException {

        // The cell must hold a List of CallEvent; a null value would fail inside getListOfEvents.
        List<CallEvent> listOfEvents = (List<CallEvent>) tData.getObject(iRow, iCol);


        List<VarSetEvent> listOfVariablesEvents = getListOfVarSetEvents(listOfEvents);
        
        
        String varStr = "";
        int printedItems = 0;

        for (VarSetEvent current_varEv : listOfVariablesEvents) {
            varStr += (printedItems == 0 ? "" : ", ");
            varStr += current_varEv.getName();
            // A variable with an empty value prints only its name: B=1 and C="" give "B:1, C".
            if (current_varEv.getValue().length() > 0) {
                varStr += ":" + current_varEv.getValue();
            }
            printedItems++;
        }
        
        
        // Escaping before both uses matters because the title attribute is single-quoted, and
        // "&#39;" stops a quote in a value from ending it. width gets "px" appended below, so it
        // must be a bare number.
        varStr = htmlText(varStr.toUpperCase());

        // ellipsis via CSS on the div, full text in the title
        return "<td class='stData' style='width:" + width + "px;'> "
                + "<div title='" + varStr + "' style=\"width:" + width + "px; text-overflow: ellipsis; white-space: nowrap; overflow: hidden;\">" + varStr + "</div>"
                + "</td>\n";
    }
    
    private static String htmlText(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private List<VarSetEvent> getListOfVarSetEvents(List<CallEvent> listOfEvents) {

        return getListOfEvents(VarSetEvent.class, listOfEvents);
    }

    /**
     * Keeps an event only when its runtime class equals the given class, so subclasses of
     * VarSetEvent are skipped; empty input gives an empty list.
     */
    private List getListOfEvents(Class _classToCompare, List<CallEvent> listOfEvents) {

        List returnList = new ArrayList();

        for (CallEvent currentEvent : listOfEvents) {
            if (_classToCompare.equals(currentEvent.getClass())) {
                returnList.add(currentEvent);
            }
        }

        return returnList;
    }    
    
}
