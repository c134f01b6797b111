/*
 * Renders one right-aligned cell whose value is the current cell divided by column 1 of the same
 * row, both read through U.cdbl, with the quotient shown via the inherited dtl.getHMSduration.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.areaAnalysis;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

public class avgDecor extends InternationalizedDecor
{
    public avgDecor()
    {
    }

    public String decorate(LTable table, int row,int column, String width) throws TechException
    {
        // Divide the cell value by the count held in column 1
        String context="";
        String what=table.getS(row,column);
        context=table.getS(row,1);

        double avgTime=U.cdbl(what)/U.cdbl(context);

        // The cast truncates toward zero: a cell of 301 over a count of 4 gives 75.25, passed as
        // 75.
        String timeString=dtl.getHMSduration((int)avgTime);
    	return "  <td class='stData' style='width: "+width+";' align=right> "+timeString+" &nbsp; </td>\n";

    }
}
