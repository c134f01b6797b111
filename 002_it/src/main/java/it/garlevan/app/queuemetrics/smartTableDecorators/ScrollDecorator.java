/*
 * Wraps a cell's string in a div inside a td sized by the given width; the text goes in without
 * escaping, so markup in the value is rendered as markup.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class ScrollDecorator implements TpfCellDecoratorInterface {

    @Override
    public String decorate(LTable tData, int iRow, int iCol, String width) throws TechException {
        String s = tData.getS(iRow, iCol);
        return Str.str("<td style='width: ", width, ";'><div class=''>", s, "</div></td>\n");
    }
}
