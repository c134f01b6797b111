/*
 * Renders a table cell whose value is a list of call events as a short one-line summary, with the
 * full text kept in a hover title. decorate splits the list into IVR, call tag, feature and
 * variable events with getListOfEvents, then sorts the features. It appends one section per
 * non-empty group in that order, upper-cases the whole text, and cuts the visible copy to
 * MAX_STRING_LENGTH characters. The feature code table and the LDecoder given to the constructor
 * serve every call: the table for feature labels, the decoder for section headings.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.CallEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.CallTagEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.FeatureEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.IvrEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.VarSetEvent;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealtimeCallsInfoDecor implements TpfCellDecoratorInterface {    
 
    /**
     * Passed to FA.decodificaDaLTable with columns 0 and 1 for every feature code, both when
     * sorting and when printing.
     */
    private LTable ltDecodFeatureCodes = new LTable();
    private LDecoder oDec = null;
    /**
     * Visible text longer than this is cut to this many characters plus "...": a 60-character
     * summary shows 50 characters and the ellipsis, 53 in all, while the title keeps all 60.
     */
    private final int MAX_STRING_LENGTH = 50;
    
    /**
     * Constructor
     * @param ltDecodFeatureCodes
     * @param pOLDec
     */
    public RealtimeCallsInfoDecor (LTable ltDecodFeatureCodes, LDecoder pOLDec) {
        
        this.ltDecodFeatureCodes = ltDecodFeatureCodes;
        this.oDec = pOLDec;
    } 

    @Override
    public String decorate(LTable tData, int iRow, int iCol, String width) throws TechException {
        
        // The cell must hold a List of CallEvent; the unchecked cast accepts any List, and a null
        // value would fail inside getListOfEvents.
        List<CallEvent> listOfEvents = (List<CallEvent>) tData.getObject(iRow, iCol);      
        List<FeatureEvent> listOfFeatureEvents = getListOfFeatureEvent(listOfEvents);
        List<VarSetEvent> listOfVariablesEvents = getListOfVariableEvent(listOfEvents);
        List<IvrEvent> listOfIvrEvents = getListOfIvrEvent(listOfEvents);
        List<CallTagEvent> listOfCallTagEvents = getListOfCallTagEvent(listOfEvents);
        
        // sort list by decoded code
        Collections.sort(listOfFeatureEvents, new Comparator<FeatureEvent> (){
            @Override
            public int compare(FeatureEvent feat1, FeatureEvent feat2){
                // Features are ordered by String.compareTo on the strings FA.decodificaDaLTable
                // returns, the same strings printed below. Upper-case sorts before lower-case, so
                // "b" and "C" are listed as "C, B" after upper-casing.
                String endcode1 = FA.decodificaDaLTable(feat1.getCode(), ltDecodFeatureCodes, 0, 1, true);
                String endcode2 = FA.decodificaDaLTable(feat2.getCode(), ltDecodFeatureCodes, 0, 1, true);
                return endcode1.compareTo(endcode2);                
            }
        });
        
        String returnStr = "";
        String tooltip = "";
        
         // Print IVR events string
        int printedItems = 0;
        
        // A heading is added only when its group has events, and the "\n\n" before later headings
        // only when text already precedes it, so empty groups leave no blank lines. For IVR digits
        // 1 and 3 and one tag, the text is the IVR heading with "1-3", a blank line, then the tag
        // heading and tag.
        if (listOfIvrEvents.size() > 0) {
            tooltip += this.oDec.k("realtime_tooltip_ivrs") + ": ";
        }
        
        for (IvrEvent current_ivr : listOfIvrEvents) {
            // IVR digits are joined by "-" while the other sections use ", "; printedItems counts
            // items within the current section and is reset before each one.
            tooltip += (printedItems == 0 ? "" : "-");
            tooltip += current_ivr.getDigit();
            printedItems++;
        }
        
        // Print CALLTAG events string
        printedItems = 0;

        if (listOfCallTagEvents.size() > 0) {
            
            if (tooltip.length() > 0) {
                tooltip += "\n\n";
            }
            
            tooltip += this.oDec.k("realtime_tooltip_calltags")+": ";
        }
        
        for (CallTagEvent current_ctag : listOfCallTagEvents) {
            tooltip += (printedItems == 0 ? "" : ", ");
            tooltip += current_ctag.getCode();
            printedItems++;
        }
        
        // Print FEATURE events string
        printedItems = 0;
        
        if (listOfFeatureEvents.size() > 0) {
            
            if (tooltip.length() > 0) {
                tooltip += "\n\n";
            }
            
            tooltip += this.oDec.k("realtime_tooltip_features") + ": ";
        }       
        
        for (FeatureEvent current_featEv : listOfFeatureEvents) {
            tooltip += (printedItems == 0 ? "" : ", ");
            tooltip += FA.decodificaDaLTable(current_featEv.getCode(), this.ltDecodFeatureCodes, 0, 1, true);
            
            // An empty description prints the bare feature label with no colon; the same holds for
            // an empty variable value below.
            if (current_featEv.getEvDescription().length() > 0) {
                tooltip += ":" + current_featEv.getEvDescription();
            }
            
            
            printedItems++;
        }
        
        // Print VARIABLES events string
        printedItems = 0;
        
        if (listOfVariablesEvents.size() > 0) {
            
            if (tooltip.length() > 0) {
                tooltip += "\n\n";
            }
            
            tooltip += this.oDec.k("realtime_tooltip_variables") + ": ";
        }
        
        for (VarSetEvent current_varEv : listOfVariablesEvents) {
            tooltip += (printedItems == 0 ? "" : ", ");
            tooltip += current_varEv.getName();
            
            if (current_varEv.getValue().length() > 0) {
                tooltip += ":" + current_varEv.getValue();
            }
            
            printedItems++;
        }
        
        tooltip = tooltip.toUpperCase();
        
        // returnStr keeps the full text for the title attribute, while tooltip becomes the
        // possibly shortened visible text.
        returnStr = tooltip;
        
        if (tooltip.length() > MAX_STRING_LENGTH) {
            tooltip = tooltip.substring(0, MAX_STRING_LENGTH);
            tooltip += "...";
        }
        
        // Both strings are escaped only here, after truncation, so a cut can never split an entity
        // such as "&amp;". The "\n\n" separators stay inside the title attribute.
        return  "  <td class='stData' style='width: " + width + ";'>"
                +" <span title=\"" + htmlText(returnStr) + "\">" + htmlText(tooltip) +" </span>"
                + "</td>\n";
    }

    /**
     * Replaces the five characters special in HTML text and quoted attributes with entities and
     * copies every other character unchanged.
     */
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
    
    private List<FeatureEvent> getListOfFeatureEvent(List<CallEvent> listOfEvents) {

        return getListOfEvents(FeatureEvent.class, listOfEvents);
    }

    private List<VarSetEvent> getListOfVariableEvent(List<CallEvent> listOfEvents) {

        return getListOfEvents(VarSetEvent.class, listOfEvents);
    }

    private List<IvrEvent> getListOfIvrEvent(List<CallEvent> listOfEvents) {

        return getListOfEvents(IvrEvent.class, listOfEvents);
    }
    
    private List<CallTagEvent> getListOfCallTagEvent(List<CallEvent> listOfEvents) {

        return getListOfEvents(CallTagEvent.class, listOfEvents);
    }

    /**
     * Keeps only events whose runtime class equals the given class exactly, so subclasses are not
     * picked up. The raw returned list relies on that test for its element type; empty input gives
     * an empty list.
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
