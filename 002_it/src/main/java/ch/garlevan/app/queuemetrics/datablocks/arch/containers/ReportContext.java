package ch.garlevan.app.queuemetrics.datablocks.arch.containers;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LTable;

/**
 * Il contesto di report è semplicemente un costrutto che
 * tiene in se le tabelle di code, agenti e skill note.
 */
public class ReportContext {

    public LTable ltDatiCode = new LTable();
    public LTable ltDatiAgenti = new LTable();
    public LTable knownSkills = new LTable();
    

    /**
     * Recupera un contesto già calcolato da una LContext, di fatto trasformando
     * un approccio "tabella" in approccio "classe".
     * @param oCtx Il context da cui leggere le tabelle.
     */
    public void initFromContext ( LContext oCtx ) {
        // Each field is replaced by whatever the context returns for its key, and the tables
        // created at construction are discarded.
        this.ltDatiCode = oCtx.getLt( "DATI_code");
        this.ltDatiAgenti = oCtx.getLt( "DATI_agenti");
        this.knownSkills = oCtx.getLt( "DATI_skills");
    }


}
