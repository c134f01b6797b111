/*
 * Holds no state; its only member is a public constructor that does nothing.
 */
package it.garlevan.app.queuemetrics.liveData.actions.webloader;

public class PBXActionsWebHelper {

    public PBXActionsWebHelper() {
        // do nothing
    }

}
