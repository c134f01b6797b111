/*
 * Shows a session timestamp through the parent oraTimestampDecor only when it lies on the expected
 * side of a reference time: start times must be after it, end times before it. Otherwise the cell
 * holds a centered question mark.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.payroll;

import it.garlevan.app.queuemetrics.smartTableDecorators.realtime.oraTimestampDecor;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

public class payRollTimestampDecor extends oraTimestampDecor 
{
    private int refTime=0;
    private boolean startTime=false;

    public payRollTimestampDecor(int ourTime, boolean start)
    {
        refTime=ourTime;
        startTime=start;
    }

    @Override
    public String decorate(LTable table, int row,int column, String width) throws TechException
    {
        int sessionTime=table.getI(row,column);
        // Comparisons are strict: with refTime 1000, a start value of 1000 shows the question
        // mark.
        if (startTime==true && sessionTime>refTime)
        {
            return super.decorate(table, row,column, width);
        }
        if (startTime==false && sessionTime<refTime)
        {
            return super.decorate(table, row,column, width);
        }
        else return "  <td class='stData' style='width: "+width+";'> <center> ? </center> </td>\n";
    }

}
