/*
 * Returns the cell text unchanged, with no alignment and without the <td> wrapper the other
 * HTML-building decorators add.
 */
package ch.garlevan.app.queuemetrics.newSmartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * Plain decorator
 */
public class PlainDecor extends BaseDecor {

    public PlainDecor() {
        super();
    }

    public PlainDecor( boolean bRight ) {
        super(bRight);
    }

    @Override
    public String decorate(LTable tabella, int riga, int colonna, String width) throws TechException {
        return  tabella.getS(riga, colonna);
    }
}
