/*
 * Root of a synchronized configuration: a PBX list and a tenant list, where each tenant owns
 * agents and queues and each queue owns its agent memberships, plus version and requestor texts
 * that default to "-". Callers build the tree with the add methods and remove tenants by id. The
 * tree can then be walked to print it in full or short form, or counted for a summary.
 */
package ch.garlevan.app.queuemetrics.synchronizer.configuration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * SConfiguration (which stands for Synchronizer Configuration) holds the configuration information.
 * This object is the wrapper class for the PBXs and the tenants, with their agents and queues.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SConfiguration extends SObject  implements Serializable {

	String version = "-";

	String requestor = "-";

	String requestor_version = "-";

	List<SPbx> pbx = new ArrayList<SPbx>();

	List<STenant> tenants = new ArrayList<STenant>();

	public String getVersion() {
		return version;
	}

	/**
	 * Empty means no PBX and no tenant; agents and queues exist only under tenants, so they need
	 * no separate check.
	 */
	public boolean isEmpty() {
		return pbx.size() == 0 && tenants.size() == 0;
	}

	public String getRequestor() {
		return requestor;
	}

	public String getRequestor_version() {
		return requestor_version;
	}

	/**
	 * A null list, possible after setPbx(null), is returned as an immutable empty list, so callers
	 * can iterate it but adding to it throws UnsupportedOperationException.
	 */
	public List<SPbx> getPbx() {
		if (pbx != null)
			return pbx;
		return Collections.emptyList();
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setRequestor(String requestor) {
		this.requestor = requestor;
	}

	public void setRequestor_version(String requestor_version) {
		this.requestor_version = requestor_version;
	}

	public void setPbx(ArrayList<SPbx> pbx) {
		this.pbx = pbx;
	}

	public void addPbx(SPbx pbx) {
		this.pbx.add(pbx);
	}

	public void setTenants(ArrayList<STenant> tenants) {
		this.tenants = tenants;
	}

	public List<STenant> getTenants() {
		return tenants;
	}

	/**
	 * Sets the same "-" values the field initializers already give; both lists start empty.
	 */
	public static SConfiguration builder() {
		SConfiguration t = new SConfiguration();
		t.version = "-";
		t.requestor = "-";
		t.requestor_version = "-";

		return t;
	}

	public void addTenant( STenant tenant) {
		tenants.add(tenant);
	}
	
	public void removeTenant(STenant tenant) {
		// Matching goes through STenant.equals, so the first tenant with the same exact id is
		// removed even if it is a different object.
		tenants.remove(tenant);
	}
	
	/**
	 * Each tenant is followed by its agents, then by each queue and that queue's memberships, with
	 * longer dash prefixes for deeper levels. All PBXs come after the last tenant.
	 */
	public String treePrint() {
		StringBuilder b = new StringBuilder();
		
		for( STenant t : tenants) {
			b.append("-" + t.toString() + "\n");
			for( SAgent a: t.getAgents()) {
				b.append("--------" + a.toString() + "\n");
			}
			for(SQueue q: t.getQueues()) {
				b.append("--------" + q.toString() + "\n");
				for(SAgentOnQueue aoq: q.known_agents) {
					b.append("------------" + aoq.toString() + "\n");
				}
			}
		}
		for( SPbx p: pbx) {
			b.append("-" + p.toString() + "\n");
		}
		return b.toString();
	}
	
	/**
	 * Same layout as treePrint, but agents, queues and memberships use toStringShort while tenants
	 * and PBXs still print in full.
	 */
	public String treePrintShort() {
		StringBuilder b = new StringBuilder();
		
		for( STenant t : tenants) {
			b.append("-" + t.toString() + "\n");
			for( SAgent a: t.getAgents()) {
				b.append("--------" + a.toStringShort() + "\n");
			}
			for(SQueue q: t.getQueues()) {
				b.append("--------" + q.toStringShort() + "\n");
				for(SAgentOnQueue aoq: q.known_agents) {
					b.append("------------" + aoq.toStringShort() + "\n");
				}
			}
		}
		for( SPbx p: pbx) {
			b.append("-" + p.toString() + "\n");
		}
		return b.toString();
	}
	
	public String info() {
		int totalTenants = tenants.size();
		// getPbx turns a null list into zero. Agents and queues are summed over all tenants, and
		// queue memberships are not counted.
		int totalPbxes = getPbx().size();
		int totalAgents = tenants.stream().mapToInt(x->x.getAgents().size()).sum();
		int totalQueues = tenants.stream().mapToInt(x->x.getQueues().size()).sum();
		StringBuilder b = new StringBuilder();
		b.append("\nINFO:");
		b.append("\nTenants: ");
		b.append(totalTenants);
		b.append("\nPBXs: ");
		b.append(totalPbxes);
		b.append("\nAgents: ");
		b.append(totalAgents);
		b.append("\nQueues: ");
		b.append(totalQueues);
		return b.toString();	
	}
}
