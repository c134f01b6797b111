/*
 * Holds the action set that the commit services load from the actionsInput JSON parameter.
 */
package ch.garlevan.app.queuemetrics.svc.synchronizer;

import ch.garlevan.app.queuemetrics.synchronizer.actions.SActionSet;

import java.io.Serializable;

public class SyncActionsInput implements Serializable {

    public SActionSet actionSet;
}
