/*
 * Renders an attempt count as a td, using localized text from the aout_fcr keys.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

public class FcrAttemptsDecor extends InternationalizedDecor {

    public String decorate(final LTable lt, final int r, final int c, final String width) throws TechException {

        final int cTry = lt.getI(r, c);

        String tmp = "";

        // A count of 0 shows the aout_fcr_caller_fcrs text followed by " - 1". Any other count n
        // shows the aout_fcr_recalls_up_to_attempts text followed by a space and n, e.g. " 3".
        if (cTry == 0) {
            tmp = oLDec.k("aout_fcr_caller_fcrs") + " - 1";
        } else {
            tmp = oLDec.k("aout_fcr_recalls_up_to_attempts") + " " + cTry;
        }

        return Str.str("  <td class='stData' style='width: ", width, ";'> ", tmp, " </td>\n");
    }

}
