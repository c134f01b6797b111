package ch.garlevan.app.queuemetrics.homepage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One box of the home page, as the page gets it in JSON: its type (an InfoBoxType name), its
 * title in the user's language and the links it offers.
 */
public class InfoBox implements Serializable {

    public String type = "";
    public String title = "";
    public List<Link> links = new ArrayList<>();

    /**
     * A link of a box: the text shown and the address it opens (relative to the app).
     */
    public static class Link implements Serializable {
        public String label = "";
        public String url = "";
    }
}
