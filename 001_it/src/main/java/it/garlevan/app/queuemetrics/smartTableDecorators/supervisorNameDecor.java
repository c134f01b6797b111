/*
 * Renders a supervisor cell: when the code, read through U.cint, is non-zero, its text comes from
 * FA.decodificaSupervisorName with the supervisor table given at construction; otherwise the cell
 * shows a dash.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class supervisorNameDecor implements TpfCellDecoratorInterface
{
    /**
     * Kept as passed and handed over on every non-zero lookup.
     */
    private LTable ltSupervisors;

    public supervisorNameDecor(LTable ltSup)
    {
    	ltSupervisors=ltSup;
    }

    public String decorate(LTable table, int row,int column, String width) throws TechException
    {
    	String supCode=table.getS(row,column);
        String supName="-";
        if (U.cint(supCode)!=0)
        {
        	supName=FA.decodificaSupervisorName(supCode,ltSupervisors);
        }
        return " <td class='stData' style='width: "+width+";'> "+supName+" </td>\n";
    }
}
