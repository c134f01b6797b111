/*
 * Records one agent's membership in one queue, with a penalty, a dynamic flag and a membership
 * type. An entry is identified by agent id plus queue composition, ignoring case, so the same
 * agent in two queues gives two distinct entries. hashCode uses the agent id alone, which stays
 * consistent because equal entries always share an id. SQueue writes its own name and composition
 * into each entry it adds and pushes composition changes to its entries, so those two fields
 * follow the owning queue.
 */
package ch.garlevan.app.queuemetrics.synchronizer.configuration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Locale;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SAgentOnQueue extends SObject  implements Serializable  {
	
	public static final int PENALTY_TRESHOLD = 1;
	
	private String agent_id = "0"; // the unique identifier of an agent

	private String queue_composition = "0";// A string identifying the queue

	
	private String agent_name = "";
	private String queue_name = "";

	// membership type of the agent for the queue
	private String type = "main";
	
	private int agent_penalty; //Penalty of this agent for this queue

	private boolean agent_dynamic;

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
	public String getAgent_id() {
		return agent_id;
	}

	public void setQueue_composition(String queue_composition) {
		this.queue_composition = queue_composition;
	}

	public String getQueue_composition() {
		return queue_composition;
	}

	public int getAgent_penalty() {
		return agent_penalty;
	}

	public boolean getAgent_dynamic() {
		return agent_dynamic;
	}

	public void setAgent_id(String agent_id) {
		this.agent_id = agent_id;
	}

	public void setAgent_penalty(int agent_penalty) {
		this.agent_penalty = agent_penalty;
	}

	public void setAgent_dynamic(boolean agent_dynamic) {
		this.agent_dynamic = agent_dynamic;
	}

	@Override
	public boolean equals(Object obj) {
		if(obj == null) return false;
		if(obj == this) return true;
		if(!(obj instanceof SAgentOnQueue)) return false;
		final SAgentOnQueue other = (SAgentOnQueue) obj;
		
		// Both the agent id and the queue composition must match, ignoring case; the agent and
		// queue names play no part.
		if(other.agent_id.equalsIgnoreCase(agent_id) && other.queue_composition.equalsIgnoreCase(queue_composition))
				return true;
		else return false;
	}

	@Override
	public int hashCode() {
		int result = 0;
		// Entries for one agent across several queues share a hash, and equals then tells them
		// apart by composition; Locale.ROOT keeps the lowercasing independent of the default
		// locale.
		result += agent_id.toLowerCase(Locale.ROOT).hashCode();
		return result;
	}

	@Override
	public String toString() {
		// The agent id and name are lowercased only in this printed text, not in the stored
		// fields.
		return "Agent ID: " + agent_id.toLowerCase() + "" +
				"Agent Name: " + agent_name.toLowerCase() + 
				" | Queue ID: " + queue_composition + 
				" | Agent Penalty : " + agent_penalty + 
				" | Membership Type: " + type +
				" | Agent Dynamic: " + agent_dynamic;

	}

	public String toStringShort() {
		return "Agent ID: " + agent_id.toLowerCase() + 
				" | Queue ID: " + queue_composition;		
	}
	
	/**
	 * A null text field in newObject is skipped, and agent id, composition and queue name compare
	 * ignoring case. The penalty must match exactly. Type, agent_dynamic and agent_name are not
	 * compared, so changing only those is not a difference.
	 */
	public boolean isDifferentFrom(SAgentOnQueue newObject) {
		
		//Check for different agent ID
			if(newObject.agent_id != null) {
				if(!newObject.agent_id.equalsIgnoreCase(agent_id)) return true;
			}		
		//Check for different queue ID
			if(newObject.queue_composition != null) {
				if(!newObject.queue_composition.equalsIgnoreCase(queue_composition)) return true;
			}		
		//Check for different queue name
			if(newObject.queue_name != null) {
				if(!newObject.queue_name.equalsIgnoreCase(queue_name)) return true;
			}
		//Check for different penalty
		if(newObject.agent_penalty != agent_penalty) return true;		
		return false;
	}
	
	public static SAgentOnQueue builder(String agent_id, String queue_name, String queue_composition) {
		SAgentOnQueue t = new SAgentOnQueue();
		t.agent_id = agent_id;
		t.queue_name = queue_name;
		t.queue_composition = queue_composition;
		// A fixed default penalty of 10; type keeps its default "main".
		t.agent_penalty = 10;
		t.agent_dynamic = false;
		return t;
	}
	
	
	/**
	 * Copies the agent id and the queue's name and composition, with the same defaults as builder.
	 * The entry is not added to the queue's known_agents; a caller does that with
	 * SQueue.addAgentOnQueue.
	 */
	public static SAgentOnQueue buildFromAgentAndQueue(SAgent agent, SQueue queue) {
		SAgentOnQueue result = new SAgentOnQueue();
		result.agent_id = agent.getAgent_id();
		result.queue_name = queue.getQueue_name();
		result.queue_composition  = queue.getQueue_composition();
		result.agent_penalty = 10;
		result.agent_dynamic = false;
		return result;
	}
	@Override
	public String getDescriptor() {
		// Neither builder sets agent_name, so this stays empty until setAgent_name is called.
		return agent_name;
	}

	public static int getPENALTY_TRESHOLD() {
		return PENALTY_TRESHOLD;
	}

	

	
	public String getAgent_name() {
		return agent_name;
	}

	public String getQueue_name() {
		return queue_name;
	}

	public void setAgent_name(String agent_name) {
		this.agent_name = agent_name;
	}

	public void setQueue_name(String queue_name) {
		this.queue_name = queue_name;
	}

}
