/*
 * GWT-serializable record of one licence: its id, type, status, purchased and final keys, validity
 * and activation dates, and the QM instance it is assigned to. Only plain accessors are provided,
 * with no checks on the values set.
 */
package ch.garlevan.app.GarlevanKeyring.shared.dto;

import ch.garlevan.app.GarlevanKeyring.shared.enums.LicenceStatus;
import ch.garlevan.tpf.gwt.shared.containers.DTO;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Date;

/**
 * Single licence.
 *
 */
public class LicenceDto implements DTO, IsSerializable {

    /**
     * Stays 0 until an id is set.
     */
    private int idLicence = 0;

    private LicenceTypeDto type = new LicenceTypeDto();

    /**
     * A new licence starts as NOT_GENERATED.
     */
    private LicenceStatus status = LicenceStatus.NOT_GENERATED;

    /**
     * Both keys start as empty strings rather than null.
     */
    private String purchasedKey = "";

    private String finalKey = "";

    /**
     * Both validity dates and the activation date stay null until set.
     * QmInstanceDto.getCurrentLicence treats a null start date as the epoch.
     */
    private Date startValidity = null;

    private Date endValidity = null;

    private Date activatedOn = null;

    /**
     * Null until the licence is assigned to an instance.
     */
    private QmInstanceDto assignedTo = null;

    /* ================================================= */

    public int getIdLicence() {
        return idLicence;
    }

    public void setIdLicence(int idLicence) {
        this.idLicence = idLicence;
    }

    public LicenceTypeDto getType() {
        return type;
    }

    public void setType(LicenceTypeDto type) {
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

    public Date getStartValidity() {
        return startValidity;
    }

    public void setStartValidity(Date startValidity) {
        this.startValidity = startValidity;
    }

    public Date getEndValidity() {
        return endValidity;
    }

    public void setEndValidity(Date endValidity) {
        this.endValidity = endValidity;
    }

    public String getFinalKey() {
        return finalKey;
    }

    public void setFinalKey(String finalKey) {
        this.finalKey = finalKey;
    }

    public Date getActivatedOn() {
        return activatedOn;
    }

    public void setActivatedOn(Date activatedOn) {
        this.activatedOn = activatedOn;
    }

    public QmInstanceDto getAssignedTo() {
        return assignedTo;
    }

    public void setAssignedTo(QmInstanceDto assignedTo) {
        this.assignedTo = assignedTo;
    }

}
