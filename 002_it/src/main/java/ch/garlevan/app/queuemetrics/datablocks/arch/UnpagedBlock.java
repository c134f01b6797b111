/*
 * Base for renderable blocks without paging, so subclasses implement only a single-argument
 * render.
 */
package ch.garlevan.app.queuemetrics.datablocks.arch;

import ch.garlevan.app.queuemetrics.datablocks.arch.tbl.DataTable;

import it.garlevan.tpf.common.exceptions.TechException;

public abstract class UnpagedBlock implements RenderableBlock {

    @Override
    public DataTable render(BlockConsole oMacchina, int from, int to) throws TechException {
        // The page bounds are ignored, so the whole table is returned whatever range is asked for.
        return render (oMacchina);
    }

    public abstract DataTable render(BlockConsole oMacchina) throws TechException;

}
