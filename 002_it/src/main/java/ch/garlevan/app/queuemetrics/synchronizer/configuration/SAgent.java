/*
 * Holds one agent's identity, SIP credentials, aliases and flags, and defines how two agents are
 * matched and compared during synchronization. equals and hashCode identify an agent only by its
 * id, ignoring case, so a stored agent and an incoming one are paired whatever their other fields
 * hold. isDifferentFrom then decides whether the paired agents differ and the stored one needs
 * updating. Fields default to empty strings so a fresh object can be compared at once, and the
 * protection flags from SObject also count as differences.
 */
package ch.garlevan.app.queuemetrics.synchronizer.configuration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * SAgent class is the preferred encapsulation of the agent data. It is the
 * object that will be compared when performing a diff against database data. 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SAgent extends SObject implements Serializable {
	
	String agent_id = "";

	String tenant_id = "";

	String agent_name = "";

	/**
	 * May be set to null through setAgent_aliases; readers go through getAgent_aliases, which
	 * turns null into an empty array.
	 */
	String[] agent_aliases = {};

	String agent_extension = "";

	String agent_vnc = "";

	String agent_im = "";

	String agent_sip_user = "";

	String agent_sip_pass = "";

	String agent_sip_realm = "";

	String agent_sip_uri = "";
	
	String user_password = "";
	
	String user_class =  "";
	
	String external_reference = "";
	
	boolean auto_answer = false;

	/**
	 * Not read by equals, isDifferentFrom or toString, so changing only this flag never marks the
	 * agent as changed.
	 */
	boolean isUserToBeCreated = false;
	
	public boolean isUserToBeCreated() {
		return isUserToBeCreated;
	}
	
	public void setUserToBeCreated(boolean isUserToBeCreated) {
		this.isUserToBeCreated = isUserToBeCreated;
	}
	
	public void setUser_password(String user_password) {
		this.user_password = user_password;
	}

	public void setUser_class(String user_class) {
		this.user_class = user_class;
	}

	public String getUser_password() {
		return user_password;
	}

	public String getUser_class() {
		return user_class;
	}

	public String getAgent_id() {
		return agent_id;
	}

	public String getAgent_name() {
		return agent_name;
	}

	public String[] getAgent_aliases() {
		// A fresh empty array stands in for null, so toString and areAliasesDifferent can loop and
		// join without a null check, and a null list compares equal to an empty one.
		return agent_aliases == null ? new String[0] : agent_aliases;
	}

	public String getAgent_extension() {
		return agent_extension;
	}

	public String getAgent_vnc() {
		return agent_vnc;
	}

	public String getAgent_im() {
		return agent_im;
	}

	public String getAgent_sip_user() {
		return agent_sip_user;
	}

	public String getAgent_sip_pass() {
		return agent_sip_pass;
	}

	public String getAgent_sip_realm() {
		return agent_sip_realm;
	}

	public String getAgent_sip_uri() {
		return agent_sip_uri;
	}

	public void setAgent_id(String agent_id) {
		// The id is stored lowercased, e.g. "Agent/101" becomes "agent/101"; a null argument
		// throws NullPointerException here because toLowerCase is called on it.
		this.agent_id = agent_id.toLowerCase();
	}

	public void setAgent_name(String agent_name) {
		this.agent_name = agent_name;
	}

	public void setAgent_aliases(String[] agent_aliases) {
		this.agent_aliases = agent_aliases;
	}

	public void setAgent_extension(String agent_extension) {
		this.agent_extension = agent_extension;
	}

	public void setAgent_vnc(String agent_vnc) {
		this.agent_vnc = agent_vnc;
	}

	public void setAgent_im(String agent_im) {
		this.agent_im = agent_im;
	}

	public void setAgent_sip_user(String agent_sip_user) {
		this.agent_sip_user = agent_sip_user;
	}

	public void setAgent_sip_pass(String agent_sip_pass) {
		this.agent_sip_pass = agent_sip_pass;
	}

	public void setAgent_sip_realm(String agent_sip_realm) {
		this.agent_sip_realm = agent_sip_realm;
	}

	public void setAgent_sip_uri(String agent_sip_uri) {
		this.agent_sip_uri = agent_sip_uri;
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

	public boolean getAuto_answer() {
		return auto_answer;
	}

	public void setAuto_answer(boolean auto_answer) {
		this.auto_answer = auto_answer;
	}

	@Override
	public boolean equals(Object obj) {
		//Agents are equal when their ids match, ignoring case.
		if(obj == null) return false;//Check null
		if(obj == this) return  true;//Check equality
		if(!(obj instanceof SAgent)) return false;//Check type
		
		final SAgent other = (SAgent) obj;

		// Only agent_id decides equality, so "Agent/101" named Alice equals "agent/101" named Bob.
		if(other.agent_id.equalsIgnoreCase(agent_id)) return true;
		
		return false;
	}
	
	@Override
	public int hashCode() {
		int result = 0;
		// Lowercased before hashing so ids differing only in case, which equals treats as equal,
		// land on the same hash.
		result += agent_id.toLowerCase().hashCode();
		return result;
	}
	
	@Override
	public String toString() {
		
		String aliases = "";
		
		// Empty aliases are skipped and each kept alias gets a trailing " - ", so {"a", "", "b"}
		// prints as "a - b - ".
		for (int i = 0; i < getAgent_aliases().length; i++) {
			if(getAgent_aliases()[i].length() > 0) {
				aliases +=  getAgent_aliases()[i] + " - ";
			}
		}
		
		return 	"\n--Agent ID: " + agent_id + 
				"\n--Aliases: " + aliases + 
				"\n--Tenant ID: " + tenant_id + 
				"\n--Agent Name: " + agent_name +  
				"\n--Agent Extension: " + agent_extension + 
				"\n--User Password: " + user_password + 
				"\n--User Class: " + user_class + 
				"\n--Protection from update: " + protectedFromUpdate + 
				"\n--Protection from delete: " + protectedFromDelete; 
	}
	
	public String toStringShort() {
		return "\n--Agent ID: " + agent_id + 
				"\n--Agent Name: " + agent_name;  

	}
	
	/**
	 * Returns true at the first field where newAgent differs from this agent. A null text field in
	 * newAgent is skipped, so null means no value was supplied and never counts as a change.
	 * agent_name and agent_id ignore case, the other texts must match exactly, and the booleans
	 * are compared directly. tenant_id, user_password, user_class and isUserToBeCreated are not
	 * compared.
	 */
	public boolean isDifferentFrom(SAgent newAgent) {
		
		//Checking if any field in the analyzed agent is different from this one.
		
		//Check the vnc
		if(newAgent.agent_vnc != null) {
			if(!newAgent.agent_vnc.equals(agent_vnc)) return true;
		}
		//Check the sip user
		if(newAgent.agent_sip_user  != null) {
			if(!newAgent.agent_sip_user.equals(agent_sip_user)) return true;
		}
		//Check the sip uri
		if(newAgent.agent_sip_uri  != null) {
			if(!newAgent.agent_sip_uri.equals(agent_sip_uri)) return true;
		}
		//Check the sip realm
		if(newAgent.agent_sip_realm != null) {
			if(!newAgent.agent_sip_realm.equals(agent_sip_realm)) return true;
		}
		//Check the sip pass
		if(newAgent.agent_sip_pass != null) {
			if (!newAgent.agent_sip_pass.equals(agent_sip_pass)) return true;
		}
		//Check the agent name
		if(newAgent.agent_name != null) {
			if (!newAgent.agent_name.equalsIgnoreCase(agent_name)) {
				return true;
			}
		}
		//Check the agent im
		if(newAgent.agent_im != null) {
			if (!newAgent.agent_im.equals(agent_im)) return true;
		}
		//Check the agent_id
		if(newAgent.agent_id != null) {
			if (!newAgent.agent_id.equalsIgnoreCase(agent_id)) return true;
		}
		//Check the agent extension
		if(newAgent.agent_extension != null) {
			if (!newAgent.agent_extension.equals(agent_extension)) return true;
		}
		//Check the agent sip user
		if(newAgent.agent_sip_user != null) {
			if (!newAgent.agent_sip_user.equals(agent_sip_user)) return true;
		}
		//Check the agent password
		if(newAgent.agent_sip_pass != null) {
			if (!newAgent.agent_sip_pass.equals(agent_sip_pass)) return true;
		}
		//Check the agent realm
		if(newAgent.agent_sip_realm != null) {
			if (!newAgent.agent_sip_realm.equals(agent_sip_realm)) return true;
		}
		//Check the agent uri
		if (newAgent.agent_sip_uri != null) {
			if (!newAgent.agent_sip_uri.equals(agent_sip_uri)) return true;
		}
		//Check the agent external reference
		if(newAgent.external_reference != null) {
			if (!newAgent.external_reference.equals(external_reference)) return true;
		}
		
		//Check the protected from delete field
		if(newAgent.protectedFromDelete != protectedFromDelete) {
			return true;
		}
		//Check the protected from update field
		if(newAgent.protectedFromUpdate != protectedFromUpdate) {
			return true;
		}
		
		//Check the auto answer field
		if(newAgent.auto_answer != auto_answer) {
			return true;
		}
		
		//Aliases are compared in order
		if(areAliasesDifferent(getAgent_aliases(), newAgent.getAgent_aliases())) return true;
		
		return false;
	}
	/**
	 * Returns true if the two alias lists differ, order included.
	 */
	public Boolean areAliasesDifferent(String[] geb, String[] geba) {
		// Compares the "|"-joined texts, so {"a", "b"} and {"b", "a"} differ, while {"a|b"} and
		// {"a", "b"} join to the same text and count as equal.
		return !String.join("|", geb).equals(String.join("|", geba));
	}
	
	/**
	 * The text fields tenant, extension, VNC, IM and all four SIP values are set to the
	 * four-letter text "null", not a null reference. Two fixed aliases are added, and
	 * user_password, user_class and external_reference stay empty. agentId is stored as given,
	 * without the lowercasing setAgent_id applies.
	 */
	public static SAgent builder(String agentId, String agentName) {
		SAgent newAgent = new SAgent();
		newAgent.agent_id = agentId;
		newAgent.tenant_id = "null";
		newAgent.agent_name = agentName;
		newAgent.agent_aliases = new String[] { "alias1", "alias2" };
		newAgent.agent_extension = "null";
		newAgent.agent_vnc = "null";
		newAgent.agent_im = "null";
		newAgent.agent_sip_user = "null";
		newAgent.agent_sip_pass = "null";
		newAgent.agent_sip_realm = "null";
		newAgent.agent_sip_uri = "null";
		newAgent.auto_answer = false;
		return newAgent;
	}
	@Override
	public String getDescriptor() {
		// The agent's name serves as its descriptor.
		return agent_name;
	}
}
