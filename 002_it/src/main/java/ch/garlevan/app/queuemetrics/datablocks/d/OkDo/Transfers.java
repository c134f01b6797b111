/*
 * Counts taken calls by transfer destination. compute groups the console's taken calls on
 * getTransfer into takenCallsGroupedByTransfer. render writes one row per destination with its
 * call count, plus a total row. size and render both need compute to have run first.
 */
package ch.garlevan.app.queuemetrics.datablocks.d.OkDo;

import ch.garlevan.app.queuemetrics.datablocks.arch.BlockConsole;
import ch.garlevan.app.queuemetrics.datablocks.arch.RenderableBlock;
import ch.garlevan.app.queuemetrics.datablocks.arch.containers.BlockDescription;
import ch.garlevan.app.queuemetrics.datablocks.arch.tbl.Col;
import ch.garlevan.app.queuemetrics.datablocks.arch.tbl.DataTable;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * How many transfers to which destination
 * 
 * parms = none
 * 
 */
public class Transfers implements RenderableBlock {

    public Map<String, List<TakenCall>> takenCallsGroupedByTransfer;

    public void init(String s) {
    }

    public BlockDescription describe() {
        return new BlockDescription();
    }

    public void compute(BlockConsole console) throws TechException {
        // Collectors.groupingBy throws NullPointerException on a null key, so a call whose
        // getTransfer returns null fails here.
        takenCallsGroupedByTransfer = console.reportResults.callsTaken.stream()
                .collect(Collectors.groupingBy(TakenCall::getTransfer));
    }    
    
    public int size() {
        return takenCallsGroupedByTransfer.size();    
    }

    public DataTable render(BlockConsole console, int offset, int limit) throws TechException {
        
        DataTable dt = new DataTable();
        
        int cTransferTo = dt.addColumn("clok_transfer_to", Col.TEXT),
                cNCalls = dt.addColumn("clok_n_calls", Col.INT);
        int total = 0;

        // Rows follow the HashMap's iteration order, which is not sorted.
        for (String transferTo: takenCallsGroupedByTransfer.keySet()) {
            int nr = dt.data().numRows();
            
            dt.data().putS(nr, cTransferTo, transferTo);
            dt.data().putI(nr, cNCalls, takenCallsGroupedByTransfer.get(transferTo).size());
            // Adding up the group sizes gives the number of taken calls, since each call sits in
            // exactly one group.
            total += takenCallsGroupedByTransfer.get(transferTo).size();
        }

        dt.recap().putS(0, cTransferTo, "Total");
        dt.recap().putI(0, cNCalls, total);
        
        return dt;
    }


}
