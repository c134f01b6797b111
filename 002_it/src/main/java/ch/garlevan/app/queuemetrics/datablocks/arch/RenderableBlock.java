package ch.garlevan.app.queuemetrics.datablocks.arch;

import ch.garlevan.app.queuemetrics.datablocks.arch.containers.BlockDescription;
import ch.garlevan.app.queuemetrics.datablocks.arch.tbl.DataTable;

import it.garlevan.tpf.common.exceptions.TechException;

/**
 * Only blocks of this type pass getRenderedBlock; its pageFrom and pageTo arrive here unchanged as
 * from and to.
 */
public interface RenderableBlock extends DataBlock{

    /**
     * Self descrive il blocco corrente
     */
    BlockDescription describe ();

    /**
     * Il blocco restituisce una struttura rettangolare con intestazioni,
     * quindi con setup nomi colonne e tipi dati.
     *
     * @param oMacchina
     * @param from
     * @param to
     */
    DataTable render(BlockConsole oMacchina, int from, int to) throws TechException;

}
