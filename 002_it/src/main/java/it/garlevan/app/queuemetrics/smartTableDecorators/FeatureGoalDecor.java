/*
 * Shows a gold medal icon in a centred td when the feature list has "1" in column 5 for the cell's
 * code; otherwise the td is empty.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class FeatureGoalDecor implements TpfCellDecoratorInterface {

    private final LTable ltFeatureList;

    public FeatureGoalDecor(final LTable pFeatures) {
        ltFeatureList = pFeatures;
    }

    public String decorate(final LTable lt, final int r, final int c, final String width) throws TechException {
        String ris = "";
        // colonna 0: il codice
        // colonna 5: il goal
        String tmp = FA.decodificaDaLTable(
                lt.getS(r, c),
                ltFeatureList, 0, 5, true);

        // Only the exact string "1" counts. Values such as "01" or " 1" do not match, because
        // compareTo compares characters.
        final boolean isGold = (tmp.compareTo("1") == 0);

        // tmp is reused for the icon markup, so the looked-up goal value is not used after this
        // line.
        tmp = "";

        if (isGold) {
            tmp = "<img src=\"../img/icons_silk/medal_gold_1.png\" class=\"silk\" title=\"\"> ";
        }

        ris += "  <td class='stData' style='text-align: center; width: " + width + ";'> " + tmp + " </td>\n";

        return ris;
    }

}
