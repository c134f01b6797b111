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
 * This class connects to an endpoint "findAudio" via XmlRpc and retrieves file path / descriptions, so they can be shown to the user
 * 
 * This is also tricky because it can actually return back 2 different types of data:
 * - strings, with mono-audio directories 
 * - space separated strings, with multi-audio directories
 * In the second case the first part of the string is "MULTI:" so we can use that as a discriminating factor.
 * In case of "old" types of recordings, there will be a single audio file present.
 *   
 *
 */
public class FindAudioViaXmlRpc {
	String serverUrl = "";
	String asteriskCallId = "";
	String serverId = "";
	String agent = "";
	public boolean boQueryOk = false;
	public boolean boCallFound = false;
	private boolean boCallInbound = true;
	
	public String callListenUrl = "";
	public String callLength = "";
	public String callDuration = "";
	public String callEncoding = "";
	
	public int popupWidth = 0;
	public int popupHeight = 0;
	
	private int oUid = 0;
	private String oUlogin = "";
	
	//
	// Item-array return value 
	//
	public List<FoundRecording> lRecordings = new ArrayList<>();
	
	private static final Logger logger = LoggerFactory.getLogger(FindAudioViaXmlRpc.class);
	
	
	// Local configuration
	public void setServerUrl(String url) { serverUrl = url; }	
	public void setAsteriskCallId(String asteriskCallId) { this.asteriskCallId =asteriskCallId; }
	public void setAsteriskServerId(String serverId) { this.serverId = serverId; }
	public void setAgent(String agent) { this.agent = agent; }
	public void setCallDirectionInbound(boolean boInbound) { this.boCallInbound = boInbound; }	
	
	public void setCurrentUser(LUser oUser) {
		setCurrentUser(U.cint(oUser.getUserId()), oUser.getLogin());
	}
	public void setCurrentUser(int uid, String ulogin) {
		oUid = uid;
		oUlogin = ulogin;
	}
	
	
	/** Timing of the last XMLRPC query */
	public int queryLenMs = 0;
	
	/** If this is present on the callListenUrl property, the external client will know that we have found multiple files that have been recorded for the same interaction. */ 
	final public static String MULTI_PREFIX = "MULTI:";
	
	/**
	 * Retrieves stored recording audio file. 
	 * 
	 * Keep in mind that the returned URL can either be a single file or start with "MULTI:" followed by space-separated files. Your external source code must be able to recognize both cases. 
	 */
	public void queryStoredFile() {
		// Start time is taken before the client is built, so queryLenMs also covers connection
		// setup and still gets set when the call fails.
		long loc_st = System.currentTimeMillis();
		
		// This sets a JVM-wide property that picks Xerces as the SAX driver. It affects every SAX
		// parser created afterwards in the process, not just this client.
		System.setProperty("org.xml.sax.driver","org.apache.xerces.parsers.SAXParser");
		
		try {
			XmlRpcClient client = new XmlRpcClient(serverUrl, false);
			
			Object[] params = new Object[]{
					serverId,
					asteriskCallId,
					oUid,
					oUlogin}; 

			// The reply is read by position as [found, url, length, encoding, duration]. A shorter
			// list or a different type throws, and the catch below sets boQueryOk to false.
			ArrayList<Object> outP = (ArrayList<Object>) client.invoke("QMAudio.findStoredFile", params);
			
			boCallFound = (Boolean)outP.get(0);
			callListenUrl = (String)outP.get(1);
			callLength = (String)outP.get(2);
			callEncoding = (String)outP.get(3);
			callDuration = (String)outP.get(4);
			
			// The list is cleared only after a successful invoke, so repeated calls don't pile up
			// entries. After a failed call it still holds the earlier results.
			lRecordings.clear();
			
			if (callListenUrl.startsWith(MULTI_PREFIX)) {
				String toSplit = callListenUrl.substring(MULTI_PREFIX.length());
				
				// NB: use SPACE as separator, here. Since it does not show
				// up on a filename, it's pretty safe
				String[] origUrls = toSplit.split(" ");
				// The metadata strings are split the same way as the URLs, and index i pairs with
				// URL i. For example, "MULTI:a.wav b.wav" with lengths "10 20" gives a.wav "10"
				// and b.wav "20". Missing entries come back as "" from safeGet.
				String[] origTimes = callLength.split(" ");
				String[] orgEnc = callEncoding.split(" ");
				String[] orgDur = callDuration.split(" ");
				
				for (int i = 0; i < origUrls.length; i++) {
					String u = origUrls[i];
					String le = safeGet(origTimes,  i);
					String en = safeGet(orgEnc, i);
					String du = safeGet(orgDur, i);					
					lRecordings.add(FoundRecording.plainAudio(u, genFileDescr(du, le, en)));
				}
				
				
			} else { // we only have 1 result
				lRecordings.add(FoundRecording.plainAudio(callListenUrl, genFileDescr(callDuration, callLength, callEncoding)));
			}

			boQueryOk = true;
		} catch (Throwable e) {			
			boQueryOk = false;
			logger.error(U.stringifyException(e));			
		}		
		
		queryLenMs = (int) (System.currentTimeMillis() - loc_st);
	}
	
