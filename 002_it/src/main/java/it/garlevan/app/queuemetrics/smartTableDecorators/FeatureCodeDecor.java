/*
 * Renders a feature code as a td. The code is matched in column 0 of the feature list, the text
 * comes from column 1, and that text is passed through Str.safeHtml.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class FeatureCodeDecor implements TpfCellDecoratorInterface {

    /**
     * The feature list is kept by reference from the constructor and read again on each decorate
     * call.
     */
    private final LTable ltFeatureList;

    public FeatureCodeDecor(final LTable pFeatures) {
        ltFeatureList = pFeatures;
    }

    public String decorate(final LTable lt, final int r, final int c, final String width) throws TechException {
        String ris = "";

        // colonna 0: il codice
        // colonna 1: la descrizione
        ris += "  <td class='stData' style='width: " + width + ";'>";
        String tmp = FA.decodificaDaLTable(
                lt.getS(r, c),
                ltFeatureList, 0, 1, true);
        ris += " " + Str.safeHtml(tmp) + " ";
        ris += "</td>\n";
        return ris;
    }

}
