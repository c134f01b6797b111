/*
 * Renders the count and share of answered calls per queue as a DataTable. compute must run before
 * render: it asks the console for the DataBlockCallsOkByQueue block, makes it compute, and keeps
 * its per-queue table and the full list of answered calls. render then copies each queue row into
 * direction, name, count and percentage columns and adds a Total recap row.
 */
package ch.garlevan.app.queuemetrics.datablocks.d.OkDo;

import ch.garlevan.app.queuemetrics.datablocks.arch.BlockConsole;
import ch.garlevan.app.queuemetrics.datablocks.arch.RenderableBlock;
import ch.garlevan.app.queuemetrics.datablocks.arch.containers.BlockDescription;
import ch.garlevan.app.queuemetrics.datablocks.arch.tbl.Col;
import ch.garlevan.app.queuemetrics.datablocks.arch.tbl.DataTable;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.Collections;
import java.util.List;

public class AnsweredByQueue implements RenderableBlock {
    
    /**
     * Rows follow the layout written by DataBlockCallsOkByQueue: column 0 queue code, 1 call
     * count, 2 direction, 3 display label.
     */
    public LTable ltOK_by_queue = new LTable();
    
    public List<TakenCall> takenCalls = Collections.emptyList();
    
    @Override
    public BlockDescription describe() {
        BlockDescription bd = new BlockDescription();
        return bd;
    }

    @Override
    public DataTable render(BlockConsole bc, int datefrom, int dateto) throws TechException {
        DataTable dt = new DataTable();
        
        int queueDirIdx = dt.addColumn("clok_nbsp", Col.QUEUE_DIR );
        int queueNameIdx = dt.addColumn("clok_queue", Col.TEXT);
        int queueCountIdx = dt.addColumn("clok_n_calls", Col.INT);
        
        int queueCountP = dt.addColumn("clok_nbsp", Col.PERC);
        
        int nr;
        int totalFlats = 0;
        
        for(int r=0; r < ltOK_by_queue.numRows(); r++) {
            nr = dt.data().numRows();
            
            dt.data().putS(nr, queueDirIdx, ltOK_by_queue.getS(r, 2));
            dt.data().putS(nr, queueNameIdx, ltOK_by_queue.getS(r, 3));
            dt.data().putI(nr, queueCountIdx, ltOK_by_queue.getI(r, 1));
            // The share is the queue's count over all answered calls, computed in double: 30 of
            // 120 calls stores 0.25, which the CSV renderer writes as "25%".
            dt.data().putD( nr, queueCountP, (double) ltOK_by_queue.getI(r, 1) / takenCalls.size() );
            
            totalFlats += ltOK_by_queue.getI(r, 1);
        }
        
        // The recap holds only the label in column 0 and the summed count; its percentage cell
        // stays unset.
        dt.recap().putS(0, 0, "Total");
        dt.recap().putI(0, queueCountIdx, totalFlats);
        
        return dt;
    }

    @Override
    public void init(String parameters) {
        // Nothing here
    }

    @Override
    public void compute(BlockConsole bc) throws TechException {
        // The block is fetched by class with an empty parameter string and computed here against
        // this same console.
        DataBlockCallsOkByQueue data = (DataBlockCallsOkByQueue) bc.getDataBlock(
                                        DataBlockCallsOkByQueue.class, "");
        data.compute(bc);
        ltOK_by_queue = data.ltOK_by_queue;
        takenCalls = data.takenCalls;
    }

    @Override
    public int size() {
        // The size counts queues, not calls.
        return ltOK_by_queue.numRows();
    }
    
}
