package it.garlevan.app.queuemetrics.asterisk.manager;

import it.garlevan.tpf.U;

/**
 * Model Asterisk Manager interface actions. An action is a request which the client sends to the server.
 * 
 */
public abstract class GenericPbxCommand {

  /**
   * By default every command is treated as having a parsable response.
   */
  boolean parsableResponse = true;

  /**
   * Give guidance on whether the data-source is supposed to send back data that is parsable. For
   * example one shot actions don't receive any ActionComplete signal, so the data will be parsed
   * till the stream times out.
   * 
   * By default most operations are assumed to require the response.
   */
  public void setParsableResponse(boolean flag) {
    parsableResponse = flag;
  }

  public boolean hasParsableResponse() {
    return parsableResponse;
  }

  /** String action for this command. */
  public String stAction = "";

  /** String for the actionID */
  public String stAID = "";

  /** String for the flag of end action */
  public String stActionComplete = "";

  /**
   * Build an ActionID by using a mix of random numbers.
   */
  public void setActionId() {
    setActionId("");
  }

  /**
   * If you want to reuse an actionID (because you are splitting a long action into multiple packets
   * and parse them later, for instance), you have to pass an AID to the Action.
   * 
   * If omitted, rather than having an empty ActionID, we fill it up with a semi-random string.
   */
  public void setActionId(String myAID) {
    // An empty id becomes "AID" followed by 9 random characters, 12 characters in all.
    if (myAID.length() == 0)
      myAID = "AID" + U.getRandomString(9);

    this.stAID = myAID;
  }

  /**
   * Get the actionID of this action.
   */
  public String getActionID() {
    return stAID;
  }

  public void setAction(String stAction) {
    this.stAction = stAction;
    // The completion tag is derived from the action: "QueueStatus" gives "QueueStatusComplete".
    // Call setActionComplete after setAction, since setAction overwrites it.
    this.stActionComplete = stAction + "Complete";
  }

  public String getAction() {
    return stAction;
  }

  public String getActionComplete() {
    return stActionComplete;
  }

  /**
   * It marks the stopword of a long text block which has to be saved.
   */
  public void setActionComplete(String myAc) {
    this.stActionComplete = myAc;
  }


  /**
   * Return the stop word for this operation. In most operation you can wait for the ActionID! In
   * other operations, where you are unable to reuse the ActionID for all the response chunks,
   * you have a specific stop word which the DS has to look after.
   */
  public abstract String waitForStopWord();

  public static GenericPbxCommand doLogin(TcpURI uri, String login, String pwd) {
    // TCP and FILE share the manager login. Unknown types throw IllegalArgumentException, not
    // TechException.
    switch (uri.type) {
      case TCP:
      case FILE:
        return MgrAction.Login(login, pwd, false);
      case FSW:
        return FswAction.login(login);
      default:
        throw new IllegalArgumentException("Unknown for " + uri);
    }
  }

  public static GenericPbxCommand doLogoff(TcpURI uri) {
    switch (uri.type) {
      case TCP:
      case FILE:
        return MgrAction.LogOff();
      case FSW:
        return FswAction.logoff();
      default:
        throw new IllegalArgumentException("Unknown for " + uri);
    }
  }
}
