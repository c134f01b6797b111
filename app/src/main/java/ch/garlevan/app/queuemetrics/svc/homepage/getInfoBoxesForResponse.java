package ch.garlevan.app.queuemetrics.svc.homepage;

import ch.garlevan.app.queuemetrics.homepage.InfoBox;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import java.util.ArrayList;

/**
 * The reply of GetInfoBoxesFor: the boxes asked for.
 */
public class getInfoBoxesForResponse extends OutputReply {
    public ArrayList<InfoBox> infoBoxes = new ArrayList<>();
}
