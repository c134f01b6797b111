package it.garlevan.app.queuemetrics.callListen.RTlisteners;

import it.garlevan.app.queuemetrics.callListen.BasePluggableListener;
import it.garlevan.tpf.common.containers.LContext;

import java.sql.Connection;

/**
 * Pluggable listener for the realtime.
 * 
 * 
 */
public class PluggableRTListener extends BasePluggableListener {

  // === Tipi di popup
  public static final int POPUP_NORMALE = 0;
  /**
   * These codes are written to POPUP_stato by setPopupDisplay.
   */
  public static final int POPUP_ERRORE = 1;
  public static final int POPUP_CONFERMA = 2;
  public static final int POPUP_REDIRECT = 3;

  private String responseMessage = "";
  private String responseURL = "";
  private String stAgentCode = "";
  private String stServer = "";
  /**
   * Inbound until setStandardInputData or setBoInbound says otherwise.
   */
  private boolean boInbound = true;

  /**
   * informazioni sullo stato corrente. Questo attributo viene <b>settato direttamente</b> dal servizio proprietario che contiene il listener
   */
  public LContext oC = null;
  /**
   * The connection. Set by the service.
   */
  public Connection conn = null;

  public PluggableRTListener() {
    log("$Id: PluggableRTListener.java,v 1.5 2014/10/06 10:15:37 jdoe Exp $");
  }

  // ============================================================
  // Methods to define behaviour for the listener
  // ============================================================

  /**
   * @return <em>boolean</em> - if the listener needs a extension number in input.
   */
  public boolean isListenerNeedingExtensionPopup() {
    // Subclasses override this. The base answers false.
    return false;
  }

  /**
   * @return <em>boolean</em> - if the listener will eventually terminate by redirecting to a certain URL. Used to
   *         compute the term action.
   */
  public boolean isListenerOpeningURLOnTermination() {
    return false;
  }

  /**
   * Informazioni sull'agente
   */
  public void setStandardInputData(String stAgentCode, String stServer, boolean boInbound) {
    setStAgentCode(stAgentCode);
    setStServer(stServer);
    setBoInbound(boInbound);
  }

  /**
   * Called by the servlet-page that calls the listener, to set up the context
   * 
   * @param oC
   *          the context
   */
  public void setContext(LContext oC) {
    // Must be set before init or listenToCall. Every popup setter writes into oC, and it is null
    // by default.
    this.oC = oC;
  }

  /**
   * Called by the servlet-page that calls the listener, to set up a connection reference
   * 
   * @param conn
   *          the connection
   */
  public void setConnection(Connection conn) {
    this.conn = conn;
  }

  /**
   * Initializes the listener
   */
  public void init() {

  }

  /**
   * Performs the call listening
   */
  public void listenToCall() {

  }

  /**
   * @return the responseMessage
   */
  public String getResponseMessage() {
    return responseMessage;
  }

  /**
   * @param responseMessage
   *          the responseMessage to set
   */
  public void setResponseMessage(String responseMessage) {
    this.responseMessage = responseMessage;
  }

  /**
   * @return the responseURL
   */
  public String getResponseURL() {
    return responseURL;
  }

  /**
   * @param responseURL
   *          the responseURL to set
   */
  public void setResponseURL(String responseURL) {
    this.responseURL = responseURL;
  }

  /**
   * @return the stAgentCode
   */
  public String getStAgentCode() {
    return stAgentCode;
  }

  /**
   * @param stAgentCode
   *          the stAgentCode to set
   */
  public void setStAgentCode(String stAgentCode) {
    this.stAgentCode = stAgentCode;
  }

  /**
   * @return the stServer
   */
  public String getStServer() {
    return stServer;
  }

  /**
   * @param stServer
   *          the stServer to set
   */
  public void setStServer(String stServer) {
    this.stServer = stServer;
  }

  /**
   * @return the boInbound
   */
  public boolean isBoInbound() {
    return boInbound;
  }

  /**
   * @param boInbound
   *          the boInbound to set
   */
  public void setBoInbound(boolean boInbound) {
    this.boInbound = boInbound;
  }

  // ================================================================================
  // Popup gateway display
  // ================================================================================

  /**
   * Show no-message popup
   */
  public void setPopupNoMessage() {
    // Normal state with empty message and URL and zero size.
    setPopupDisplay(POPUP_NORMALE, "", "", 0, 0);
  }

  /**
   * Show a normal message popup
   */
  public void setPopupMessage(String stMsg) {
    // A confirmation carries the message and has no URL.
    setPopupDisplay(POPUP_CONFERMA, stMsg, "", 0, 0);
  }

  /**
   * Show an error message popup
   */
  public void setPopupError(String stErr) {
    // An error carries the message and has no URL.
    setPopupDisplay(POPUP_ERRORE, stErr, "", 0, 0);
  }

  /**
   * Show a redirection popup with a URL to redirect
   */
  public void setPopupRedirect(String stUrl, int iW, int iH) {
    // Only this state sets a URL and popup size. The message is left empty.
    setPopupDisplay(POPUP_REDIRECT, "", stUrl, iW, iH);
  }

  /**
   * DO the actual popup display
   * 
   * @param tipo
   * @param msg
   * @param URL
   * @param iW
   * @param iH
   */
  private void setPopupDisplay(int tipo, String msg, String URL, int iW, int iH) {
    // All five POPUP_ keys are overwritten together, so the last popup call made during a request
    // decides what is shown.
    oC.putI("POPUP_stato", tipo);
    oC.putS("POPUP_resp", msg);
    oC.putS("POPUP_url", URL);
    oC.putI("POPUP_url_w", iW);
    oC.putI("POPUP_url_h", iH);
    log("Stato finale:" + tipo + " - '" + msg + "' URL:" + URL + " w:" + iW + " h:" + iH);
  }
}
