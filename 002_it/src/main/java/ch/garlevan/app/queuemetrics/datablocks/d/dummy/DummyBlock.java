/*
 * Counts taken calls per agent and renders them as a table with a total. compute groups the
 * console's taken calls by agent, fetches the DummyAgentList block from the console to turn each
 * code into a display name, and stores the entries in lCalls sorted by call count. render reads
 * lCalls, so compute must run first. compute_old and incrementOrUpdate build the same kind of list
 * by linear search instead.
 */
package ch.garlevan.app.queuemetrics.datablocks.d.dummy;

import ch.garlevan.app.queuemetrics.datablocks.arch.BlockConsole;
import ch.garlevan.app.queuemetrics.datablocks.arch.RenderableBlock;
import ch.garlevan.app.queuemetrics.datablocks.arch.containers.BlockDescription;
import ch.garlevan.app.queuemetrics.datablocks.arch.tbl.Col;
import ch.garlevan.app.queuemetrics.datablocks.arch.tbl.DataTable;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * DataBlock dummy
 * 
 * Parameters:
 * - none
 * 
 */
public class DummyBlock implements RenderableBlock {

    public static class CallsPerAgent {
        // Builds an entry from an agent code and its call count
        public static CallsPerAgent build(String agent, long nCalls, DummyAgentList al) {
            CallsPerAgent c = new CallsPerAgent();
            c.agent = agent;
            // The long from Collectors.counting is narrowed to int here.
            c.nCalls = (int)nCalls;
            c.agentDescription = al.decode(agent);
            return c;
        }
        
        public String agent= "";
        public int nCalls = 0;
        public String agentDescription = "";

        @Override
        public String toString() {
            return "CallsPerAgent{" + "agent=" + agent + ", nCalls=" + nCalls + ", agentDescription=" + agentDescription + '}';
        }
        
        
    }

    /**
     * compute replaces this with the sorted list. compute_old instead assigns a new ArrayList,
     * since the empty default cannot be added to.
     */
    List<CallsPerAgent> lCalls = Collections.emptyList();
    
    public void init(String s) {
    }

    public BlockDescription describe() {
        return new BlockDescription();
    }

    public void compute(BlockConsole console) throws TechException {
        Map<String, Long> hmAgentsCount = console.reportResults.callsTaken.stream()
                .collect( Collectors.groupingBy(c -> {return c.getAgent();}, Collectors.counting()) );
        
        // The cast throws ClassCastException if the block returned for this class is not a
        // DummyAgentList.
        DummyAgentList al = (DummyAgentList) console.getDataBlock(DummyAgentList.class, "") ;
        
        // Sorted by number of calls, descending
        lCalls = hmAgentsCount.entrySet().stream()
                .map(e -> CallsPerAgent.build(e.getKey(), e.getValue(), al) )
                .sorted((o1, o2) -> { return o2.nCalls-o1.nCalls;  } )
                .collect(Collectors.toList());
    }

    public void compute_old(BlockConsole console) throws TechException {
        DummyAgentList al = (DummyAgentList) console.getDataBlock(DummyAgentList.class, "") ;
        // This must be a mutable list because incrementOrUpdate adds entries to lCalls.
        this.lCalls = new ArrayList<>();
        
        for (TakenCall tc: console.reportResults.callsTaken) {
            incrementOrUpdate(tc.getAgent(), al);
        }
    }

    private void incrementOrUpdate(String agent, DummyAgentList al) {
        // The match ignores case, so "agent/101" and "Agent/101" share one entry, whereas compute
        // groups on the exact string. The search runs once per call, so its cost grows with the
        // number of agents times the number of calls.
        for (CallsPerAgent cp: lCalls) {
            if(cp.agent.equalsIgnoreCase(agent)) {
                cp.nCalls++;
                return;
            }
        }

        // The first call from an agent not yet listed creates its entry with a count of 1.
        CallsPerAgent cp = new CallsPerAgent();
        cp.agent = agent;
        cp.nCalls = 1;
        cp.agentDescription = al.decode(agent);
        lCalls.add(cp);
    }
    
    

    public int size() {
        return lCalls.size();
    }

    public DataTable render(BlockConsole console, int offset, int limit) throws TechException {
        
        DataTable dt = new DataTable();
        
        int cAgentCode = dt.addColumn("agentcode", Col.AGENT, Col.TEXT),
            cNCalls = dt.addColumn("n_calls", Col.INT);
        
        int total = 0;
                
        for (CallsPerAgent cp: lCalls) {
            int nr = dt.data().numRows();
            // The display name from DummyAgentList is shown, not the agent code.
            dt.data().putS(nr, cAgentCode, cp.agentDescription);
            dt.data().putI(nr, cNCalls, cp.nCalls);
            total += cp.nCalls;
        }
        
        // The recap row leaves the label empty and sums every entry's count.
        dt.recap().putS(0, cAgentCode, "");
        dt.recap().putI(0, cNCalls, total);
        
        
        return dt;        
    }

 
    /**
     * Returns a list of ten "pong" strings as text. The stream is infinite until limit(10) caps
     * it, which is what lets collect finish.
     */
    public String testStreams() {
        Stream<String> streamFlow = Stream.generate(() -> "pong");
        streamFlow = streamFlow.limit(10);
        return streamFlow.collect(Collectors.toList()).toString();
    }

}
