/*
 * Has no data of its own; getProcessor alone names the class that handles it.
 */
package ch.garlevan.app.GarlevanKeyring.shared.msg;

import ch.garlevan.tpf.gwt.shared.messages.TpfMsg;

import com.google.gwt.user.client.rpc.IsSerializable;

public class Init_Msg extends TpfMsg implements IsSerializable {

	
	public String getProcessor() {
		return "ch.garlevan.app.GarlevanKeyring.svr.Init_Processor";
	}

}
