/*
 * Models a queue with its name, composition, tenant id, wrapup, inbound flag, external reference
 * and agent memberships. The queue copies its name and composition into each membership when the
 * membership is added, and pushes later composition changes to all members. equals treats two
 * queues as the same when either name or composition matches, and isDifferentFrom decides whether
 * a matched queue has changed.
 */
package ch.garlevan.app.queuemetrics.synchronizer.configuration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Class for a queue.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SQueue extends SObject implements Serializable {

	String queue_name =  "";

	String queue_composition = "";

	String tenant_id = "";

	int queue_wrapup;

	boolean queue_inbound;

	List<SAgentOnQueue> known_agents = new ArrayList<SAgentOnQueue>();

	String external_reference ="";
	

	public void setQueue_composition(String queue_composition) {
		this.queue_composition = queue_composition;
		// Every existing member takes the new composition, keeping each membership's identity,
		// which is agent id plus composition, tied to this queue. setQueue_name does not propagate
		// in the same way.
		for( SAgentOnQueue x: known_agents) {
			x.setQueue_composition(queue_composition);
		}
	}

	public String getQueue_composition() {
		return queue_composition;
	}

	public String getQueue_name() {
		return queue_name;
	}

	public int getQueue_wrapup() {
		return queue_wrapup;
	}

	public boolean getQueue_inbound() {
		return queue_inbound;
	}

	public List<SAgentOnQueue> getKnown_agents() {
		return known_agents;
	}

	public void setQueue_name(String queue_name) {
		this.queue_name = queue_name;
	}

	public void setQueue_wrapup(int queue_wrapup) {
		this.queue_wrapup = queue_wrapup;
	}

	public void setQueue_inbound(boolean queue_inbound) {
		this.queue_inbound = queue_inbound;
	}

	/**
	 * The new list replaces the old one as given; its entries' queue name and composition are not
	 * updated.
	 */
	public void setKnown_agents(ArrayList<SAgentOnQueue> known_agents) {
		this.known_agents = known_agents;
	}

	public String getTenant_id() {
		return tenant_id;
	}

	public void setTenant_id(String tenant_id) {
		this.tenant_id = tenant_id;
	}

	public String getExternal_reference() {
		return external_reference;
	}

	public void setExternal_reference(String external_reference) {
		this.external_reference = external_reference;
	}

	public void addAgentOnQueue (SAgentOnQueue newAgentOnQueue) {
		known_agents.add(newAgentOnQueue);
		// The member's queue name and composition are overwritten with this queue's current
		// values, e.g. an entry built with composition "x" and added to a queue with composition
		// "100" ends with "100". Duplicates are not checked.
		newAgentOnQueue.setQueue_name(queue_name);
		newAgentOnQueue.setQueue_composition(queue_composition);
	}

	@Override
	public boolean equals(Object obj) {
		//Two queues are equal if either queue_name or queue_composition match
		if(obj == null) return false;
		if(obj == this) return true;
		if(!(obj instanceof SQueue)) return false;

		final SQueue other = (SQueue) obj;

		// A match on either field is enough, ignoring case: ("sales", "100") equals ("SALES",
		// "200") and also ("support", "100").
		if(!(other.queue_name.equalsIgnoreCase(queue_name)) && 
				!(other.queue_composition.equalsIgnoreCase(queue_composition))) return false;
		return true;
	}


	@Override
	public int hashCode() {
		// equals matches on either field, in any case, so neither can feed the hash: queues that
		// are equal must hash the same.
		return 0;
	}


	@Override
	public String toString() {
		return
				"\n--Tenant ID: " + tenant_id +  
				"\n--Queue Name: " + queue_name +
				"\n--Queue Composition: " + queue_composition +
				"\n--Queue Wrapup: " + queue_wrapup +
				"\n--Queue Inbound: " + queue_inbound + 
				"\n--Protected from Delete: " + protectedFromDelete +
				"\n--Protected from Update: " + protectedFromUpdate;
	}

	public String toStringShort() {
		StringBuilder b = new StringBuilder()
		.append("\n--Queue Name: ").append(queue_name)
		.append("\n--Queue Composition: ").append(queue_composition);
		return b.toString();	
	}
	
	/**
	 * Returns true at the first difference. Null text fields in newQueue are skipped. Name, tenant
	 * id and composition ignore case, the external reference must match exactly, and wrapup,
	 * inbound and both protection flags are compared directly. known_agents is not compared.
	 */
	public boolean isDifferentFrom(SQueue newQueue) {
		//Check queue name
		if(newQueue.queue_name != null) {
			if(!newQueue.queue_name.equalsIgnoreCase(queue_name)) return true;
		}
		//Check for tenant id
		if(newQueue.tenant_id != null) {
			if(!newQueue.tenant_id.equalsIgnoreCase(tenant_id)) return true;
		}
		//Check queue composition
		if(newQueue.queue_composition != null) {
			if(!newQueue.queue_composition.equalsIgnoreCase(queue_composition)) return true;
		}
		//Check queue wrapup time
		if(newQueue.queue_wrapup != queue_wrapup) return true;
		//Check the queue inbound
		if(newQueue.queue_inbound != queue_inbound) return true;
		//Check queue external ref
		if(newQueue.external_reference != null) {
			if(!newQueue.external_reference.equals(external_reference)) {
				return true;
			}
		}
		//Check the protected from delete field
		if(newQueue.protectedFromDelete != protectedFromDelete) {
			return true;
		}
		//Check the protected from update field
		if(newQueue.protectedFromUpdate != protectedFromUpdate) {
			return true;
		}
		return false;
	}
	
	/**
	 * tenant_id is the four-letter text "null", wrapup is 10 and inbound is true. The queue starts
	 * with no members and an empty external reference.
	 */
	public static SQueue builder(String queueComposition, String queueName) {
		SQueue q = new SQueue();
		q.queue_name = queueName;
		q.queue_composition = queueComposition;
		q.tenant_id = "null";
		q.queue_wrapup = 10;
		q.queue_inbound = true;
		return q;
	}
	
	@Override
	public String getDescriptor() {
		return queue_name;
	}

}
