/*
 * Groups a tenant's agents and queues and links the tenant to a PBX through configuration_id.
 * Adding an agent or a queue stamps the tenant's current id on it. Tenants are equal when their
 * ids match exactly, case included, and hashCode follows the same id.
 */
package ch.garlevan.app.queuemetrics.synchronizer.configuration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class STenant extends SObject implements Serializable {
	
	String tenant_id = "-";

	String configuration_id = "-";

	List<SAgent> agents = new ArrayList<SAgent>();

	List<SQueue> queues = new ArrayList<SQueue>();

	public String getTenant_id() {
		return tenant_id;
	}

	public List<SAgent> getAgents() {
		return agents;
	}

	public List<SQueue> getQueues() {
		return queues;
	}

	public void setTenant_id(String tenant_id) {
		this.tenant_id = tenant_id;
	}

	public void setAgents(List<SAgent> agents) {
		this.agents = agents;
	}

	public void setQueues(List<SQueue> queues) {
		this.queues = queues;
	}

	// used to link to the pbx where this tenant is positioned
	public String getPbx_id() {
		return configuration_id;
	}

	public void setPbx_id(String configuration_id) {
		this.configuration_id = configuration_id;
	}

	public void addAgent(SAgent newAgent) {
		agents.add(newAgent);
		// Stamps the current tenant_id; a later change of this tenant's id does not reach agents
		// already added. Agents are not checked for duplicates.
		newAgent.setTenant_id(this.tenant_id);
	}

	public void addQueue(SQueue newQueue) {

		// contains and remove use SQueue.equals, so a new queue matching an existing one by name
		// or composition replaces it. The new queue goes to the end of the list, which changes the
		// order.
		if( queues.contains(newQueue) == false ) {
			queues.add(newQueue);
		} else {
			queues.remove(newQueue);
			queues.add(newQueue);
		}
		newQueue.setTenant_id(this.tenant_id);
	}

	@Override
	public boolean equals(Object obj) {
		if(obj == null) return false;
		if(obj == this) return  true;
		if(!(obj instanceof STenant)) return false;
		final STenant other = (STenant) obj;

		if(other.tenant_id.equals(tenant_id)) return true;
		return false;
	}


	@Override
	public int hashCode() {
		int result = 0;
		result += tenant_id.hashCode();
		return result;
	}


	@Override
	public String toString() {
		return 
			"\n\n\n\nTenant ID : " +  tenant_id ;
	}
	
	public static STenant builder(String tenantId) {
		STenant t = new STenant();
		t.tenant_id = tenantId;
		t.configuration_id = "null";
		return t;
	}
	
	/** Prefixes agent and queue names with the tenant id.
	 */
	public void normalizeAgentsAndQueues() {
		for( SAgent a: agents ) {
			// Each call adds the prefix again: tenant "t1" turns agent "alice" into "t1-alice",
			// and a second call gives "t1-t1-alice". An empty tenant id leaves the names as they
			// are.
			if( !tenant_id.equals("")) {
				a.agent_name = tenant_id + "-" + a.agent_name;
			}
		}
		for( SQueue q: queues ) {
			if( !tenant_id.equals("")) {
				// The field is written directly, so queue names already copied into this queue's
				// memberships keep the unprefixed value.
				q.queue_name = tenant_id + "-" + q.queue_name;
			}
		}
	}

	

}
