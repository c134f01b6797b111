package it.garlevan.tpf.presentation.html.decorators;

import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.DateTimeLocalizer;
import it.garlevan.tpf.presentation.html.XssFilter;

/**
 * Base of the cell decorators that write in the user's language: the table gives them its
 * decoder through {@link #setDecoder} before rendering, so subclasses find it in {@code oLDec}
 * and the matching number/date formatter in {@code dtl}. Until then {@code dtl} formats in
 * English and {@code oLDec} is null.
 */
public class InternationalizedDecor implements TpfCellDecoratorInterface {

    protected LDecoder oLDec = null;
    protected DateTimeLocalizer dtl = new DateTimeLocalizer(null);

    public InternationalizedDecor() {
    }

    public void setDecoder(LDecoder oLDec) throws TechException {
        this.oLDec = oLDec;
        this.dtl = new DateTimeLocalizer(oLDec);
    }

    /**
     * The cell's text, escaped, in a plain cell.
     */
    @Override
    public String decorate(LTable lt, int row, int col, String width) throws TechException {
        return "  <td class='stData' style='width: " + width + ";'> " + XssFilter.encodeToHtml(lt.getS(row, col)) + " </td>\n";
    }
}
