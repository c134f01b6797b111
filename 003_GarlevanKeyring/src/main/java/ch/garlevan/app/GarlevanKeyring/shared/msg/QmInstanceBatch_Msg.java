/*
 * Collects QmInstanceDto results of a batch into three lists: token generated, activated and
 * failed. The message is handled by the processor named in getProcessor.
 */
package ch.garlevan.app.GarlevanKeyring.shared.msg;

import ch.garlevan.app.GarlevanKeyring.shared.dto.QmInstanceDto;
import ch.garlevan.tpf.gwt.shared.messages.JspMessage;

import java.util.ArrayList;
import java.util.List;

public class QmInstanceBatch_Msg extends JspMessage {

	/**
	 * All three lists start empty and have no setters, so callers fill the list returned by each
	 * getter.
	 */
	private List<QmInstanceDto> tokenGenrated = new ArrayList<>();
	private List<QmInstanceDto> activated = new ArrayList<>();
	private List<QmInstanceDto> failed = new ArrayList<>();

	public String getProcessor() {
		return "ch.garlevan.app.GarlevanKeyring.svr.QmInstanceBatch_Processor";
	}

	public List<QmInstanceDto> getTokenGenerated() {
		return tokenGenrated;
	}

	public List<QmInstanceDto> getFailed() {
		return failed;
	}

	public List<QmInstanceDto> getActivated() {
		return activated;
	}

}
