/*
 * Object-editor message for licences. Besides the processor name, it carries a requested licence
 * count and two optional filters, one by licence type and one by status.
 */
package ch.garlevan.app.GarlevanKeyring.shared.msg;

import ch.garlevan.app.GarlevanKeyring.shared.dto.LicenceTypeDto;
import ch.garlevan.app.GarlevanKeyring.shared.enums.LicenceStatus;
import ch.garlevan.tpf.gwt.shared.messages.PtObjectEditorMsg;

public class LicenceDto_PtoeMsg extends PtObjectEditorMsg {

	/**
	 * Defaults to 1. The setter accepts any int, including zero or negative values.
	 */
	private int numOfLicencesRequired = 1;
	/**
	 * Both filters start as null and stay null until their setters are called.
	 */
	private LicenceTypeDto filterByLicenceTypeDto = null;
	private LicenceStatus filterByLicenceStatus = null;

	public String getProcessor() {
		return "ch.garlevan.app.GarlevanKeyring.svr.LicenceDto_PtoeProcessor";
	}

	public int getNumOfLicencesRequired() {
		return numOfLicencesRequired;
	}

	public void setNumOfLicencesRequired(int numOfLicencesRequired) {
		this.numOfLicencesRequired = numOfLicencesRequired;
	}

	public void setFilterByLicenceTypeDto(LicenceTypeDto filterByLicenceTypeDto) {
		this.filterByLicenceTypeDto = filterByLicenceTypeDto;
	}

	public LicenceTypeDto getFilterByLicenceTypeDto() {
		return filterByLicenceTypeDto;
	}
	
	public void setFilterByLicenceStatus(LicenceStatus filterByLicenceStatus) {
		this.filterByLicenceStatus = filterByLicenceStatus;
	}

	public LicenceStatus getFilterByLicenceStatus() {
		return filterByLicenceStatus;
	}
	

}
