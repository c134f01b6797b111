package ch.garlevan.app.queuemetrics.svc.homepage;

import java.io.Serializable;

/**
 * Input object for the SaveInfoBoxData call
 * infoBoxData is expected to be a comma separated list of infobox keys in order they were rendered in the grid in the UI
 */
public class SaveInfoBoxDataInput implements Serializable {
    public String infoBoxData = "";
}
