/*
 * Server-side licence record holding its type, status, two keys and three dates, copied to and
 * from LicenceDto. fromDto merges a DTO's fields into this object and toDto builds a fresh DTO.
 * Both hand the nested type to LicenceType's own conversion, so a licence and its type always
 * travel together.
 */
package ch.garlevan.app.GarlevanKeyring.svr.container;

import ch.garlevan.app.GarlevanKeyring.shared.dto.LicenceDto;
import ch.garlevan.app.GarlevanKeyring.shared.enums.LicenceStatus;

public class Licence {

	private int idLicence;
	private LicenceType type;
	private LicenceStatus status;
	private String purchasedKey;
	private String finalKey;
	private java.util.Date startValidity;
	private java.util.Date endValidity;
	private java.util.Date activatedOn;

	public int getIdLicence() {
		return idLicence;
	}

	public void setIdLicence(int idLicence) {
		this.idLicence = idLicence;
	}

	public LicenceType getType() {
		return type;
	}

	public void setType(LicenceType type) {
		this.type = type;
	}

	public LicenceStatus getStatus() {
		return status;
	}

	public void setStatus(LicenceStatus status) {
		this.status = status;
	}

	public String getPurchasedKey() {
		return purchasedKey;
	}

	public void setPurchasedKey(String purchasedKey) {
		this.purchasedKey = purchasedKey;
	}

	public java.util.Date getStartValidity() {
		return startValidity;
	}

	public void setStartValidity(java.util.Date startValidity) {
		this.startValidity = startValidity;
	}

	public java.util.Date getEndValidity() {
		return endValidity;
	}

	public void setEndValidity(java.util.Date endValidity) {
		this.endValidity = endValidity;
	}

	public java.util.Date getActivatedOn() {
		return activatedOn;
	}

	public void setActivatedOn(java.util.Date activatedOn) {
		this.activatedOn = activatedOn;
	}

	public String getFinalKey() {
		return finalKey;
	}

	public void setFinalKey(String finalKey) {
		this.finalKey = finalKey;
	}

	/**
	 * Only the type is checked; a licence whose keys, status or dates are all null still counts as
	 * valid.
	 */
	public boolean isValid() {
		if (type == null) return false;
		return true;
	}


	public void fromDto(LicenceDto oD) {
		if (oD==null) return;
		// A DTO id of 0 leaves the current id in place, so merging a DTO that carries no id into a
		// loaded licence keeps its key.
		if (oD.getIdLicence()!=0) idLicence=oD.getIdLicence();
		// A null DTO type keeps any existing type, while every field below is overwritten even
		// when the DTO holds null.
		if (oD.getType()!=null) {
			type = new LicenceType();
			type.fromDto(oD.getType());
		}
		status = oD.getStatus();
		purchasedKey = oD.getPurchasedKey();
		finalKey = oD.getFinalKey();
		startValidity = oD.getStartValidity();
		endValidity = oD.getEndValidity();
		activatedOn = oD.getActivatedOn();
	}

	public LicenceDto toDto() {
		LicenceDto oD = new LicenceDto();
		oD.setIdLicence(idLicence);
		// type must be non-null here, which is exactly what isValid checks.
		oD.setType(type.toDto());
		oD.setStatus(status);
		oD.setPurchasedKey(purchasedKey);
		oD.setFinalKey(finalKey);
		oD.setStartValidity(startValidity);
		oD.setEndValidity(endValidity);
		oD.setActivatedOn(activatedOn);
		return oD;
	}


}
