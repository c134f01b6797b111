/*
 * Pause-code container whose only own behaviour is reporting "PAU" as its container name.
 */
package it.garlevan.app.queuemetrics.liveData.actions;

/**
 * Represent a pause code.
 */
public class PPause extends StringContainer {


    @Override
    public String getContainerName() {
        return "PAU";
    }

    public PPause(String pId) {
        super(pId);
    }

}
