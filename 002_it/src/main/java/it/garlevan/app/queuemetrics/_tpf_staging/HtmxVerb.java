package it.garlevan.app.queuemetrics._tpf_staging;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;

/**
 * Base for HTMX actions. It binds the session objects, checks the required keys, runs process()
 * and stores the destination.
 */
public abstract class HtmxVerb implements TpfProcessorInterface {

	public HttpServletRequest request;
	public ServletContext context;
	public Connection conn;
	public HttpSession session;
	public LContext oC;
	public LDecoder oDec;
	public LUser oU;
	
	/**
	 * Process the input data and return the name of the next
	 * destination. When dealing with Htmx, this is normally "OK" or "ERROR".
	 * @return
	 */
	public abstract String process() throws TechException, UserException;

	/**
	 * Return the logger for the current verb
	 * @return
	 */
	public abstract Logger currLogger();
	
	/**
	 * Return required keys - by default USER. Add others if needed.
	 * @return
	 */
	public String[] securityKeys() {
		// Subclasses override this to require more keys. An empty array skips the key checks but
		// still needs a user.
		return(new String[] {"USER"});
	}
	
	@Override
	public void doRun(final HttpServletRequest request, final ServletContext context, final Connection conn) throws UserException, OptiLockException, TechException {
		this.request = request;
		this.context = context;
		this.conn = conn;
		this.session = request.getSession();
		this.oC = (LContext) session.getAttribute("TPF_CONTESTO");
		this.oDec = (LDecoder) session.getAttribute("TPF_DECODER");
		this.oU = (LUser) session.getAttribute("TPF_USER");
		
		// Prepare
		String dest = "ERROR";
		try {
			// Security checks
			assertSession();			
			
			// Run the processor
			dest = process();
			
		} catch (Throwable t) {
			currLogger().error("Error processing request", t);
			// Fragment requests get the error in request attributes and keep the "ERROR"
			// destination. Other requests rethrow, so the destination is not written and the
			// fields are not wiped.
			if (Htmx.isHtmxFrag(request)) {
				Htmx.put(request, "error", meaningfulError(t));
				Htmx.put(request, "full_error", U.stringifyException(t));
			} else {
				throw t;
			}
		}
		
		// Here we should have finished the work involving an object
		oC.putS("SYS_DESTINAZIONE", dest);
		// Clears the fields so the instance keeps no request state after a normal run.
		wipe();
	}

	/**
	 * Asserts that the user session is valid and has all the required keys to run an Htmx transaction
	 * 
	 * @throws TechException
	 */
	public void assertSession() throws TechException {
		if (oU == null) {
			currLogger().error("No session active. Aborting request.");
			throw new TechException("Access Error");
		}
		for (String s: securityKeys()) {
			// Every listed key must be held. The first missing key aborts with the same generic
			// message as a missing user.
			if (!oU.hasKey(s)) {
				currLogger().error("User {} does not hold key {}- Aborting request.", oU.getLogin(), s);
				throw new TechException("Access Error");
			}
		}
	}
	
	/**
	 * A helper to fill the "error" attribute with something meaningful in the Exception 
	 * @param t
	 * @return
	 */
	private String meaningfulError(Throwable t) {
		String msg = t.getMessage();
		// The fallback order is the message, then toString(), then a fixed text, so the result is
		// never empty.
		if (Str.isEmpty(msg)) msg = t.toString();
		if (Str.isEmpty(msg)) msg = "Unknown error. See system log.";
		return(msg);
	}
	
	/**
	 * Return the request parameter if needed
	 * @return
	 */
	public String reqParam() {
		// Filled from the TPF_XPAR1 value that Htmx.hxPostWithVals adds.
		return(oC.getS("TPF_XPAR1"));
	}
	
	/**
	 * Return the properties by delegating to the FA class
	 * @return
	 * @throws TechException
	 */
	public LProperties props() throws TechException {
		return(FA.props(context));
	}
	
	/**
	 * Wipe temporary object
	 */
	private void wipe() {
		request = null;
		context = null;
		conn = null;
		session = null;
		oC = null;
		oDec = null;
		oU = null;
	}
}
