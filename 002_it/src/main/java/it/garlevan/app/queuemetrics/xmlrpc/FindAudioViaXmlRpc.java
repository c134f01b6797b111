package it.garlevan.app.queuemetrics.xmlrpc;

import it.garlevan.app.queuemetrics.callListen.listeners.FoundRecording;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LUser;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redstone.xmlrpc.XmlRpcClient;

/**
 * Get the URL to download from queuemetrics
 */


public class FindAudioViaXmlRpc {

  String serverUrl = "";
  String asteriskCallId = "";
  String serverId = "";
  String agent = "";

  public boolean boQueryOk = false;
  public boolean boCallFound = false;
  /**
   * Read only by queryOngoingCall, to choose between the inbound and outbound remote method.
   */
  private boolean boCallInbound = true; // Call is inbound (queue, no agent). By default true


  public String callListenUrl = "";
  public String callLength = "";
  public String callDuration = "";
  public String callEncoding = "";

  /** For realtime listen operation */
  public int popupWidth = 0;
  public int popupHeight = 0;

  private int oUid = 0;
  private String oUlogin = "";

  /**
   * Holds a list of recordings, especially after queryStoredFile()
   * @see #queryStoredFile()
   */
  public List<FoundRecording> lRecordings = new ArrayList<FoundRecording>();

  private static final Logger logger = LoggerFactory.getLogger(FindAudioViaXmlRpc.class);

  public FindAudioViaXmlRpc() {
  }

  public void setServerUrl(String s) {
    serverUrl = s;
  }

  public void setAsteriskCallId(String s) {
    asteriskCallId = s;
  }

  public void setAsteriskServerId(String s) {
    serverId = s;
  }

  public void setAgent(String s) {
    agent = s;
  }

  public void setCallDirectionInbound(boolean b) {
    boCallInbound = b;
  }

  public void setCurrentUser(LUser u) {
    setCurrentUser(u.getNumericUserId(), u.getLogin());
  }

  public void setCurrentUser(int oUid, String oUlogin) {
    this.oUid = oUid;
    this.oUlogin = oUlogin;
  }

  public int queryLenMs = 0;
  /**
   * A listen URL with this prefix holds several space-separated recording URLs instead of one.
   */
  public static final String MULTI_PREFIX = "MULTI:";


  /**
   * Low-level invocation, via XmlRpc, of the "findStoredFile" method.
   * This routine assumes that the various properties in the class have been set, and
   * calls the XmlRpc with all needed fields
   */
  @SuppressWarnings({"unchecked"})
  public void queryStoredFile() {
    long t0 = System.currentTimeMillis();

    // Tell Redstone not to use the aelfred
    System.setProperty("org.xml.sax.driver", "org.apache.xerces.parsers.SAXParser");

    try {
      XmlRpcClient xmlrpcClient = new XmlRpcClient(serverUrl, false);

      // Reply positions: 0 found flag, 1 URL, 2 length, 3 encoding, 4 duration.
      ArrayList res = (ArrayList) xmlrpcClient.invoke("QMAudio.findStoredFile", new Object[]{serverId, asteriskCallId, oUid, oUlogin});

      // Check results
      boCallFound = (Boolean) res.get(0);
      callListenUrl = (String) res.get(1);
      callLength = (String) res.get(2);
      callEncoding = (String) res.get(3);
      callDuration = (String) res.get(4);

      // Cleared only after a reply has been parsed. A failed call leaves the previous list as it
      // was.
      lRecordings.clear();

      if( callListenUrl.startsWith(MULTI_PREFIX) ) {
        // Recording URL starts with MULTI
        String[] recs = callListenUrl.substring(MULTI_PREFIX.length()).split(" ");
        String[] txts = callLength.split(" ");
        String[] enc = callEncoding.split(" ");
        String[] durs = callDuration.split(" ");
        int i = 0;
        for( String rec : recs ) {
          String t = safeGet(txts, i);
          String e = safeGet(enc, i);
          String d = safeGet(durs, i);
          i++;
          FoundRecording fr = FoundRecording.plainAudio(rec, genFileDescr(d, t, e));
          lRecordings.add(fr);
        }
      } else {
        // Plain recording (as before)
        FoundRecording fr = FoundRecording.plainAudio(callListenUrl, genFileDescr(callDuration, callLength, callEncoding));
        lRecordings.add(fr);
      }


      boQueryOk = true;

    } catch (Throwable e) {
      boQueryOk = false;
      logger.error(U.stringifyException(e));
    }
    // Measured whether the query succeeded or failed.
    queryLenMs = (int) (System.currentTimeMillis() - t0);
  }



  /**
   * Low-level invocation, via XmlRpc, of the "listenOngoingCall" method
   * (or "listenOngoingCallOutbound" for outbound calls).
   * This routine assumes that the various properties in the class have been set, and
   * calls the XmlRpc with all needed fields
   */
  @SuppressWarnings({"unchecked"})
  public void queryOngoingCall() {
    long t0 = System.currentTimeMillis();

    // Tell Redstone not to use the aelfred
    System.setProperty("org.xml.sax.driver", "org.apache.xerces.parsers.SAXParser");

    try {
      XmlRpcClient xmlrpcClient = new XmlRpcClient(serverUrl, false);

      Object args[] = new Object[]{serverId, asteriskCallId, agent, oUid, oUlogin};

      ArrayList res = (ArrayList) xmlrpcClient.invoke(boCallInbound ? "QMAudio.listenOngoingCall" : "QMAudio.listenOngoingCallOutbound", args);

      boCallFound = (Boolean) res.get(0);
      callListenUrl = (String) res.get(1);
      // For this method, positions 2 and 3 carry the popup size instead of length and encoding.
      popupWidth = (Integer) res.get(2);
      popupHeight = (Integer) res.get(3);

      boQueryOk = true;

    } catch (Exception e) {
      boQueryOk = false;
      logger.error(U.stringifyException(e));
    }
    queryLenMs = (int) (System.currentTimeMillis() - t0);
  }



  // Accessors. They all return something meaningful
  // after that the query has been done.

  public String getDescription() {
    // "#ERR#" means the query failed. "" means it succeeded but found no call.
    if (boQueryOk == false) {
      return "#ERR#";
    }
    if (boCallFound == false) {
      return "";
    }
    return genFileDescr(callDuration, callLength, callEncoding);
  }

  /**
   * The order is duration, length, encoding. Empty and "-" values are skipped. Example: ("12s",
   * "-", "gsm") gives "12s, gsm".
   */
  private String genFileDescr(String callDuration, String callLength, String callEncoding) {
    StringBuilder fileDescr = new StringBuilder();

    appendEntry(fileDescr, callDuration);
    appendEntry(fileDescr, callLength);
    appendEntry(fileDescr, callEncoding);

    return fileDescr.toString();
  }

  private void appendEntry(StringBuilder fileDescr, String callDuration) {
    if( callDuration.length() > 0 && !callDuration.equalsIgnoreCase("-") ) {
      if( fileDescr.length() > 0) {
        fileDescr.append( ", " );
      }
      fileDescr.append(callDuration);
    }
  }

  public String getListenUrl() {
    if (boQueryOk == false) {
      return "#ERR#";
    }
    if (boCallFound == false) {
      return "";
    }
    return callListenUrl;
  }


  /**
   * An index past the end gives "" instead of an exception.
   */
  private String safeGet(String[] txts, int i) {
    if( i >= txts.length ) {
      return "";
    } else {
      return txts[i];
    }
  }
}
