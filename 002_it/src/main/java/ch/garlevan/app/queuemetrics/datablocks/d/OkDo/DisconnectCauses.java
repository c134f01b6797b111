/*
 * Counts answered calls by disconnect reason and renders each reason with its count and its share
 * of all answered calls. compute must run first: it takes the answered calls from the console's
 * report results and groups them by reason. render writes one row per reason and a Total recap
 * row. size is the number of distinct reasons.
 */
package ch.garlevan.app.queuemetrics.datablocks.d.OkDo;

import ch.garlevan.app.queuemetrics.datablocks.arch.BlockConsole;
import ch.garlevan.app.queuemetrics.datablocks.arch.RenderableBlock;
import ch.garlevan.app.queuemetrics.datablocks.arch.containers.BlockDescription;
import ch.garlevan.app.queuemetrics.datablocks.arch.tbl.Col;
import ch.garlevan.app.queuemetrics.datablocks.arch.tbl.DataTable;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class DisconnectCauses implements RenderableBlock{
    
    public Map<String, List<TakenCall>> takenCallsGroupedByReason = Collections.emptyMap();
    List<TakenCall> takenCalls = Collections.emptyList();
    
    
    @Override
    public void init(String parameters) {
        // Nothing, yet
    }

    @Override
    public BlockDescription describe() {
        BlockDescription bd = new BlockDescription();
        return bd;
    }

    @Override
    public void compute(BlockConsole bc) throws TechException {
        // Consume the console for relevant data
        // --- Call Taken
        takenCalls = bc.reportResults.callsTaken;
        
        // Each call lands in exactly one group, so the group sizes add up to takenCalls.size(); a
        // null reason makes the collect throw NullPointerException.
        this.takenCallsGroupedByReason = takenCalls.stream().collect(Collectors.groupingBy(TakenCall::getReasonOk));
    }

    @Override
    public int size() {
        return takenCallsGroupedByReason.size();
    }

    @Override
    public DataTable render(BlockConsole bc, int datefrom, int dateto) throws TechException {
        DataTable dt = new DataTable();
        
        // Creates the cols from the console
        int causeNameIdx = dt.addColumn("clok_cause", Col.TEXT);
        int queueCountIdx = dt.addColumn("clok_n_calls", Col.INT);
        
        int queueCountP = dt.addColumn("clok_nbsp", Col.PERC);
        
        int nr;
        int totalFlats = 0;
        
        // The row order follows the grouping map's key order, which groupingBy does not fix.
        for(String s: takenCallsGroupedByReason.keySet()) {
            nr = dt.data().numRows();
            
            dt.data().putS(nr, causeNameIdx, s);
            dt.data().putI(nr, queueCountIdx, takenCallsGroupedByReason.get(s).size());
            // The division is done in double: 15 of 60 calls stores 0.25, where integer division
            // would give 0.
            dt.data().putD( nr, queueCountP, takenCallsGroupedByReason.get(s).size() / (double) takenCalls.size() );

            totalFlats += takenCallsGroupedByReason.get(s).size();
        }
        
        // The recap total equals the number of answered calls, since the groups split the list
        // between them; the percentage cell is left unset.
        dt.recap().putS(0, causeNameIdx, "Total");
        dt.recap().putI(0, queueCountIdx, totalFlats);
        
        return dt;
    }
    
}
