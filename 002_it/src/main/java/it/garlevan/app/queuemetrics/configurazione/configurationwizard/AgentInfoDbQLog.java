/*
 * Builds the agent list from the agents that QueueLogDbAutoConf loads through a database
 * connection. It creates one AgentInfo per agent with server QueueLog and returns how many were
 * found.
 */
package it.garlevan.app.queuemetrics.configurazione.configurationwizard;

import it.garlevan.app.queuemetrics.asterisk.logs.QueueLogDbAutoConf;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.Iterator;
import java.util.Set;

/**
 * Legge i dati di configurazione da una tabella <code>queue_log</code>
 * per estrarre tutti gli utenti/agenti in essa presenti.
 */
public class AgentInfoDbQLog extends AgentsInfoBase
{
  // =============================================================================
  
  @Override
  public int ReadDbInfo(Connection con) throws TechException {

      // props is the base-class field, which stays null unless setConfiguration ran before this
      // call.
      QueueLogDbAutoConf cfg = QueueLogDbAutoConf.build(props);
      cfg.loadData(con);
      
      Set pp = cfg.getAgents();
      // A null set gives an empty array, so the method returns 0 and getAgents returns an empty
      // array rather than null.
      agents = new AgentInfo[(pp==null?0:pp.size())];

      if (pp != null) {
          String s;
          Iterator itr = pp.iterator();
          int k = 0;
          while (itr.hasNext()) {
              AgentInfo a = new AgentInfo();
              s = (String) itr.next();
              a.setCode(s);
              // The code keeps the raw name while the full name drops every 'Agent/' occurrence,
              // e.g. 'Agent/101' gives code 'Agent/101' and full name '101'.
              a.setFullName(s.replace("Agent/", ""));
              a.setServer("QueueLog");
              agents[k] = a;
              k++;
          }
      }
      
      return agents.length;
  }

}
