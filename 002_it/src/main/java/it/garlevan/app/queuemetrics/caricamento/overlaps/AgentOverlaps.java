/*
 * Groups call periods by agent, keeping one Overlaps index per agent, created on first request, so
 * each agent's calls can be searched for overlapping spans. buildFromOK adds one CALL period per
 * table row.
 */
package it.garlevan.app.queuemetrics.caricamento.overlaps;

import it.garlevan.tpf.common.containers.LTable;

import java.util.HashMap;
import java.util.Map;

public class AgentOverlaps {
	
	  Map hmAgs = new HashMap();
	  
	  public Overlaps byAgent(String pAgent)
	  {
	      if (!hmAgs.containsKey(pAgent))
	      {
		      hmAgs.put(pAgent, new Overlaps());
	      }
	      return (Overlaps)hmAgs.get(pAgent);
	  }
	  
	  public Overlaps addCallByAgent(String pAgent, int pStartsAt, int pDuration)
	  {
	      Overlaps o = byAgent(pAgent);
	      
	      o.addPeriod(Period.build(Period.CALL, pStartsAt, pDuration, null));
	      
	      return o;
	  }
	  
	  /**
	   * The agent comes from column 6, the start time is column 9 plus column 3, and the duration
	   * is column 4.
	   */
	  public Overlaps addCallByAgent(LTable pLtOk, int pRow)
	  {
	      return addCallByAgent(
	              pLtOk.getS(pRow, 6),
	              pLtOk.getI(pRow, 9)+pLtOk.getI(pRow, 3),
	              pLtOk.getI(pRow, 4));
	  }
	  
	  public static AgentOverlaps buildFromOK(LTable pLtOk)
	  {
	      AgentOverlaps ao = new AgentOverlaps();
	      for (int n=0; n<pLtOk.numRows(); n++)
	      {
	          ao.addCallByAgent(pLtOk, n);
	      }
	      return ao;
	  }
	  
}
