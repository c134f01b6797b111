/*
 * Variable-value container whose only own behaviour is reporting "VAL" as its container name.
 */
package it.garlevan.app.queuemetrics.liveData.actions;

/**
 * Represents a var(value) container
 */
public class PVarValue extends StringContainer {

    @Override
    public String getContainerName() {
        return "VAL";
    }

    public PVarValue(String pId) {
        super(pId);
    }
}
