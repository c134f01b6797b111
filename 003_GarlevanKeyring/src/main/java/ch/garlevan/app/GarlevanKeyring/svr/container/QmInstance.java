/*
 * Server-side record of a QM instance: host connection details, a customer, a log of licences, and
 * auto-renew settings with the licence type to renew with. fromDto and toDto convert the whole
 * graph, delegating to Customer, Licence and LicenceType for the nested objects. getCurrentLicence
 * picks the active entry from the log by start date. customer, renewType and licenceLog must all
 * be set before toDto, the same three fields isValid checks.
 */
package ch.garlevan.app.GarlevanKeyring.svr.container;

import ch.garlevan.app.GarlevanKeyring.shared.dto.LicenceDto;
import ch.garlevan.app.GarlevanKeyring.shared.dto.QmInstanceDto;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class QmInstance {

	private int qmId;
	private String name;
	private Customer customer;
	private String hostUrl;
	private String hostUsername;
	private String hostPassword;
	/**
	 * No order is assumed here: getCurrentLicence scans every entry on each call.
	 */
	private List<Licence> licenceLog;
	private LicenceType renewType;
	private boolean autoRenewEnabled;
	private Date autoRenewEndDate;

	@Override
	public String toString() {
		return "QmInstance{" +
				"qmId=" + qmId +
				", name='" + name + '\'' +
				", customer=" + customer +
				", hostUrl='" + hostUrl + '\'' +
				", hostUsername='" + hostUsername + '\'' +
				", hostPassword='" + hostPassword + '\'' +
				", licenceLog=" + licenceLog +
				", renewType=" + renewType +
				", autoRenewEnabled=" + autoRenewEnabled +
				", autoRenewEndDate=" + autoRenewEndDate +
				'}';
	}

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

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public List<Licence> getLicenceLog() {
		// Creates and stores an empty list on first access, so callers can add to the returned
		// list directly.
		if (licenceLog==null) licenceLog = new ArrayList<Licence>();
		return licenceLog;
	}

	public void setLicenceLog(List<Licence> licenceLog) {
		this.licenceLog = licenceLog;
	}

	public Date getAutoRenewEndDate() {
		return autoRenewEndDate;
	}

	public void setAutoRenewEndDate(Date autoRenewEndDate) {
		this.autoRenewEndDate = autoRenewEndDate;
	}

	public boolean isAutoRenewEnabled() {
		return autoRenewEnabled;
	}

	public void setAutoRenewEnabled(boolean autoRenewEnabled) {
		this.autoRenewEnabled = autoRenewEnabled;
	}

	public LicenceType getRenewType() {
		return renewType;
	}

	public void setRenewType(LicenceType renewType) {
		this.renewType = renewType;
	}

	public String getHostUrl() {
		return hostUrl;
	}

	public void setHostUrl(String hostUrl) {
		this.hostUrl = hostUrl;
	}

	public boolean isValid() {
		// Reads the field rather than getLicenceLog, so an instance whose log was never set or
		// fetched is invalid.
		if (
				(customer==null) ||
				(renewType==null) ||
				(licenceLog==null))
			return false;
		return true;
	}

	public Licence getCurrentLicence() {
		// licenceLog must be non-null here; an empty log yields null.
		if (licenceLog.isEmpty()) return null;
		Licence lTmp = licenceLog.get(0);
		for (Licence lic: licenceLog) {
			// Starting from the first entry, a licence replaces the candidate only when isAfter
			// reports its start as later; with starts 1, 3, 2 (in days) the second entry wins.
			if (QmInstanceDto.isAfter(lic.getStartValidity(), lTmp.getStartValidity())) {
				lTmp = lic;
			}
		}
		return lTmp;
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

	public void fromDto(QmInstanceDto oD) {
		if (oD==null) return;
		// As in the other containers, a DTO id of 0 keeps the current id.
		if (oD.getQmId()!=0) qmId=oD.getQmId();
		name = oD.getName();
		hostUrl = oD.getHostUrl();
		hostUsername = oD.getHostUsername();
		hostPassword = oD.getHostPassword();

		if (oD.getCustomer()!=null) {
			customer = new Customer();
			customer.fromDto(oD.getCustomer());
		}
		// A non-null DTO log replaces the whole list with fresh Licence objects. A null one leaves
		// the current list untouched, and null customer or renewType values are handled the same
		// way.
		if (oD.getLicenceLog()!=null) {
			Licence l;
			licenceLog = new ArrayList<Licence>();
			LicenceDto ld;
			for (Iterator iln = oD.getLicenceLog().iterator(); iln.hasNext(); ) {
				l = new Licence();
				ld = (LicenceDto)iln.next();
				l.fromDto(ld);
				licenceLog.add(l);
			}
		}
		if (oD.getRenewType()!=null) {
			renewType = new LicenceType();
			renewType.fromDto(oD.getRenewType());
		}
		autoRenewEnabled = oD.getAutoRenewEnabled();
		autoRenewEndDate = oD.getAutoRenewEndDate();
	}

	public QmInstanceDto toDto() {
		QmInstanceDto oD = new QmInstanceDto();
		oD.setQmId(qmId);
		oD.setName(name);
		oD.setHostUrl(hostUrl);
		oD.setHostUsername(hostUsername);
		oD.setHostPassword(hostPassword);
		oD.setCustomer(customer.toDto());
		// Licences are converted in list order, so the DTO log keeps the same order.
		List<LicenceDto> liD = new ArrayList<LicenceDto>(licenceLog.size());
		for (Licence l : licenceLog) {
			liD.add(l.toDto());
		}
		oD.setLicenceLog(liD);
		oD.setRenewType(renewType.toDto());
		oD.setAutoRenewEnabled(autoRenewEnabled);
		// The warning flag is always sent as false from here.
		oD.setAutoRenewWarning(false);
		oD.setAutoRenewEndDate(autoRenewEndDate);
		return oD;
	}


}
