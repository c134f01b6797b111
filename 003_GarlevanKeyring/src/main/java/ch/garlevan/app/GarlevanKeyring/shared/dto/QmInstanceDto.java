/*
 * Holds one QM instance's connection details, customer, licence history and auto-renew settings as
 * a GWT-serializable DTO. Besides the plain accessors, getCurrentLicence picks the licence from
 * the log with the latest start date. It compares dates through isAfter and fixDate, so missing
 * dates count as the epoch.
 */
package ch.garlevan.app.GarlevanKeyring.shared.dto;

import ch.garlevan.tpf.gwt.shared.containers.DTO;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Single QM Instance.
 *
 */
public class QmInstanceDto implements DTO, IsSerializable {

    private int qmId = 0;

    private String name = "";

    private String hostUrl = "";

    private String hostUsername = "";

    private String hostPassword = "";

    private CustomerDto customer = new CustomerDto();

    /**
     * Starts as an empty list, so getCurrentLicence returns null until licences are added.
     */
    private List<LicenceDto> licenceLog = new ArrayList<LicenceDto>();

    private LicenceTypeDto renewType = new LicenceTypeDto();

    /**
     * These Boolean wrappers start as false, but their setters accept null.
     */
    private Boolean autoRenewEnabled = false;

    private Boolean autoRenewWarning = false;

    /**
     * Defaults to the time the object is created.
     */
    private Date autoRenewEndDate = new Date();

    /* ================================================= */

    public int getQmId() {
        return qmId;
    }

    public void setQmId(int qmId) {
        this.qmId = qmId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CustomerDto getCustomer() {
        return customer;
    }

    public void setCustomer(CustomerDto customer) {
        this.customer = customer;
    }

    public List<LicenceDto> getLicenceLog() {
        return licenceLog;
    }

    public void setLicenceLog(List<LicenceDto> licenceLog) {
        this.licenceLog = licenceLog;
    }

    /**
     * Scans every entry once and starts from the first. Because the comparison is strictly later,
     * the earliest listed entry wins a tie. For start dates null, D1 and D2 with D2 later than D1,
     * the third licence is returned, and a log holding only null dates returns the first.
     */
    public LicenceDto getCurrentLicence() {
        if (licenceLog.isEmpty()) return null;
        LicenceDto res = licenceLog.get(0);
        for ( LicenceDto rec : licenceLog) {
            if (isAfter(rec.getStartValidity(),res.getStartValidity()))
                res = rec;
        }
        return res;
    }

    /**
     * A null on either side is treated as the epoch, so two null dates give false, and any
     * non-null date after the epoch is after a null one.
     */
    public static boolean isAfter(Date d1, Date d2) {
        return fixDate(d1).after(fixDate(d2));
    }
    /**
     * Replaces null with the epoch so that after() can be called without a null check.
     */
    private static Date fixDate(Date d) {
        if (d == null) {
            return new Date(0);
        }
        else {
            return d;
        }
    }

    public Boolean getAutoRenewEnabled() {
        return autoRenewEnabled;
    }

    public void setAutoRenewEnabled(Boolean autoRenewEnabled) {
        this.autoRenewEnabled = autoRenewEnabled;
    }

    public Boolean getAutoRenewWarning() {
        return autoRenewWarning;
    }

    public void setAutoRenewWarning(Boolean autoRenewWarning) {
        this.autoRenewWarning = autoRenewWarning;
    }

    public Date getAutoRenewEndDate() {
        return autoRenewEndDate;
    }

    public void setAutoRenewEndDate(Date autoRenewEndDate) {
        this.autoRenewEndDate = autoRenewEndDate;
    }

    public LicenceTypeDto getRenewType() {
        return renewType;
    }

    public void setRenewType(LicenceTypeDto renewType) {
        this.renewType = renewType;
    }

    public String getHostUrl() {
        return hostUrl;
    }

    public void setHostUrl(String hostUrl) {
        this.hostUrl = hostUrl;
    }

    public String getHostUsername() {
        return hostUsername;
    }

    public void setHostUsername(String hostUsername) {
        this.hostUsername = hostUsername;
    }

    public String getHostPassword() {
        return hostPassword;
    }

    public void setHostPassword(String hostPassword) {
        this.hostPassword = hostPassword;
    }

}
