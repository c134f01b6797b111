package ch.garlevan.app.queuemetrics.svc.rt3.schema;

import ch.garlevan.app.queuemetrics.svc.rt3.json.Rt3Widget;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.Serializable;

/**
 * Schema that describes a widget of a view: its kind and its settings, as the wallboard editor
 * wrote them (the view and the widget's number are given again on import).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WidgetSchema implements Serializable {
	public String type;
	public JsonNode cfg;

	/**
	 * Extract a Rt3Widget object that can be imported as part of the view viewId
	 */
	public Rt3Widget toRt3Widget(String viewId, int widgetId) {
		Rt3Widget w = new Rt3Widget();
		w.viewId = viewId;
		w.widgetId = widgetId;
		w.type = type;
		w.cfg = cfg;
		return w;
	}

	/**
	 * Extract a schema from a widget object
	 */
	public static WidgetSchema fromRt3Widget(Rt3Widget widget) {
		WidgetSchema ws = new WidgetSchema();
		ws.type = widget.type;
		ws.cfg = widget.cfg;
		return ws;
	}
}
