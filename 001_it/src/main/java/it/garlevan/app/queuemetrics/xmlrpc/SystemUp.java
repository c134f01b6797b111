/*
 * Builds a JSON health report for the application from an HTTP request. getResponse checks the
 * JMXTOKEN parameter against a system property and picks a mode. It then fills either a
 * memory-and-JMX object or a thread-list object, stamps how long collection took and serialises
 * the result. Both result types extend SystemUpJsonBase, so state, timestamp, version and timing
 * appear in every answer.
 */
package it.garlevan.app.queuemetrics.xmlrpc;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.JmxReader;
import it.garlevan.tpf.common.debug.DebugTools;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a (hacky) JSON mapping of data about the health of the application
 *
 */
public class SystemUp {
	private static final Logger logger = LoggerFactory.getLogger(SystemUp.class);
	
	public static class SystemUpJsonBase {
		public String state = "";
		/**
		 * Set when the object is constructed, so it records the time of the request being
		 * answered.
		 */
		public String generatedOn = (new Date()).toString(); 

		public String version = "24.11.12 / 249 - 2025.11.20-15:37 - 7bebec488b9@rel_24_11_m";
		public long jmxCollectionTime = 0;
	}
	
	public static class SystemUpJson extends SystemUpJsonBase {
		public int ramFreeMb = 0;
		public int ramTotalMb = 0;
		public int ramMaxMb = 0;
		
		public Map<String,String> jmx = new HashMap<String,String>();
	}
	
	public static class SystemUpThreads extends SystemUpJsonBase {
		public List<DebugTools.LThreadInfo> ownThreads = Collections.emptyList();
		public int nThreads = 0;
	}
	
	/**
	 * Returns the desired JSON-formatted response for this app
	 * - can read JMX ranges if desired
	 */
	public static String getResponse(HttpServletRequest req) {
		try {
			final String token = Web.get(req, "JMXTOKEN");
			
			// Return a RESTRICTED JMX info value if the user provides no/wrong token
			final String expectedToken = System.getProperty("qm.jmx.token", ""); 
			// Matches only when the qm.jmx.token system property is set to a non-empty value equal
			// to JMXTOKEN; with the property unset, no request can unlock JMX or thread data.
			final boolean tokenOk = (expectedToken.length()>0 && expectedToken.equals(token));

			// What do we produce
			final String mode = Web.get(req, "mode", "jmx");
			
			SystemUpJsonBase jo = null;

			long st = System.currentTimeMillis();
			// Only mode "thread", in any case, selects the thread list; every other value,
			// including the default "jmx", gets the memory/JMX report.
			if (mode.equalsIgnoreCase("thread")) {
				jo = getThreads(tokenOk);
			} else {
				jo = getJmxResponse(req, tokenOk);
			}
			
			// Overwrites the base field with the elapsed milliseconds for either result type.
			jo.jmxCollectionTime = System.currentTimeMillis() - st;
			
			return FA.toJson(jo);
			
		} catch (Throwable th) {
			// On any failure the body is the stringified exception, not JSON.
			return U.stringifyException(th);
		}
	}
	
	/** Returns JMX + mem info as normal response */
	public static SystemUpJsonBase getJmxResponse(HttpServletRequest req, boolean tokenOk) throws TechException {
		// Memory info
		final Runtime r = Runtime.getRuntime();
		SystemUpJson jo = new SystemUpJson();
		jo.ramFreeMb = inMegs(r.freeMemory());
		jo.ramMaxMb = inMegs(r.maxMemory());
		jo.ramTotalMb = inMegs(r.totalMemory());
		jo.state = "QMUP";		
		if (tokenOk) jo.jmx = JmxReader.read(req.getServletContext(), "jmx.properties");

		return jo;
	}
	
	/** Returns a list of THREADS instead */
	public static SystemUpJsonBase getThreads(boolean tokenOk) {
		SystemUpThreads jo = new SystemUpThreads();
		jo.state = "KO/NoValidToken";
		
		if (tokenOk) {
			jo.state = "OK";
			List<DebugTools.LThreadInfo> data = DebugTools.allThreads();
			// Counts every thread before filtering, so it can exceed ownThreads.size().
			jo.nThreads = data.size();
			// Each thread is trimmed with the two package prefixes, and threads left with an empty
			// stack trace are dropped.
			jo.ownThreads = data.stream().map(d -> d.trim(new String[] {"it.garlevan.", "ch.garlevan.", })).filter(d -> d.stackTrace.isEmpty() == false).collect(Collectors.toList());			
		}
		
		return jo;
	}
	
	/**
	 * Integer division truncates: 1,572,864 bytes (1.5 MiB) gives 1.
	 */
	private static int inMegs(long data) { return (int) (data / (1024 * 1024)); }
	
}
