/*
 * Finds the audio of an agent's ongoing call through an XML-RPC query and redirects the popup to
 * its listen URL. It asks for no extension and init does nothing. listenToCall looks up the call
 * id, picks the RPC server address from properties, runs the query and turns its result into a
 * redirect or an error popup.
 */
package it.garlevan.app.queuemetrics.callListen.RTlisteners;

import it.garlevan.app.queuemetrics.xmlrpc.FindAudioViaXmlRpc;
import it.garlevan.tpf.common.containers.LTable;

/**
 * <p>
 * Call listener that looks up the audio of an ongoing call via XML-RPC.
 * </p>
 * 
 * 
 */
public class ClassicXmlRpcListenerRT extends PluggableRTListener {

  public ClassicXmlRpcListenerRT() {
    super();
    log("$Id: ClassicXmlRpcListenerRT.java,v 1.3 2008/09/23 11:20:06 asmith Exp $");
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
    boolean boInbound = isBoInbound();
    LTable lt = oC.getLt("REALTIME_calls");
    String stCallId ="";
    // Takes column 1 of the first row whose column 5 matches the agent code, ignoring case.
    for (int i = 0; i < lt.numRows(); i++) {
      if (stAgent.equalsIgnoreCase(lt.getS(i, 5))) {
        stCallId = lt.getS(i, 1);
        break;
      }
    }

    // With no call id the query is skipped entirely.
    if (stCallId.length() == 0) {
      setPopupError("Call was not found");
    } else {
      // Ok, start the XML-RPC
      String rpcServerUrl = props.getS("default.audioRpcServer", "");
      // A non-empty server id replaces the default address with a per-server key, e.g.
      // "cluster.2.audioRpcServer" for server "2". This holds even when that key is unset and
      // yields empty.
      if (stServerId.length() > 0) {
        rpcServerUrl = props.getS("cluster." + stServerId + ".audioRpcServer", "");
      }

      FindAudioViaXmlRpc xrq = new FindAudioViaXmlRpc();
      xrq.setServerUrl(rpcServerUrl);
      xrq.setAsteriskCallId(stCallId);
      xrq.setAsteriskServerId(stServerId);
      xrq.setCurrentUser(inUserId, stUser);
      xrq.setCallDirectionInbound(boInbound);

      xrq.queryOngoingCall();
      log("Ongoing call XML-RPC query to '" + rpcServerUrl + "' took " + xrq.queryLenMs + "ms - result was " + (xrq.boQueryOk ? "OK" : "KO"));

      // A redirect needs both a successful query and a found call; the popup width and height come
      // from the query result.
      if ((xrq.boQueryOk) && (xrq.boCallFound)) {
        setPopupRedirect(xrq.getListenUrl(), xrq.popupWidth, xrq.popupHeight);
      } else {
        setPopupError("Call was not found");
      }
    }
  }
}
