/*
 * Campaign container whose only own behaviour is reporting "C" as its container name.
 */
package it.garlevan.app.queuemetrics.liveData.actions;

/**
 * Represents a campaign
 */
public class PCampaign extends StringContainer {

    @Override
    public String getContainerName() {
        return "C";
    }

    public PCampaign(String pId) {
        super(pId);
    }
}
