/*
 * Renders the current cell's raw text in a centered cell, escaping it first so markup characters
 * in the data show as text.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.areaAnalysis;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class callsDecor implements TpfCellDecoratorInterface
{
    public callsDecor()
    {
    }

    public String decorate(LTable table, int row,int column, String width) throws TechException
    {
        String coll=table.getS(row,column);
    	return "  <td class='stData' style='width: "+width+";' align=center> "+escapeHtml(coll)+"</td>\n";
    }

    private static String escapeHtml(String s)
    {
        // A null cell yields an empty cell rather than failing on replace.
        if (s==null)
        {
            return "";
        }
        // Ampersand goes first; replacing it later would turn the entities just produced, such as
        // &lt;, into &amp;lt;.
        return s.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("\"","&quot;").replace("'","&#39;");
    }
}
