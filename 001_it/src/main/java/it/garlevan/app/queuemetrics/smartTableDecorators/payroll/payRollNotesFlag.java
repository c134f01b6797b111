/*
 * Renders a centered note icon chosen by the sign of the current cell's integer: positive opens
 * the note dialog with mode 0, negative with mode 1 and the old-note icon, zero leaves the cell
 * empty. The agent code from the column given at construction is escaped before being embedded in
 * the JavaScript call, and icon titles come from oLDec.k.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.payroll;

import it.garlevan.app.queuemetrics.smartTableDecorators.IconLib;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

public class payRollNotesFlag extends InternationalizedDecor
{
    private int agentCodeColId=0;

    public payRollNotesFlag(int codeCol)
    {
        agentCodeColId=codeCol;
    }

    public String decorate(LTable table, int row, int column, String width) throws TechException
    {
    	String flag="";
    	int value=table.getI(row,column);
        String code=escapeJs(table.getS(row,agentCodeColId));

        if (value>0)
        {
            flag=IconLib.clickIcon("openNoteDetailsDialog('"+code+"', 0)","/img/icons_silk/note.png",oLDec.k("prl_notes"));
        }
        if (value<0)
        {
            flag=IconLib.clickIcon("openNoteDetailsDialog('"+code+"', 1)","/img/icons_silk/noteold.png",oLDec.k("prl_notes_old_icontitle"));
        }
    	return "  <td class='stData' style='width: "+width+";'><center>"+flag+"</center></td>\n";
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
            // Only ASCII letters and digits plus dot, hyphen and underscore pass unchanged;
            // accented letters fail the c<128 test.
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
