/*
 * Renders one right-aligned cell whose value is the current cell divided by column 5 of the same
 * row, both read through U.cdbl, formatted by the inherited dtl.getNumber.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.areaAnalysis;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

public class positionDecor extends InternationalizedDecor
{
    public positionDecor()
    {
    }

    public String decorate(LTable table, int row,int column, String width) throws TechException
    {
        // Divide the cell value by the count held in column 5
        String context="";
        String what=table.getS(row,column);
        context=table.getS(row,5);

        double perc=U.cdbl(what)/U.cdbl(context);

        // The double quotient is narrowed to float before formatting, e.g. 12 over 5 gives 2.4
        // passed as 2.4f.
        String number=dtl.getNumber((float)perc);
    	return "  <td class='stData' style='width: "+width+";' align=right> "+number+" &nbsp; </td>\n";

    }
}
