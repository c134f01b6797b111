/*
 * Renders a numeric cell as an aligned <td>, printing the value after a cast to float.
 */
package ch.garlevan.app.queuemetrics.newSmartTableDecorators;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * Float decorator
 */
public class FloatDecor extends BaseDecor {

    public FloatDecor() {
        super();
    }

    public FloatDecor( boolean bRight ) {
        super(bRight);
    }

    @Override
    public String decorate(LTable tabella, int riga, int colonna, String width) throws TechException {
        // The float cast shortens the printed digits: a stored 1/3 prints as 0.33333334 rather
        // than sixteen threes. Alignment comes from right().
        return Str.str(
                " <td class='stData' style='width: ", width,"; text-align: ", right(), ";'>",
                "" + (float)tabella.getD(riga, colonna), "</td>\n");
        }
    }
