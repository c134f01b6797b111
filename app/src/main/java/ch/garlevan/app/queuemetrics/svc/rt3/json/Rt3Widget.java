package ch.garlevan.app.queuemetrics.svc.rt3.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.Serializable;

/**
 * A widget on a wallboard view. Its settings ("cfg", e.g. the "dataBlockView" it shows and its
 * place in the view's columns) are kept as the wallboard editor writes them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Rt3Widget implements Serializable {

    /** the view (page) the widget is on */
    public String viewId = "";
    /** the widget's number within its view, from 0 */
    public int widgetId = 0;
    /** the kind of widget */
    public String type = "";
    public JsonNode cfg = null;
}
