/*
 * GWT-serializable pair of a licence type and an integer availability. Both fields start with
 * usable values, a new LicenceTypeDto and 1, so a fresh instance works before any setter is
 * called.
 */
package ch.garlevan.app.GarlevanKeyring.shared.dto;

import ch.garlevan.tpf.gwt.shared.containers.DTO;

import com.google.gwt.user.client.rpc.IsSerializable;

public class LicenceAvailabilityDto implements DTO, IsSerializable {

    private LicenceTypeDto licenceType = new LicenceTypeDto();

    private int availability = 1;

    public LicenceTypeDto getLicenceType() {
        return licenceType;
    }

    public void setLicenceType(LicenceTypeDto licenceType) {
        this.licenceType = licenceType;
    }

    public int getAvailability() {
        return availability;
    }

    public void setAvailability(int availability) {
        this.availability = availability;
    }
}
