/*
 * Monitors an agent's live call by having the PBX dial a supervisor extension, and reports the
 * outcome through popup keys in the shared context. init reads the agent's name, extension and log
 * extension from context tables and stores them under POPUP_ keys. listenToCall reads two of those
 * keys back, so init must run first. listenToCall also gathers call data from REALTIME_calls and
 * cleans the requested extension. It then hands everything to an inbound or outbound monitor call
 * on the platform console.
 */
package it.garlevan.app.queuemetrics.callListen.RTlisteners;

import ch.garlevan.app.queuemetrics.platform.PBXConsole;
import ch.garlevan.app.queuemetrics.platform.PlatformFactory;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.liveData.actions.PAgentCode;
import it.garlevan.app.queuemetrics.liveData.actions.PExtension;
import it.garlevan.app.queuemetrics.liveData.actions.PQueue;
import it.garlevan.app.queuemetrics.liveData.actions.PServer;
import it.garlevan.app.queuemetrics.liveData.actions.PUnqId;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Implementation of the classic QueueMetrics call-listening log.
 * </p>
 * 
 * 
 */
public class ClassicQMListenerRT extends PluggableRTListener {
  protected static final Logger jLogger = LoggerFactory.getLogger(ClassicQMListenerRT.class);

  public ClassicQMListenerRT() {
    super();
    log("$Id: ClassicQMListenerRT.java,v 1.8 2015/01/07 10:40:46 jdoe Exp $");
  }

  public boolean isListenerNeedingExtensionPopup() {
    return true;
  }

  public boolean isListenerOpeningURLOnTermination() {
    return false;
  }

  public void init() {
    String stAgent = getStAgentCode();
    LTable lt = oC.getLt("DATI_agenti");
    // Matches column 0 of DATI_agenti against the agent code, ignoring case; column 1 gives the
    // name and column 4 the extension, or empty when no row matches.
    oC.putS("POPUP_agentName", decodeAgenti(lt, stAgent, 1));
    oC.putS("POPUP_agentExt", decodeAgenti(lt, stAgent, 4));
    String stLogExt = FA.decodificaDaLTable(stAgent, oC.getLt("REALTIME_callbackAgents"), 1, 3, false);
    oC.putS("POPUP_agentLogExt", stLogExt);
    // Sets the popup to the normal state with an empty message and URL.
    setPopupNoMessage();
  }

  public void listenToCall() {
    String stAgent = getStAgentCode();

    String stCallId = getCallerId(oC, stAgent);
    String stQueue = getQueueName(oC, stAgent);
    String stQUrl = getQueueUrl(oC, stAgent);
    String stExt = oC.getS("POPUP_extension");
    String stAg = oC.getS("POPUP_agentExt");
    String stLExt = oC.getS("POPUP_agentLogExt");
    String stUnqId = getUnqId(oC, stAgent);

    // Removes spaces, dashes, slashes and underscores, so "12-34 / 5" becomes "12345".
    String stEx = U.subst(U.subst(U.subst(U.subst(stExt, " ", ""), "-", ""), "/", ""), "_", "");
    String stMode = oC.getS("POPUP_spyMode");

    // SPY is the default; a non-empty POPUP_spyMode must be the exact name of a SpyMode constant,
    // because valueOf throws otherwise, and this happens outside the try block below.
    PBXConsole.SpyMode mode = PBXConsole.SpyMode.SPY;
    if (stMode.length() > 0) {
      mode = PBXConsole.SpyMode.valueOf(stMode);
    }

    // The check runs after cleaning, so an input like "-7" reduces to "7" and is rejected.
    if (stEx.length() < 2) {
      setPopupError("The extension number must be at least two digit long");
      return;
    }

    try {
      PBXConsole pbx = PlatformFactory.getPbxConsole(obU, props, conn, PlatformFactory.Page.REALTIME);

      // Both branches pass identical arguments; only the call direction picks the inbound or the
      // outbound monitor.
      if (isBoInbound()) {
        pbx.inboundMonitor(mode, new PExtension(stLExt), new PServer(getStServer()), new PAgentCode(stAgent), new PExtension(stEx), new PExtension(stAg),
            new PUnqId(stCallId), new PQueue(stQueue), stQUrl, new PUnqId(stUnqId));
      } else {
        pbx.outboundMonitor(mode, new PExtension(stLExt), new PServer(getStServer()), new PAgentCode(stAgent), new PExtension(stEx), new PExtension(stAg),
            new PUnqId(stCallId), new PQueue(stQueue), stQUrl, new PUnqId(stUnqId));
      }
      // Reached only when the monitor call returns without throwing.
      setPopupMessage("The extension you requested was dialed. You should receive the call in a few seconds.");
    } catch (TechException e) {
      log(U.stringifyException(e));
      setPopupError("Errors occurred trying to perform action.");
    } catch (UserException e) {
      log(U.stringifyException(e));
      setPopupError("Errors occurred trying to perform action.");
    }
  }

  // ============================================================
  // Utilità varie
  // ============================================================

  private String decodeAgenti(LTable lt, String st, int col) {
    // Returns the requested column of the first row whose column 0 matches, ignoring case, or
    // empty when none matches.
    for (int i = 0; i < lt.numRows(); i++) {
      if (lt.getS(i, 0).equalsIgnoreCase(st)) {
        return lt.getS(i, col);
      }
    }
    return "";
  }

  private String getCallerId(LContext oC, String stAgent) {
    return getRTtableData(oC, stAgent, 5, 6);
  }

  private String getUnqId(LContext oC, String stAgent) {
    return getRTtableData(oC, stAgent, 5, 1);
  }

  private String getQueueName(LContext oC, String stAgent) {
    return getRTtableData(oC, stAgent, 5, 0);
  }

  private String getQueueUrl(LContext oC, String stAgent) {
    return getRTtableData(oC, stAgent, 5, 10);
  }

  /**
   * Compares column col1 with the agent code exactly, case-sensitive. The loop never stops early,
   * so the last matching row supplies col2. Every caller here keys on column 5. With no match,
   * "-NOTFOUND-" comes back, and listenToCall passes it on unchanged.
   */
  private String getRTtableData(LContext oC, String stAgent, int col1, int col2) {
    LTable lt = oC.getLt("REALTIME_calls");
    String stData = "-NOTFOUND-";
    for (int i = 0; i < lt.numRows(); i++) {
      if (lt.getS(i, col1).equals(stAgent)) {
        stData = lt.getS(i, col2);
      }
    }
    return stData;
  }

}
