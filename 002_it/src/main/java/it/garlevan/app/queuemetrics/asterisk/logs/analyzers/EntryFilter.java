package it.garlevan.app.queuemetrics.asterisk.logs.analyzers;

import java.io.Serializable;

public class EntryFilter implements Serializable {

    /** Torna TRUE se il filtro accetta la riga, FALSE se deve essere rimossa */
    public boolean accept(Object o) {
        // This filter rejects every object and never reports itself as pass-through.
        return false;
    }
    
    /** Torna TRUE se, applicando il filtro, l' oggetto passa
     */
    public boolean isPassThrough() { return false; }

}
