/*
 * Translates the cell text through oLDec.decode under the queueDirection key and renders the
 * result in a plain cell.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

/**
 * Translate Undefined properly in our Internationalized Tables.
 * Only for decoding of the Queue direction!
 */
public class undefinedDecor extends InternationalizedDecor
{
    public undefinedDecor()
    {
    }

    public String decorate(LTable table, int row,int column, String width) throws TechException
    {
    	String what=table.getS(row,column);

    	// Empty text, or text equal to null or - ignoring case, becomes undefined first, so all
    	// three share one translation.
    	if (what.length()==0 || what.equalsIgnoreCase("null") || what.equalsIgnoreCase("-"))
    	{
            what="undefined";
        }
        what=oLDec.decode("queueDirection",what);
        return "  <td class='stData' style='width: "+width+";'> "+what+" </td>\n";
    }
}
