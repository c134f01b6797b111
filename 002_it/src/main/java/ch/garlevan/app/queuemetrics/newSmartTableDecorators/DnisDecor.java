/*
 * Returns the cell's raw string, replacing an empty one with oDec.k("clok_untracked") when a
 * decoder was given.
 */
package ch.garlevan.app.queuemetrics.newSmartTableDecorators;

import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

public class DnisDecor extends BaseDecor {

    LDecoder oDec;

    public DnisDecor( boolean bLTR ) {
        super(bLTR);
    }

    /**
     * Only this constructor sets oDec; the implicit super() leaves the alignment flag true.
     */
    public DnisDecor( LDecoder dec ) {
        oDec = dec;
    }

    @Override
    public String decorate(LTable tabella, int riga, int colonna, String width) throws TechException {
        String dnisID = tabella.getS(riga, colonna);
        if (dnisID.equals("") && oDec != null){
            dnisID = oDec.k("clok_untracked");
        }
        return dnisID;


    }


}
