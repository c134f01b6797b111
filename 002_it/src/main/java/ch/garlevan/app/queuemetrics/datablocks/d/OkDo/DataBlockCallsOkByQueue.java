/*
 * Groups answered calls by queue and fills a four-column table with one row per queue: code, call
 * count, direction and label. compute reads the answered calls from the console's report results
 * and the code table from its report context. It then resolves each queue code against that code
 * table. The grouped map and the raw list stay in fields, where other blocks in the package read
 * them.
 */
package ch.garlevan.app.queuemetrics.datablocks.d.OkDo;

import ch.garlevan.app.queuemetrics.datablocks.arch.BlockConsole;
import ch.garlevan.app.queuemetrics.datablocks.arch.DataBlock;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.asterisk.logs.logCodeLib;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class DataBlockCallsOkByQueue implements DataBlock {
    
    public LTable ltOK_by_queue = new LTable();
    
    public Map<String, List<TakenCall>> callsOkByQueue;
    
    List<TakenCall> takenCalls = Collections.emptyList();
    
    LTable ltDatiCode = new LTable();
    

    public DataBlockCallsOkByQueue() {}
    
    
    @Override
    public void init(String parameters) {
        // Nothing, yet
    }

    @Override
    public void compute(BlockConsole bc) throws TechException {
        // Consume the console for relevant data
        // --- Call Taken
        takenCalls = bc.reportResults.callsTaken;
        
        ltDatiCode = bc.reportContext.ltDatiCode;
        
        // Compute the data for a data table.
        callsOkByQueue = takenCalls.stream().collect(Collectors.groupingBy(InfoRecord::getQueue));
        
        String qname;
        int qr;
        String queueLabel;
        String queueDir;
        int r = 0;
        for(String queue: callsOkByQueue.keySet()) {            
            qname = queue;
            
            // Lets resolve the queue number into a printable string and the dir
            qr = logCodeLib.tableFindRow(ltDatiCode, 1, qname);            
            queueLabel = qname;
            queueDir = "-";
            if (qr > -1) {
                queueLabel = ltDatiCode.getS(qr, 0);
                queueDir   = ltDatiCode.getS(qr, 4);
            }
            
            // Rows are written from index 0 on each compute, over whatever the table already
            // holds.
            ltOK_by_queue.putS(r, 0, queue);
            ltOK_by_queue.putI(r, 1, callsOkByQueue.get(queue).size());
            
            ltOK_by_queue.putS(r, 2, queueDir);
            ltOK_by_queue.putS(r, 3, queueLabel);
            
            r++;
        }
    }

    @Override
    public int size() {
        return ltOK_by_queue.numRows();
    }
    
}
