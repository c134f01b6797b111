/*
 * Carries one wallboard page in the exported JSON form, and Jackson maps it while skipping unknown
 * keys. toRt3View and fromRt3View convert between this form and Rt3View, handing each widget to
 * WidgetSchema. No view id is kept here, so one is assigned from the page's position on import.
 */
package ch.garlevan.app.queuemetrics.svc.rt3.schema;

import ch.garlevan.app.queuemetrics.svc.rt3.json.Rt3View;
import ch.garlevan.app.queuemetrics.svc.rt3.json.Rt3Widget;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Schema that describes a view with all its contents
 * 
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ViewSchema implements Serializable {
	public String name;
	public int duration;
	public int columns;	
	public List<WidgetSchema> widgets;
	
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public int getDuration() { return duration; }
	public void setDuration(int duration) { this.duration = duration; }
	public int getColumns() { return columns; }
	public void setColumns(int columns) { this.columns = columns; }
	public List<WidgetSchema> getWidgets() { return widgets; }
	public void setWidgets(List<WidgetSchema> widgets) { this.widgets = widgets; }
	
	/**
	 * Extract a Rt3View object that can be imported as part of a real schema
	 * 
	 * @param viewId
	 * @return
	 */
	public Rt3View toRt3View(int viewId) {
		Rt3View v = new Rt3View();
		v.columns = columns;
		v.duration = duration;
		v.name = name;
		// The id comes from the page's position in toRt3Wallboard, so the third page gets viewId 2
		// and wiewId "2".
		v.wiewId = "" + viewId;
		
		ArrayList<Rt3Widget> wl = new ArrayList<Rt3Widget>();
		// Widget numbering restarts at zero for each view, so three widgets on view "2" get ids 0,
		// 1 and 2.
		int wId = 0;
		for(WidgetSchema ws : widgets) {
			Rt3Widget w = ws.toRt3Widget("" + viewId, wId++);
			wl.add(w);
		}
		
		v.widgets = wl;
		return v;
	}
	
	/**
	 * Extract a schema from a view object
	 */
	public static ViewSchema fromRt3View(Rt3View view) {
		// The view id is dropped, so an export followed by an import renumbers the views by
		// position.
		ViewSchema vs = new ViewSchema();
		vs.name = view.name;
		vs.columns = view.columns;
		vs.duration = view.duration;
		vs.widgets = new ArrayList<WidgetSchema>();
		
		for(Rt3Widget w : view.widgets) {
			WidgetSchema x = WidgetSchema.fromRt3Widget(w);
			vs.widgets.add(x);
		}
		
		return vs;
	}
}
