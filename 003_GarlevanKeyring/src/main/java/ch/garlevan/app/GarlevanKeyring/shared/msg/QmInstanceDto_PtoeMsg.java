/*
 * Adds only the processor class name to the object-editor message it extends.
 */
package ch.garlevan.app.GarlevanKeyring.shared.msg;

import ch.garlevan.tpf.gwt.shared.messages.PtObjectEditorMsg;

public class QmInstanceDto_PtoeMsg extends PtObjectEditorMsg {

	public String getProcessor() {
		return "ch.garlevan.app.GarlevanKeyring.svr.QmInstanceDto_PtoeProcessor";
	}

}
