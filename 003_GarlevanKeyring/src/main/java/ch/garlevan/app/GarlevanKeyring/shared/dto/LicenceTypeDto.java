/*
 * GWT-serializable licence type defined by an id and agent, server and day counts. getLabel turns
 * these into display text. equals and hashCode both use all four numbers, so instances work as map
 * keys and list entries.
 */
package ch.garlevan.app.GarlevanKeyring.shared.dto;

import ch.garlevan.tpf.gwt.shared.containers.DTO;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Licence type
 */
public class LicenceTypeDto implements DTO, IsSerializable {

    /**
     * An id of -1 makes getLabel return "-- All --" regardless of the counts.
     */
    public static final int UNSPECIFIED_TYPE = -1;

    private int id = 0;

    private int agents = 0;

    private int servers = 0;
    
    private int days = 0;

    /* ==================================================================== */

    public String getLabel() {
        if (id == UNSPECIFIED_TYPE) {
            return "-- All --";
        }
        else {
            // For agents 5, servers 2 and days 365 the label is "QM 5/2, 365 days".
            return "QM "+agents+"/"+servers+", "+days+" days";
        }
    }

    /**
     * GWT RPC serialization needs this public no-argument constructor.
     */
    public LicenceTypeDto() {
    }
    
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

    @Override
    public boolean equals(Object obj){
        if (obj == null) {
            return false;
        }
        // The exact class must match, so a subclass instance is never equal to a LicenceTypeDto.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final LicenceTypeDto other = (LicenceTypeDto) obj;
        if (this.id != other.id) {
            return false;
        }
        if (this.agents != other.agents) {
            return false;
        }
        if (this.servers != other.servers) {
            return false;
        }
        if (this.days != other.days) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the same four fields that equals compares. For id 1 and zero counts the hash is
        // 7*47+1=330, then 15510, 728970 and 34261590. Overflow simply wraps.
        int hash = 7;
        hash = 47 * hash + this.id;
        hash = 47 * hash + this.agents;
        hash = 47 * hash + this.servers;
        hash = 47 * hash + this.days;
        return hash;
    }
}
