/*
 * Carries a list of LicenceAvailabilityDto entries for the processor named in getProcessor. It
 * also holds an includeAllChoice flag that can only be set through the constructor.
 */
package ch.garlevan.app.GarlevanKeyring.shared.msg;

import ch.garlevan.app.GarlevanKeyring.shared.dto.LicenceAvailabilityDto;
import ch.garlevan.tpf.gwt.shared.messages.TpfMsg;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.List;

public class LicenceTypeListDto_GetMsg extends TpfMsg implements IsSerializable {

	private List<LicenceAvailabilityDto> list;
	private boolean includeAllChoice = false;

	/**
	 * Leaves includeAllChoice false. GWT serialization needs this no-argument form.
	 */
	public LicenceTypeListDto_GetMsg() {
	}

	public LicenceTypeListDto_GetMsg(boolean includeAllChoice) {
		this.includeAllChoice = includeAllChoice;
	}

	public boolean isIncludeAllChoice() {
		return includeAllChoice;
	}

	public String getProcessor() {
		return "ch.garlevan.app.GarlevanKeyring.svr.LicenceTypeListDto_GetProcessor";
	}

	/**
	 * Returns this for chaining. The list is null until set.
	 */
	public LicenceTypeListDto_GetMsg setList(List<LicenceAvailabilityDto> list) {
		this.list = list;
		return this;
	}

	public List<LicenceAvailabilityDto> getList() {
		return list;
	}

}
