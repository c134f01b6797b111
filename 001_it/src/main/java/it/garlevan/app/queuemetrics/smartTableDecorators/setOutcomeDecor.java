/*
 * Renders a centered edit icon that opens a popup for the call ID held in the current cell, only
 * while the call counts as recent. The end time, read through U.clng from the column given at
 * construction, is compared in seconds with the current clock, and the call ID is escaped before
 * entering the JavaScript call.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

import java.util.Date;

public class setOutcomeDecor implements TpfCellDecoratorInterface
{
    private int callEndTimeCol=0;

    public setOutcomeDecor(int whichCol)
    {
        callEndTimeCol=whichCol;
    }

    public String decorate(LTable table, int row,int column, String width) throws TechException
    {
    	// Click to edit!
    	String clicker="";

    	long callEndTime=U.clng(table.getS(row,callEndTimeCol));
    	Date xNow=new Date();
    	// Dividing the millisecond clock by 1000 puts it in seconds for the subtraction below.
    	long currentTime=(long)(xNow.getTime()/1000);

        long adjustedDifference=currentTime-callEndTime;
        // A zero end time always gets the icon; otherwise the end must be 1 to 1799 seconds past,
        // so one 1800 seconds ago or in the future gets none.
        if (callEndTime==0 || (adjustedDifference>0 && adjustedDifference<1800))
        {
    		String callID=table.getS(row,column);
    		clicker=IconLib.clickIcon("openPopUp('E', 'callid', '"+escapeJs(callID)+"', '', '');","/img/icons_silk/pencil.png","");
        }
        return "  <td class='stData' style='width: "+width+";' align=center>"+clicker+"</td>\n";
    }

    private static String escapeJs(String s)
    {
        if (s==null)
        {
            return "";
        }
        StringBuilder sb=new StringBuilder(s.length());
        for (int i=0;i<s.length();i++)
        {
            char c=s.charAt(i);
            if ((c<128 && Character.isLetterOrDigit(c)) || c=='.' || c=='-' || c=='_')
            {
                sb.append(c);
            }
            else
            {
                sb.append(String.format("\\u%04x",(int)c));
            }
        }
        return sb.toString();
    }
}
