/*
 * Renders a cell through a decoder key picked by a flag in the next column. A flag of 1 picks the
 * disconnect-ok entry and 2 picks the disconnect-ko entry; in both cases the text of column c is
 * passed to the decoder.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class DoubleDecoderDecor implements TpfCellDecoratorInterface {

    LDecoder decoder = null;

    public DoubleDecoderDecor(final LDecoder pDecoder) {
        decoder = pDecoder;
    }

    public String decorate(final LTable lt, final int r, final int c, final String width) throws TechException {
        String ris = "";

        final String txt = lt.getS(r, c);

        // Reads column c+1, so the table must carry the flag directly after the decorated column.
        // Any flag other than 1 or 2 leaves the td empty.
        final int disc = lt.getI(r, (c + 1));

        String tmp = "";

        if (disc == 1) {
            tmp = decoder.decode("disconnect_ok_html", txt);
        } else if (disc == 2) {
            tmp = decoder.decode("disconnect_ko_html", txt);
        }

        ris = "  <td class='stData' style='width: " + width + ";'>" + tmp + "</td>\n";
        return ris;
    }

}
