package ch.garlevan.app.queuemetrics.svc.homepage;

import java.io.Serializable;

/**
 * Input object for the GetInfoBoxes call
 * Location will be "INFOBOX_GRID" for infoboxes on the grid
 * or           "INFOBOX_SELECTOR" for available infoboxes for the selector
 * or           "ADMIN_MENU" for Admin menu
 */
public class GetInfoBoxesForInput implements Serializable {
    public String location = "";
    public String query = "";
}
