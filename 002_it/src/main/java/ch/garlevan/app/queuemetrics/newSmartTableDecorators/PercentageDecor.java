/*
 * Renders a fraction stored in a cell as a percentage <td>, aligned by right().
 */
package ch.garlevan.app.queuemetrics.newSmartTableDecorators;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

public class PercentageDecor extends BaseDecor {
    
    public PercentageDecor() {
        super();
    }

    public PercentageDecor( boolean bRight ) {
        super(bRight);
    }

    @Override
    public String decorate(LTable tabella, int riga, int colonna, String width) throws TechException {
        double suc = tabella.getD(riga, colonna);
        // The stored value is a fraction: 0.5 becomes 50.0 and prints as "50.0%", since Java
        // prints a double with a decimal part.
        suc = suc * 100;
        String td = suc + "%";
        
        td = Str.str(
                " <td class='stData' style='width: ", width,"; text-align: ", right(),";'>",
                td, "</td>\n");
        
        return td;
    }
}
