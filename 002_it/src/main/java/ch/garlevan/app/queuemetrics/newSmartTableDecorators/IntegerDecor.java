/*
 * Renders an integer cell as a <td> whose text-align comes from right(), so the number sits right
 * unless the base alignment flag is false.
 */
package ch.garlevan.app.queuemetrics.newSmartTableDecorators;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * Integer decorator
 */
public class IntegerDecor extends BaseDecor {
    public IntegerDecor() {
        super();
    }

    public IntegerDecor( boolean bRight ) {
        super(bRight);
    }

    @Override
    public String decorate(LTable tabella, int riga, int colonna, String width) throws TechException {
        // The int is printed in plain decimal with no digit grouping.
        return Str.str(
                " <td class='stData' style='width: ", width,"; text-align: ", right(),";'>",
                "" + tabella.getI(riga, colonna), "</td>\n");
        }
    }
