/*
 * Object-editor message carrying a QmInstanceDto plus counts of licences generated and activated,
 * for the processor named in getProcessor.
 */
package ch.garlevan.app.GarlevanKeyring.shared.msg;

import ch.garlevan.app.GarlevanKeyring.shared.dto.QmInstanceDto;
import ch.garlevan.tpf.gwt.shared.messages.PtObjectEditorMsg;

public class QmGenerateNowLic_Msg extends PtObjectEditorMsg {

	// DTO
	private QmInstanceDto qmInstance;
	
	// Stats
	private int numOfLicGenerated = 0;
	private int numOfLicActivated = 0;

	public String getProcessor() {
		return "ch.garlevan.app.GarlevanKeyring.svr.QmGenerateNowLic_PtoeProcessor";
	}

	public QmInstanceDto getQmInstance() {
		return qmInstance;
	}

	/**
	 * Stored as given; stays null until set.
	 */
	public void setQmInstance(QmInstanceDto qmInstance) {
		this.qmInstance = qmInstance;
	}

	public int getNumOfLicGenerated() {
		return numOfLicGenerated;
	}

	/**
	 * Replaces the count rather than adding to it. Both counters start at zero.
	 */
	public void setNumOfLicGenerated(int numOfLicGenerated) {
		this.numOfLicGenerated = numOfLicGenerated;
	}

	public int getNumOfLicActivated() {
		return numOfLicActivated;
	}

	public void setNumOfLicActivated(int numOfLicActivated) {
		this.numOfLicActivated = numOfLicActivated;
	}

}
