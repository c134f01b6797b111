/*
 * Marks the moment a call was connected to an agent. It has no duration, and its parameter text is
 * the agent code.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents;

public class ConnectEvent extends CallEvent {
    /**
     * Package-visible and initialised to the empty string, so getAgentCode returns "" until
     * setAgent is called.
     */
    String agent="";

    public static ConnectEvent build(int timestamp, String agent) {
        ConnectEvent ce = new ConnectEvent();
        ce.setTimestamp(timestamp);
        ce.setAgent(agent);
        return ce;
    }

    @Override
    public String getDescription() {
        return "evt_connect";
    }

    @Override
    public int getEventDuration() {
        return 0;
    }

    @Override
    public String getDescriptionParms() {
        return getAgentCode();
    }

    @Override
    public String getAgentCode() {
        return agent;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }

    @Override
    public String toString() {
        return "ConnectEvent{" +
                "agent='" + agent + '\'' +
                '}';
    }
}
