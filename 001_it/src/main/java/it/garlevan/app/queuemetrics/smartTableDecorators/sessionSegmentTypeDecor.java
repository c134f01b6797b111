/*
 * Renders the current cell's raw text right-aligned, escaped so markup characters in the data show
 * as text.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class sessionSegmentTypeDecor implements TpfCellDecoratorInterface
{

    public sessionSegmentTypeDecor()
    {
    }

    public String decorate(LTable table, int row,int column, String width) throws TechException
    {
    	String what=table.getS(row,column);
        return "  <td class='stData' style='width: "+width+"; text-align:right'> "+escapeHtml(what)+" </td>\n";
    }

    private static String escapeHtml(String s)
    {
        if (s==null)
        {
            // A null cell yields an empty cell instead of failing on replace.
            return "";
        }
        // Replacing & first keeps the entities produced by later replacements from being escaped a
        // second time.
        return s.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("\"","&quot;").replace("'","&#39;");
    }
}
