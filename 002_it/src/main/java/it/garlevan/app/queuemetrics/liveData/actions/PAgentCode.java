/*
 * Agent-code container tagged "AG"; asCode drops any channel prefix before a slash, using the
 * PExtension rule.
 */
package it.garlevan.app.queuemetrics.liveData.actions;

/**
 * Agent code
 */
public class PAgentCode extends StringContainer {

    @Override
    public String getContainerName() {
        return "AG";
    }

    public PAgentCode(String agentCode) {
        super(agentCode);
    }

    public String asCode() {
        return PExtension.getChannelNumber(getId());
    }


}
