package ch.garlevan.app.queuemetrics.reports.dataStructures;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Objects;

/**
 * An agent that a self-service report is restricted to (report Settings). Two are equal when
 * their agent codes are.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SSARAgent implements Serializable {

    public String agent = "";

    @Override
    public boolean equals(Object o) {
        return o instanceof SSARAgent && Objects.equals(agent, ((SSARAgent) o).agent);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(agent);
    }

    @Override
    public String toString() {
        return "SSARAgent{" + agent + "}";
    }
}
