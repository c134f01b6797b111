package ch.garlevan.app.queuemetrics.datablocks.arch.tbl;

import ch.garlevan.app.queuemetrics.datablocks.arch.tbl.render.CSV_Renderer;

import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.exceptions.TechException;

public class TextRenderer {

    public String asCsv(DataTable oDT)
        throws TechException {
            
        CSV_Renderer dtr = new CSV_Renderer();
        // A decoder with no language files: titles come out as their keys.
        dtr.setup( new LDecoder(null, ""));
        return dtr.render(oDT);
    }
    
}
