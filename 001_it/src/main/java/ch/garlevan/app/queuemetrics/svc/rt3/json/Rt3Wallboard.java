/*
 * Holds a real-time wallboard as a serializable bean of public fields, with its pages held as
 * Rt3View objects; the constructor gives every field a non-null default of zero id, empty strings,
 * not public and no pages.
 */
package ch.garlevan.app.queuemetrics.svc.rt3.json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a Real-Time wallboard.
 * 
 *
 */
public class Rt3Wallboard implements Serializable {
	
	public int wallboardId;
	public String optilock;  // the optimistic lock is here too
	
	public String wallboardName;
	public String comment;
	public String secKey;
	public boolean isPublic;
	public List<Rt3View> pages;
	
	public Rt3Wallboard() {
		wallboardId   	= 0;
		optilock	  	= "";
		wallboardName 	= "";
		comment		  	= "";
		secKey		  	= "";
		isPublic	  	= false;
		pages		  	= new ArrayList<Rt3View>();
	}
}
