/*
 * Mutable request holder for polling data. Every field is public, and the constructor fills each
 * one with an empty value so that toString and callers never meet null.
 */
package ch.garlevan.app.queuemetrics.gwt.shared.containers;

import java.util.HashSet;
import java.util.Set;

/**
 * Request from Agent Secondary Panel for data
 */
public class ActivePollingReq {
    
    public String agentCode;
    public String serverId;
    public String part;
    public String preset;
    /**
     * Starts at 0 when no lower bound has been set.
     */
    public int minTst;
    /**
     * Both sets are HashSets, so duplicates collapse and iteration order is unspecified.
     */
    public Set<String> channels;
    public Set<String> uniques;

    public ActivePollingReq() {
        agentCode = "";
        serverId = "";
        part = "";
        preset = "";
        minTst = 0;
        channels = new HashSet<>();
        uniques = new HashSet<>();
    }

    @Override
    public String toString() {
        return "ActivePollingReq{" +
                "agentCode='" + agentCode + '\'' +
                ", serverId='" + serverId + '\'' +
                ", part='" + part + '\'' +
                ", preset='" + preset + '\'' +
                ", minTst=" + minTst +
                ", channels=" + channels +
                ", uniques=" + uniques +
                '}';
    }
}
