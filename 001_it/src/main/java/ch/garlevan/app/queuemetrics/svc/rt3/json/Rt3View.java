package ch.garlevan.app.queuemetrics.svc.rt3.json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class models a single page in the wallboard
 * 
 *
 */
public class Rt3View implements Serializable {
	/* This should be part of the wallboard object, and not here! */
	public String wiewId;  	    
	
	public String name;
	public int duration;
	public int columns;
	public List<Rt3Widget> widgets;
	
	/**
	 * A fresh view shows for 30 seconds over 6 columns, with empty strings and an empty widget
	 * list instead of nulls.
	 */
	public Rt3View() {
		wiewId   = "";
		duration = 30;
		columns  = 6;
		name = "";
		widgets = new ArrayList<Rt3Widget>();
	}
}
