/*
 * Builds a URL for listening to an agent's live call and redirects the popup to a player page that
 * carries that URL. listenToCall finds the call id and the agent's extension in two context
 * tables. It then asks findUrlServer for a base address chosen by the configured mode. Finally it
 * fills in the agent placeholders and URL-encodes the result as a page parameter.
 */
package it.garlevan.app.queuemetrics.callListen.RTlisteners;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;

/**
 * <p>
 * Implementation of the Oreka web player
 * </p>
 * 
 * 
 */
public class OrekaWebRT extends PluggableRTListener {

  public OrekaWebRT() {
    super();
    log("$Id: OrekaWebRT.java,v 1.2 2009/04/24 14:31:22 asmith Exp $");
  }

  public boolean isListenerNeedingExtensionPopup() {
    return false;
  }

  public boolean isListenerOpeningURLOnTermination() {
    return true;
  }

  public void init() {
  }

  public void listenToCall() {
    String stAgent = getStAgentCode();
    String stServerId = getStServer();
    isBoInbound();
    String stExt = "";
    String stCallId = "";
    LTable lt = oC.getLt("REALTIME_calls");
    LTable lt1 = oC.getLt("REALTIME_callbackAgents");

    // The call id comes from column 1 of the first REALTIME_calls row whose column 5 matches the
    // agent code, ignoring case.
    for (int i = 0; i < lt.numRows(); i++) {
      if (stAgent.equalsIgnoreCase(lt.getS(i, 5))) {
        stCallId = lt.getS(i, 1);
        break;
      }
    }
    // The extension comes from column 3 of the first REALTIME_callbackAgents row whose column 1
    // matches the agent code, ignoring case.
    for (int i = 0; i < lt1.numRows(); i++) {
      if (stAgent.equalsIgnoreCase(lt1.getS(i, 1))) {
        stExt = lt1.getS(i, 3);
        break;
      }
    }

    // Both values are required, and the error shows each one so the missing part is visible.
    if ((stCallId.length() == 0) || (stExt.length() == 0)) {
      setPopupError("Call was not found - CALLID:" + stCallId + " - EXT:" + stExt);
    } else {
      String stUrl = findUrlServer(props, stServerId, stCallId);
      // The #AGENTEXT# and #AGENTCODE# placeholders in the configured address are replaced with
      // the extension and the agent code.
      stUrl = U.subst(stUrl, "#AGENTEXT#", stExt);
      stUrl = U.subst(stUrl, "#AGENTCODE#", stAgent);
      log("Listening through URL: '" + stUrl + "'");

      // An empty address, e.g. from an unrecognized mode, ends in an error rather than a redirect.
      if (stUrl.length() > 0) {
        String stA = Str.urlencode(stUrl);
        setPopupRedirect("qm_orekaplayer.do?OREKA_player=audio&OREKA_audio=" + stA, 150, 150);
      } else {
        setPopupError("Call was not found");
      }
    }

  }

  /**
   * Mode "fixed", the default, uses one address and "cluster" a per-server key. "chandigit" uses a
   * key ending in the call id's first character, so call id "3456.7" reads "oreka.rtserver.3". A
   * one-character call id or any other mode returns empty.
   */
  private String findUrlServer(LProperties props, String stServerId, String stCallId) {
    String sMode = props.getS("oreka.rtserver", "fixed");
    String ext = stCallId;
    if (sMode.equalsIgnoreCase("fixed")) {
      return props.getS("oreka.rtserver.address", "");
    }
    if (sMode.equalsIgnoreCase("cluster")) {
      return props.getS("oreka.rtserver." + stServerId, "");
    }
    else if (sMode.equalsIgnoreCase("chandigit") && ext.length() > 1) {
      return props.getS("oreka.rtserver." + ext.substring(0, 1), "");
    } else {
      return "";
    }
  }

}
