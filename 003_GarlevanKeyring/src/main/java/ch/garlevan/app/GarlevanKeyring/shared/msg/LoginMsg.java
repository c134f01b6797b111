/*
 * Carries a LOGIN or LOGOFF action addressed to a panel.
 */
package ch.garlevan.app.GarlevanKeyring.shared.msg;

import ch.garlevan.tpf.gwt.shared.messages.TpfMsg;

import com.google.gwt.user.client.rpc.IsSerializable;

public class LoginMsg extends TpfMsg implements IsSerializable {

	public enum Action {
		LOGIN, LOGOFF
	};

	/**
	 * Defaults to LOGOFF unless set, for example by build.
	 */
	public Action action = Action.LOGOFF;

	public static LoginMsg build(String toPanel, Action action) {
		LoginMsg msg = new LoginMsg();
		msg.action = action;
		msg.toPanel = toPanel;
		return msg;
	}

}
