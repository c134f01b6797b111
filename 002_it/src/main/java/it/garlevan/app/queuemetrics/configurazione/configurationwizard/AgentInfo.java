/*
 * Holds one agent or user found by a wizard source: code, password, full name, server, two
 * optilock values and two add flags. String fields start empty and both optilock values start at
 * -1, which marks them as unset; the getUpdateAs methods combine a flag with its optilock.
 */
package it.garlevan.app.queuemetrics.configurazione.configurationwizard;

/**
 * Classe che memorizza le informazioni su un agente e/o utente
 */
public class AgentInfo {
  /**
   * Sentinel for an optilock value that was never set; getUpdateAsAgent and getUpdateAsUser
   * compare against it.
   */
  private static final int INVALIDOPTILOCK = -1;

  private String code = "";
  private String password = "";
  private String fullName = "";
  private String server = "";
  private int agentOptilock = INVALIDOPTILOCK;
  private int userOptilock = INVALIDOPTILOCK;
  private boolean toBeAddedAsUser = false;
  private boolean toBeAddedAsAgent = false;
  
  /**
   * Costruisce un oggetto Agente
   */
  public AgentInfo()
  {
  }
  
  public String getCode() { return code; }
  public void setCode(String _code) { code = _code; }
  
  public String getFullName() { return fullName; }
  public void setFullName(String _fullName) { fullName = _fullName; }
  
  /**
   * Falls back to the code when no password was set, e.g. code 101 with an empty password returns
   * 101. Use isPasswordSet to tell the two cases apart.
   */
  public String getPassword() {
    if (password.length() != 0) {
      return password;
    } else {
      return code;
    }
  }
  
  public void setPassword(String _pwd) { password = _pwd; }
  public boolean isPasswordSet() { return password.length() != 0; }
  
  public String getServer() { return server; }
  public void setServer(String _server) { server = _server; }
  
  public int getAgentOptiLock() { return agentOptilock; }
  public void setAgentOptiLock(int _agentOptilock) { agentOptilock = _agentOptilock; }
  public void setUserOptiLock(int _userOptilock) { userOptilock = _userOptilock; }
  public int getUserOptiLock() { return userOptilock; }

  public boolean getToBeAddedAsAgent() { return toBeAddedAsAgent; }
  public void setToBeAddedAsAgent(boolean _toBeAddedAsAgent) { toBeAddedAsAgent = _toBeAddedAsAgent; }

  public boolean getToBeAddedAsUser() { return toBeAddedAsUser; }
  public void setToBeAddedAsUser(boolean _toBeAddedAsUser) { toBeAddedAsUser = _toBeAddedAsUser; }
  
  /**
   * True only when the entry is flagged for adding and its optilock was changed from -1, e.g.
   * flagged with optilock 3 gives true, while flagged with -1 gives false.
   */
  public boolean getUpdateAsAgent() { return toBeAddedAsAgent && (agentOptilock != INVALIDOPTILOCK); }
  public boolean getUpdateAsUser() { return toBeAddedAsUser && (userOptilock != INVALIDOPTILOCK); }
}
