/*
 * Carries a host URL and credentials to the processor named in getProcessor. It brings back a
 * status, a message, and server details such as id, user, app and expiry date. The three query
 * fields start empty and their setters ignore null, so they are never null. The result setters
 * store null as given.
 */
package ch.garlevan.app.GarlevanKeyring.shared.msg;

import ch.garlevan.tpf.gwt.shared.messages.TpfMsg;

import com.google.gwt.user.client.rpc.IsSerializable;

public class QmCheckQmUrl_Msg extends TpfMsg implements IsSerializable {

	// Query Params
	private String hostUrl = "";
	private String username = "";
	private String password = "";

	// Status
	private String resultStatus = "";
	private String resultMessage = "";

	// Result of the test
	private String serverId = "";
	private String currentUser = "";
	private String currentApp = "";
	private String currentExpDate = "";

	@Override
	public String getProcessor() {
		return "ch.garlevan.app.GarlevanKeyring.svr.QmCheckQmUrl_Processor";
	}

	/**
	 * Treats an empty status as an error, as well as ERROR in any letter case. A message whose
	 * status was never set therefore reports an error. A null passed to setResultStatus would make
	 * this throw NullPointerException.
	 */
	public boolean isError() {
		if (resultStatus.isEmpty() || resultStatus.compareToIgnoreCase("ERROR") == 0) {
			return true;
		} else {
			return false;
		}
	}

	public String getHostUrl() {
		return hostUrl;
	}

	public void setHostUrl(String hostUrl) {
		// On null the previous value is kept, so the field stays non-null.
		if (hostUrl != null)
			this.hostUrl = hostUrl;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		if (username != null)
			this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		if (password != null)
			this.password = password;
	}

	public String getResultMessage() {
		return resultMessage;
	}

	public void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(String currentUser) {
		this.currentUser = currentUser;
	}

	public String getCurrentApp() {
		return currentApp;
	}

	public void setCurrentApp(String currentApp) {
		this.currentApp = currentApp;
	}

	public String getCurrentExpDate() {
		return currentExpDate;
	}

	public void setCurrentExpDate(String currentExpDate) {
		this.currentExpDate = currentExpDate;
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public void setResultStatus(String resultStatus) {
		this.resultStatus = resultStatus;
	}

}
