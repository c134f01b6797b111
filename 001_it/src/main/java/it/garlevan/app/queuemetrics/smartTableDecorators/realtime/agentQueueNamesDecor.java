/*
 * Renders an agent's queue list as one cell, showing each queue name by its display name from ltQ.
 * Names the per-agent map does not list for that agent are wrapped in an unknown-queue span.
 * Queues the map lists but the cell lacks are added to the tooltip and marked with a down arrow.
 * fetchKnownQs hands decorate a private copy of the agent's known set, which decorate empties as
 * it matches names.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import it.garlevan.tpf.Esc;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class agentQueueNamesDecor extends InternationalizedDecor {

  final LTable ltQ;
  final String icon;
  /**
   * Agent code to known queue names; when null, every queue counts as known and none are reported
   * missing.
   */
  final Map<String, Set<String>> knownQueuesForAgents;
  final int columnOfAgentCode;
  final String cssClassName;
  
  public agentQueueNamesDecor(LTable ltQ, String smartImgICON, 
      Map<String, Set<String>> agentCodeToQNames, String cssClassName, int columnOfAgentCode) {
    
    this.ltQ = ltQ;
    this.icon = smartImgICON;
    this.knownQueuesForAgents=agentCodeToQNames;
    this.cssClassName = cssClassName;
    this.columnOfAgentCode=columnOfAgentCode;
  }
  
  
  public String decorate(LTable lt, int iRiga, int iCol, String sWidth) throws TechException {
    String value=lt.getS(iRiga,iCol);
    Set<String> knownQueues= fetchKnownQs(lt.getS(iRiga, columnOfAgentCode));
    StringBuilder b = new StringBuilder();
    List <String>ltQueues=U.split(value,":");
    for (int i=0;i<ltQueues.size();i++) {
      if (i>0) b.append(", ");
     String qName=ltQueues.get(i);
      // Removal marks the queue as seen, so what stays in knownQueues is the missing set; a name
      // repeated in the cell is known only on its first occurrence.
      boolean known=knownQueues.remove(qName);
     if (knownQueuesForAgents==null) {
       known=true;  // Agent not parsed yet, so we can allow any queue.
     }
      b.append(decodedQueue(qName, known));
      
    }
    String tooltip = Esc.stripHTMLTags(b.toString());
    // Example: known {q1, q2} and a cell with only q1 leave q2, which is listed after the
    // localized label in the tooltip and flagged with the arrow.
    if (! knownQueues.isEmpty()) {
      StringBuilder aux=new StringBuilder();
      aux.append(oLDec.k("realtime_missing_queues")).append(": ");
      for (String qName: knownQueues) {
        aux.append(decodedQueue(qName, true)).append(" ");
      }
      tooltip+=aux.toString();
      b.append(" <span class='rt_missingQ'>&dArr;</span>");
    }
    
    return  "<td class='stData "+this.cssClassName+"' style='width: "+sWidth+";' title=\""+tooltip+"\"><div class=\"L-text-nowrap\">"+b.toString()+"</div> </td>\n";
  }



  private String decodedQueue(String qName, boolean valid) {
    // The *ALL* wildcard becomes the icon and is never escaped or marked unknown.
    if (qName.equalsIgnoreCase("*ALL*")) return icon;
    
    // Linear, case-insensitive match against column 1 of ltQ; the first hit swaps in column 0, and
    // an unmatched name is kept as given.
    for (int q=0;q<ltQ.numRows();q++) {
      if (ltQ.getS(q,1).equalsIgnoreCase(qName)) {
        qName=ltQ.getS(q, 0); 
        break;
      }
    }
    
    qName=escapeHtml(qName.replace("\"", "'"));
    
    if (!valid) {
      qName = "<span class='rt_unknownQ'>"+qName+"</span>"; 
    }
    return qName;
  }
  
  private static String escapeHtml(String s) {
    StringBuilder sb = new StringBuilder(s.length());
    for (char c : s.toCharArray()) {
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Copies the agent's entries into a new set so decorate's removals never touch the shared map; a
   * null map or an unknown agent yields an empty set.
   */
  private Set<String> fetchKnownQs(String agentCode){
    Set<String> qs = new HashSet<>();
    if (knownQueuesForAgents !=null){
      if(knownQueuesForAgents.containsKey(agentCode)){
        qs.addAll(knownQueuesForAgents.get(agentCode));
        return qs;
      }
    }
    return qs;
  }
}
