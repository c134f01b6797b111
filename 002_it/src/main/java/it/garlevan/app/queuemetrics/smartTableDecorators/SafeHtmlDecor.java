/*
 * Renders a plain table cell: the string value is passed through Str.safeHtml, then wrapped in a
 * td of class stData with the given width.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class SafeHtmlDecor implements TpfCellDecoratorInterface {

    /**
     * Decorates a cell 
     */
    @Override
    public String decorate(LTable tData, int iRow, int iCol, String width) throws TechException {
        String s = tData.getS(iRow, iCol);
        s = Str.safeHtml(s);
        return Str.str(" <td class='stData' style='width: ", width, ";'> ", s, " </td>\n");
    }
    
}
