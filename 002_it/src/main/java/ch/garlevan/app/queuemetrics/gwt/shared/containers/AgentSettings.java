/*
 * Bundles the choices offered to an agent (queues, pause codes, outcomes, servers and visible
 * users) together with the phone settings.
 */
package ch.garlevan.app.queuemetrics.gwt.shared.containers;

import java.util.ArrayList;
import java.util.List;

public class AgentSettings {
    
    /**
     * Every list starts empty and phoneSettings starts as a new default object, so none of these
     * fields is null unless it is reassigned.
     */
    public List<AgentQueue> codePossibili = new ArrayList<>();
    public List<AgentPauseCode> pausePossibili = new ArrayList<>();
    public List<AgentOutcome> outcomesPossibili = new ArrayList<>();
    public List<AgentServer> serverPossibili = new ArrayList<>();
    public List<AgentVisibleUser> utentiPossibili = new ArrayList<>();
    public AgentPhoneSettings phoneSettings = new AgentPhoneSettings();
    
    @Override
    public String toString() {
        return "AgentSettings{" + "codePossibili=" + codePossibili + ", pausePossibili=" + pausePossibili + ", outcomesPossibili=" + outcomesPossibili + ", serverPossibili=" + serverPossibili + ", phoneSettings=" + phoneSettings + ", utentiPossibili=" + utentiPossibili + '}';
    }

}
