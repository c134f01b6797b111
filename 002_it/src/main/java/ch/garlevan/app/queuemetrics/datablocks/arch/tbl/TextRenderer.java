package ch.garlevan.app.queuemetrics.datablocks.arch.tbl;

import ch.garlevan.app.queuemetrics.datablocks.arch.tbl.render.CSV_Renderer;

import it.garlevan.tpf.common.exceptions.TechException;

public class TextRenderer {

    public String asCsv(DataTable oDT)
        throws TechException {
            
        CSV_Renderer dtr = new CSV_Renderer();
        // setup receives null, so the CSV renderer gets no LDecoder.
        dtr.setup( null);
        return dtr.render(oDT);
    }
    
}
