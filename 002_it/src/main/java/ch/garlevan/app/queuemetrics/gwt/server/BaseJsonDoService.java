package ch.garlevan.app.queuemetrics.gwt.server;

import ch.garlevan.app.queuemetrics.platform.PBXConsole;
import ch.garlevan.app.queuemetrics.platform.PlatformFactory;

import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.exceptions.TechException;

/** 
 * Services running parts of QueueMetrics with the Front End GWT technology
 * should implement this
 *
 */
public abstract class BaseJsonDoService extends BaseJsonService {

	
	/** Allows to log SysLog events */
	public void logSysLog(int icon, String what, String txt) throws TechException {
		SysLog sl = new SysLog();
		// The user, request and servlet context are set only while doRun is executing and are
		// cleared afterwards, so this is only usable from within perform().
		sl.init(oU, request, context);
		sl.logAgentActionFromRTPage(icon, conn, what, txt);
	}
	
	
	/**
	 * If required, instantiates a PBX Console to be used to send commands 
	 * to the PBX
	 */
	public PBXConsole getPbxConsole() throws TechException {
		// Needs the user and connection that doRun sets, so call it only inside perform(). Every
		// call builds a new console for the agent page.
		PBXConsole pc = PlatformFactory.getPbxConsole( oU, getProps(), conn, PlatformFactory.Page.AGENT);
		return pc;
	}
	
	
	/**
	 * Utility class to allow copying of stuff from the 
	 * current context to the new context being built.
	 *
	 */
	public static class ContextFactory {
		LContext newContext = new LContext();
		LContext source = null;
		
		public ContextFactory( LContext l) {
			// A null source is accepted here but makes every later passThrough throw a
			// NullPointerException.
			source = l;
		}
		
		public ContextFactory passThrough( String fld ) {
			// Copies the value exactly as it is in the source, missing or not, under the same key.
			newContext.put(fld, source.get(fld));
			return this;
		}
		
		public ContextFactory putS( String fld, String val ) {
			newContext.putS(fld, val);
			return this;
		}
		
		public LContext getNew() {
			return newContext;
		}
	}
	
	
}
