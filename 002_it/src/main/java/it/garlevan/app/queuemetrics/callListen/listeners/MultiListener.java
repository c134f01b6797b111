/*
 * Wraps a list of child listeners built from properties and asks them in turn about the current
 * call. It keeps the URL table of the first child that reports the call present, or an empty table
 * if none does. init builds the children, search hands each the same call data, and reset and
 * close are passed on to every child.
 */
package it.garlevan.app.queuemetrics.callListen.listeners;

import it.garlevan.app.queuemetrics.QMUId;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.ArrayList;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Combine multiple listener modules  
 * and search them in order, stopping at the first one that finds the call
 *
 */
public class MultiListener extends PluggableListener{
	
	static final Logger logger = LoggerFactory.getLogger(MultiListener.class);
	ArrayList arModuleNames = new ArrayList();
	ArrayList arModules = new ArrayList();
	boolean hasSearched = false;
	LTable ltResults = new LTable();
	
	public void init() {
		super.init();
		
		// read up list of plugins
		arModuleNames = U.split(props.getS("audio.multi", ""), "|");
		
		// ...and initialize each
		for (int i=0; i<arModuleNames.size(); i++) {
			
			String stModuleName = (String) arModuleNames.get(i);
			// Example: audio.multi=a|b with audio.multi.a=S and audio.multi.a.oreka.web=W gives
			// child a copy of all properties plus audio.server=S and oreka.web=W.
			String stPrefix = "audio.multi." + stModuleName;
			String stDotPrefix = stPrefix + ".";
			LProperties lp = props.duplicate();
			lp.putS("audio.server", props.getS(stPrefix, ""));
			
			// set all sub-parameters for each plugin
			for (String s : (Set<String>) (Set) props.keySet()) {
				if (s.startsWith(stDotPrefix)) {
					lp.putS(s.substring(stDotPrefix.length()), props.getS(s));
				}
			}
			
			// create the plugin object setting it up
			PluggableListener pl = PluggableListener.pluggableListenerFactory(lp, obU, baseUrl, baseQmWebapp, conn, clientIp);
			// Children sit at the same index as their names, which search uses for logging.
			arModules.add(i, pl);
		}
	}
	
	// ------------------------------------------------------------------------
	public void reset() {
		hasSearched = false;
		super.reset();
		for (int i=0; i<arModules.size(); i++) {
			((PluggableListener) arModules.get(i)).reset();
		}
	}
	
	// ------------------------------------------------------------------------
	public void close() {
		super.close();
		for (int i=0; i<arModules.size(); i++) {
			((PluggableListener) arModules.get(i)).close();
		}		
	}
	
	// ------------------------------------------------------------------------
	public boolean _isCallPresent() throws TechException {
		// Presence is the row count of the table that getCallUrls returns.
		LTable lt = getCallUrls();
		return (lt.numRows() > 0);
	} 
	
	// ------------------------------------------------------------------------
	public LTable _getCallUrls() throws TechException {
		if (!hasSearched) search();
		return ltResults; 
	}
		
	// ------------------------------------------------------------------------
	private void search() throws TechException {
		hasSearched = false;
		
		for (int i=0; i<arModules.size(); i++) {
			logger.info("Attempt {} - Module: {}",i, arModuleNames.get(i));
			PluggableListener pl = (PluggableListener) arModules.get(i);
			QMUId qmuid = new QMUId(stServer, stAstClid);
			// Every child receives this listener's server, call id, start time, queue, agent and
			// direction before it is asked; the first hit ends the loop.
			pl.setCallId(qmuid, callStart, stQueue, stAgent, incoming);
			
			if (pl.isCallPresent()) {
				ltResults = pl.getCallUrls();
				hasSearched = true;
				return;
			}
		}

		// No child found the call, so an empty table is cached and no child is asked again until
		// reset.
		ltResults = new LTable();
		hasSearched = true;
	}
}
