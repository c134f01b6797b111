/*
 * Adds only the name of the processor class that handles this object-editor message.
 */
package ch.garlevan.app.GarlevanKeyring.shared.msg;

import ch.garlevan.tpf.gwt.shared.messages.PtObjectEditorMsg;

public class CustomerDto_PtoeMsg extends PtObjectEditorMsg {
	
	public String getProcessor() {
		return "ch.garlevan.app.GarlevanKeyring.svr.CustomerDto_PtoeProcessor";
	}

}
