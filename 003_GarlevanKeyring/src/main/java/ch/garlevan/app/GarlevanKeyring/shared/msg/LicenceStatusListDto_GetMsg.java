/*
 * Carries a list of LicenceStatus values and an includeAllChoice flag for the processor named in
 * getProcessor.
 */
package ch.garlevan.app.GarlevanKeyring.shared.msg;

import ch.garlevan.app.GarlevanKeyring.shared.enums.LicenceStatus;
import ch.garlevan.tpf.gwt.shared.messages.TpfMsg;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.List;

public class LicenceStatusListDto_GetMsg extends TpfMsg implements IsSerializable {

	private List<LicenceStatus> list;
	private boolean includeAllChoice = false;

	/**
	 * Leaves includeAllChoice false. GWT serialization needs this no-argument form.
	 */
	public LicenceStatusListDto_GetMsg() {
	}

	public LicenceStatusListDto_GetMsg(boolean includeAllChoice) {
		this.includeAllChoice = includeAllChoice;
	}

	public boolean isIncludeAllChoice() {
		return includeAllChoice;
	}

	public String getProcessor() {
		return "ch.garlevan.app.GarlevanKeyring.svr.LicenceStatusListDto_GetProcessor";
	}

	/**
	 * Returns void, so unlike the licence-type message this setter cannot be chained.
	 */
	public void setList(List<LicenceStatus> list) {
		this.list = list;
	}

	public List<LicenceStatus> getList() {
		return list;
	}

}
