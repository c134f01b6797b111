/*
 * Call-outcome container whose only own behaviour is reporting "OUTC" as its container name.
 */
package it.garlevan.app.queuemetrics.liveData.actions;

/**
 * Represents a call outcome
 */
public class POutcome extends StringContainer {

    @Override
    public String getContainerName() {
        return "OUTC";
    }

    public POutcome(String pId) {
        super(pId);
    }
}
