/*
 * Pairs a pause code id with its display name. build passes the id through AgentQueue.gwtLcId and
 * stores the name unchanged in nome; the constructor starts both as empty strings.
 */
package ch.garlevan.app.queuemetrics.gwt.shared.containers;

import java.io.Serializable;

/**
 * Pause code container.
 */
public class AgentPauseCode implements Serializable {
    public String id   ;
    public String nome ;

    public AgentPauseCode() {
        id = "";
        nome = "";
    }

    public static AgentPauseCode build(String id, String name) {
        AgentPauseCode aqs = new AgentPauseCode();
        aqs.id     = AgentQueue.gwtLcId(id);
        aqs.nome   = name;
        return aqs;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("AgentPauseCode{");
        sb.append("id='").append(id).append('\'');
        sb.append(", nome='").append(nome).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
