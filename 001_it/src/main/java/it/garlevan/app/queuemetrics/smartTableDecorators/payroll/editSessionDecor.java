/*
 * Renders a centered cell with an edit icon for a session row, only when the row's start and end
 * times lie strictly inside a reference window fixed at construction. Rows whose type column
 * equals P, ignoring case, get an editPause call carrying the row index and parent session number;
 * other rows get an editSession call with the row index alone. Rows outside the window produce an
 * empty cell.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.payroll;

import it.garlevan.app.queuemetrics.smartTableDecorators.IconLib;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class editSessionDecor implements TpfCellDecoratorInterface
{
    private int startTimeRef=0;
    private int endTimeRef=0;
    private int startTimeCol=0;
    private int endTimeCol=0;
    private int sessionPauseIdentifierCol=0;
    private int parentSessionNumCol=0;

    /**
     * All arguments are column indexes except leftInterval and rightInterval, which are the time
     * bounds.
     */
    public editSessionDecor(int pauseSessionPos, int leftInterval, int rightInterval, int timeFirst, int timeSecond, int parentSessNo)
    {
        sessionPauseIdentifierCol=pauseSessionPos;
        startTimeRef=leftInterval;
        endTimeRef=rightInterval;
        startTimeCol=timeFirst;
        endTimeCol=timeSecond;
        parentSessionNumCol=parentSessNo;
    }

    public String decorate(LTable table, int row,int column, String width) throws TechException
    {
    	// Click to edit!
    	String clicker="";
        int startTime=table.getI(row,startTimeCol);
        int endTime=table.getI(row,endTimeCol);
        String sessionType=table.getS(row,sessionPauseIdentifierCol);
        int sessionRow=row;
        int sessNumber=table.getI(row,parentSessionNumCol);
        // Both bounds are exclusive: with a window of 100 to 200, a row starting at 100 or ending
        // at 200 gets no icon.
        if (startTime>startTimeRef && endTime<endTimeRef)
        {
            // Edit the row!
            if (sessionType.compareToIgnoreCase("P")!=0)
            {
                clicker=IconLib.clickIcon("editSession('"+sessionRow+"')","/img/icons_silk/pencil.png","Edit Session");
            }
            else
            {
                clicker=IconLib.clickIcon("editPause('"+sessionRow+"','"+sessNumber+"')","/img/icons_silk/pencil.png","Edit Pause");
            }
        }
        return "  <td class='stData' style='width: "+width+";'><center>"+clicker+"</center></td>\n";
    }
}