	/**
	 * Start listening to ongoing call
	 */
	public void queryOngoingCall() {
		long loc_st = System.currentTimeMillis();
		
		System.setProperty("org.xml.sax.driver","org.apache.xerces.parsers.SAXParser");
		
		try {
			XmlRpcClient client = new XmlRpcClient(serverUrl, false);
			
			Object[] params = new Object[]{
					serverId,
					asteriskCallId,
					agent,
					oUid,
					oUlogin}; 

			// The method name depends on the call direction. Unlike findStoredFile, the parameters
			// include the agent between call id and user id.
			ArrayList<Object> outP = (ArrayList<Object>) client.invoke(boCallInbound ? "QMAudio.listenOngoingCall" : "QMAudio.listenOngoingCallOutbound", params);
			
			boCallFound = (Boolean)outP.get(0);
			callListenUrl = (String)outP.get(1);
			// Width and height must arrive as XML-RPC integers, or the cast fails and the query
			// counts as failed.
			popupWidth = (Integer)outP.get(2);
			popupHeight = (Integer)outP.get(3);
			
			boQueryOk = true;
		} catch (Exception e) {			
			boQueryOk = false;
			logger.error(U.stringifyException(e));
		}		
		
		queryLenMs = (int) (System.currentTimeMillis() - loc_st);
	}	

	
	
	/**
	 * Returns "#ERR#" after a failed query and "" when the call was not found.
	 */
	public String getDescription() {
		if (boQueryOk==false) return "#ERR#";
				
		if (boCallFound) return genFileDescr(callDuration, callLength, callEncoding);
		
		return "";
	}
	
	/**
	 * Empty or "-" parts are dropped and ", " goes only between kept parts. For example,
	 * ("00:01:30", "90", "-") gives "00:01:30, 90".
	 */
	private String genFileDescr(String duration, String length, String encoding) {
		StringBuilder ris = new StringBuilder();
		appendEntry(ris, duration);
		appendEntry(ris, length);
		appendEntry(ris, encoding);		
		return ris.toString();
	}
	
	private void appendEntry(StringBuilder ris, String data) {
		if (data.length()>0 && data.equalsIgnoreCase("-")==false) {
			 if (ris.length()>0) ris.append(", ");
			 ris.append(data);
		}
	}
	public String getListenUrl() {
		if (boQueryOk==false) return "#ERR#";
		
		if (boCallFound) return callListenUrl;
		
		return "";
	}
	
	/**
	 * An index past the end gives "", which appendEntry then skips.
	 */
	private String safeGet(String[] arr, int index) {
		if (index >= arr.length) return "";
		return arr[index];
	}

}
