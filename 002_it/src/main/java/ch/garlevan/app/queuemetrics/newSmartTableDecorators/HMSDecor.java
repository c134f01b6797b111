/*
 * Formats an integer cell of seconds as an H:MM:SS <td>; after tillNow() the cell is read as a
 * Unix timestamp in seconds and the time elapsed since then is shown. Chained setters add a
 * placeholder for zero results and one for a chosen invalid value.
 */
package ch.garlevan.app.queuemetrics.newSmartTableDecorators;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.Date;

public class HMSDecor extends BaseDecor {

    private String zeroPlaceholder;
    private String invalidPlaceholder;
    /**
     * Gates the invalid check, so the -1 default matches nothing until setInvalidValue runs.
     */
    private boolean invalidValueSet;
    private boolean sinceNow;
    private int invalidValue;

    public HMSDecor(boolean bRight) {
        super(bRight);
        init();
    }

    public HMSDecor() {
        super();
        init();
    }

    private void init() {
        zeroPlaceholder = "";
        invalidPlaceholder = "";
        invalidValueSet = false;
        sinceNow = false;
        invalidValue = -1;
    }

    public HMSDecor markZeroValuesWith(String stPlaceholder) {
        zeroPlaceholder = stPlaceholder;
        return this;
    }

    public HMSDecor setInvalidValue(int invalidValue, String stPlaceHolder) {
        this.invalidValue = invalidValue;
        this.invalidValueSet = true;
        this.invalidPlaceholder = stPlaceHolder;
        return this;
    }

    public HMSDecor tillNow() {
        this.sinceNow = true;
        return this;
    }

    @Override
    public String decorate(LTable tabella, int riga, int colonna, String width) throws TechException {
        int SecTot = tabella.getI(riga, colonna);

        // Zero and, once set, the invalid value skip the conversion and reach the placeholder
        // checks unchanged.
        if (sinceNow && (SecTot != 0) && !(invalidValueSet && SecTot == invalidValue)) {
            //using unix seconds means immune to DST etc.
            long unixEpochSec = (new Date()).getTime()/1000;

            SecTot = (int)unixEpochSec - SecTot;
            // A stamp later than now would give a negative elapsed time; it is clamped to zero.
            if ( SecTot < 0 ) SecTot = 0;
        }

        int pMin = 0;
        int pHrs = 0;
        int pSec = 0;

        // For example 3725 gives 1:02:05; hours do not wrap at a day, so 90000 gives 25:00:00.
        pSec = SecTot % 60;

        int MinTot = SecTot / 60;
        pHrs = MinTot / 60;
        pMin = MinTot % 60;

        String td = pHrs + ":" + (pMin < 10 ? "0" : "") + pMin + ":" + (pSec < 10 ? "0" : "") + pSec;
        if ( zeroPlaceholder.length() != 0 ) {
            if ( SecTot == 0 ) { td = zeroPlaceholder; }
        }

        // Runs after the zero check, so it wins when the invalid value is 0.
        if ( invalidValueSet ) {
            if ( SecTot == invalidValue) { td = invalidPlaceholder; }
        }

        td = Str.str("  <td class='stData' style='width: ", width, ";' align=", right(), "> ", td, "  </td>\n");
        return td;
    }
}
