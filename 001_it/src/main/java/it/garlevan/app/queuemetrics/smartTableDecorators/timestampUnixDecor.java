/*
 * Renders the cell's integer timestamp as a date through one of two inherited dtl methods:
 * getDateCompleteShort by default, or getDateNormal once onlyDate has been called.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

/**
 * Timestamps in unix format.
 * We want to display them as dates, one way or another
 */
public class timestampUnixDecor extends InternationalizedDecor 
{
    private boolean showOnlyDate=false;

    /**
     * Returns this so the call chains after construction; the switch cannot be turned back off on
     * this instance.
     */
    public timestampUnixDecor onlyDate()
    {
        showOnlyDate=true;
        return this;
    }

    public String decorate(LTable table, int row,int column, String width) throws TechException
    {
    	int what=table.getI(row,column);

        String displayMe="";
        if (!showOnlyDate)
        {
            displayMe=dtl.getDateCompleteShort(what);
        }
        else
        {
            displayMe=dtl.getDateNormal(what);
        }

        return "  <td class='stData' style='width: "+width+";'> "+displayMe+" </td>\n";
    
    }

}
