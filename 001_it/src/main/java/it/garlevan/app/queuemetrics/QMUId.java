package it.garlevan.app.queuemetrics;

import it.garlevan.tpf.common.containers.LContext;

/**
 * 
 * 
 * various questions makes it so we need a more full implementation of the 'unique ID'
 * This will internally keep track of components
 * 
 * 
 * 
 *
 */
public class QMUId {

	/**
	 * Holds a unique ID as its local part plus an optional server, written "id@server".
	 */
	private String uID = "";
	private String server = "";	

	
	/**
	 * uniqueId must not be null, since splitUId calls methods on it.
	 */
	public QMUId(String uniqueId) {
		this.uID = uniqueId;
		splitUId();
	}
	

	public QMUId(String server_,String asteriskUniqueId) {
		this.server = server_;
		this.uID = asteriskUniqueId;
		splitUId();
	}
	

	public QMUId(LContext contesto,String pref_in,String pref_out) {
		this.uID = contesto.getS(pref_in);
		this.server = contesto.getS(pref_out);
		splitUId();
	}
	
	public String getQMUId() {
		if (server.length() == 0) {
			return uID;
		} else {
			return uID + "@" + server;
		}
	}

	public String getASTUId() {
			return uID; 
	}
	
	public String getServer() {
		return server;
	}

	
	public LContext save(LContext contesto,String pref) {
		contesto.putS(pref, getQMUId());
		return contesto;
	}
	
	// DA XXXX@server.ip otteniamo XXXX e server.ip
	private void splitUId() {
		int pos = uID.indexOf("@");
		if ((pos != -1) && (uID.length() > pos+1)) {
			server = uID.substring(pos+1);
			uID    = uID.substring(0, pos);
		} 
	}
	
}
