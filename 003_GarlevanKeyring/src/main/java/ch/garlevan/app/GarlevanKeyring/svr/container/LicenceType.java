/*
 * Licence type defined by agent, server and day counts, converted field by field to and from
 * LicenceTypeDto.
 */
package ch.garlevan.app.GarlevanKeyring.svr.container;

import ch.garlevan.app.GarlevanKeyring.shared.dto.LicenceTypeDto;

public class LicenceType {

	private int id;
	private int agents;
	private int servers;
	private int days;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getAgents() {
		return agents;
	}

	public void setAgents(int agents) {
		this.agents = agents;
	}

	public int getServers() {
		return servers;
	}

	public void setServers(int servers) {
		this.servers = servers;
	}

	public int getDays() {
		return days;
	}

	public void setDays(int days) {
		this.days = days;
	}

	public boolean isValid() {
		// Invalid only when all three counts are 0; for example agents=0, servers=0, days=30
		// passes.
		if (agents==0 && servers==0 && days==0) return false;
		return true;
	}

	public void fromDto(LicenceTypeDto oD) {
		if (oD==null) return;
		// As in Licence, a DTO id of 0 keeps the current id, while the three counts are always
		// copied.
		if (oD.getId()!=0) id=oD.getId();
		agents=oD.getAgents();
		servers=oD.getServers();
		days=oD.getDays();
	}

	public LicenceTypeDto toDto() {
		LicenceTypeDto oD = new LicenceTypeDto();
		oD.setId(id);
		oD.setAgents(agents);
		oD.setServers(servers);
		oD.setDays(days);
		return oD;
	}

}
