package it.garlevan.app.queuemetrics.configurazione.configurationwizard;

import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;

/**
 * Classe base per le sorgenti da cui estrarre le informazioni su agenti e/o utenti.
 */
public abstract class AgentsInfoBase {
  
  // Configurazione
  protected LProperties props = null;
  
  protected AgentInfo[] agents;

  // =============================================================================
  
  /**
   * Costruttore, non fa nulla.
   */
  public AgentsInfoBase()
  {
  }
  
  /**
   * Setta la configurazione cliente.
   * @param _props la configurazione 
   */
  public void setConfiguration(LProperties _props)
  {
    props = _props;
  }
  
  /**
   * Estraggo gli agenti partendo da una directory di location passata.
   * Per le specifiche di cosa ci debba andare all'interno si veda la documentazione particolare
   * della classe che estende questa.
   * 
   * @param params pacchetto di parametri passati
   * @return un intero che rappresenta il numero di agenti trovati
   */
  public int ReadInfo(String params) throws TechException {
    return 0;
  }
  
 /**
  * Estraggo gli agenti partendo da un database (queue_log)
  * Per le specifiche di cosa ci debba andare all'interno si veda la documentazione particolare
  * della classe che estende questa.
  * 
  * @param con connessione al database
  * @return un intero che rappresenta il numero di agenti trovati
  */
  public int ReadDbInfo(Connection con) throws TechException {
    return 0;
  }
  
  public AgentInfo[] getAgents() { return agents; }
  
  public AgentInfo getAgent(String agtName, String _server)
  {
    if (agents == null) {
      return null;
    }

    // Scarto la parte "agent/"
    if (agtName.startsWith("Agent/") || agtName.startsWith("agent/")) {
      agtName = agtName.substring(6);
    }
    
    for (int t=0; t<agents.length; t++) {
      AgentInfo agt = agents[t];
      if (agt.getCode().equals(agtName) && agt.getServer().equals(_server)) {
        return agt;
      }
    }
    
    return null;
  }
  
}
