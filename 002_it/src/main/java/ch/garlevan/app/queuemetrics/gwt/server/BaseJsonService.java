package ch.garlevan.app.queuemetrics.gwt.server;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.Collections;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Users of QueueMetrics services should extend BaseJsonService
 *
 */
public abstract class BaseJsonService implements TpfProcessorInterface {

	public LContext oC = null;
	public LUser oU = null;
	public LDecoder oDec = null;
	public HttpServletRequest request = null;
	public ServletContext context = null;
	public Connection conn = null;
	private LProperties props = null;
	
	private static final Logger loggerBase = LoggerFactory.getLogger( BaseJsonService.class );
	
	private long startTime = 0;
	
	/**
	 * Implements the service to be performed. This class is responsible for
	 * creating a JSON response. 
	 * 
	 * @return A Java object which will be automatically converted 
	 * to a JSON response (alternatively, a Forward to be used as a forward). 
	 * 
	 * @throws TechException
	 */
	abstract public Object perform() throws TechException;
	
	/**
	 * Service descendants must return their own logger
	 */
	abstract public Logger getLogger();
	
	
	/**
	 * Encapsulates the logic
	 */
	@Override
	public void doRun(HttpServletRequest request, ServletContext context, Connection conn)
			throws UserException, OptiLockException, TechException {
		
		this.request = request;
		this.context = context;
		this.conn = conn;
		
		HttpSession session = request.getSession();
		// Any of these session attributes may be absent; isSessionOk() checks them before
		// perform() is allowed to run.
		oC = (LContext)session.getAttribute( "TPF_CONTESTO");
		oDec = (LDecoder)session.getAttribute( "TPF_DECODER" );
		oU = (LUser)session.getAttribute( "TPF_USER" );
		
		// Taken before perform() runs, so serviceDuration() measures the time since the session
		// objects were read.
		startTime = System.currentTimeMillis();
		
		
		Object result = null;
		
		boolean failure = false;
		boolean sessionError = false;
		
		// call the service
		try {
			// perform() runs only with a context, a decoder and a user whose numeric ID is not
			// zero. Otherwise the reply is an empty JSON object with code 542.
			if (isSessionOk() ) {
				result = perform();			
			} else {
				failure = true;
				sessionError = true;
			}
		} catch (Throwable e) {
			// Every Throwable, Errors included, is logged and replaced by what errorHandler
			// returns. failure still forces code 500, whatever object comes back.
			loggerBase.error( U.stringifyException(e));
			result = errorHandler(e);
			failure = true;
		} finally {
			// Per-request references are dropped once the service ends. oC is kept because the
			// response is written into it below. props stays cached.
			oU = null;
			oDec = null;
			this.request = null;
			this.context = null;
			this.conn = null;
		}
		
		//
		// print or forward?
		//
		if ( result instanceof Forward) {
			Forward f = (Forward) result;
			oC.putS( "SYS_DESTINAZIONE", f.getLabel() );
		} else {
			// A null result, which is also the default errorHandler outcome, is printed as "{}".
			String resultTxt = "{}";
			
			if (result != null) {
				resultTxt = toJson(result);
			}

			oC.putS( "SYS_DIRECT_PRINT", resultTxt);
			// For example, an exception gives 500, a bad session gives 542 and success gives 200.
			oC.putI( "SYS_DIRECT_PRINT_RCODE", responseCode( failure, sessionError) );
			oC.putS( "SYS_MIME_TYPE", "application/json;charset=UTF-8");
			oC.putS( "SYS_ENCODING", "UTF-8" );
		}
	}

	/** In case of exception the framework will call this so that the class
	 * can return an object which gives more acceptable information.
	 * 
	 * @param e The exception which has been caught
	 * @return Null, or a JSON-able object to be printed out.
	 */
	public Object errorHandler(Throwable e) {
		return null;
	}

	/**
	 * Returns the HTTP return code to be processed.
	 * 
	 * By default flags failures with 500, unless it is by session failure, 542
	 * 
	 * @param failure Did the service fail to execute
	 * @param sessionError Was this due to session problems
	 * 
	 * @return Proper HTTP return code
	 */
	private int responseCode(boolean failure, boolean sessionError) {
		if (failure) {
			if (sessionError) {
				return 542;
			} else {
				return 500;
			}
		} else {
			return 200;
		}
	}

	/**
	 * Ensures the session has basic objects set
	 */
	private boolean isSessionOk() {
		boolean missingUser = false;
		boolean zeroUser = false;
		boolean missingDecoder = false;
		boolean missingContext = false;
		
		String remoteIp = getRemoteIP();
		String sessId = getSessionIdClient();
		
		String txt = "";
		String verbo = "";
		
		
		
		if (oC == null) {
			missingContext = true;
			txt += "User Session Context missing - ";
		} else {
			
			// Read only for the error message below.
			verbo = oC.getS("TPF_VERBO");
			
			if (oU == null) {
				missingUser = true;
				txt += "User ID is missing - ";
			} else {
				// A user whose numeric ID is zero is treated like a missing user.
				if (oU.getNumericUserId() == 0) {
					zeroUser = true;
					txt += "UserID is zero - ";
				}
			}
				
			if (oDec == null) {
				missingDecoder = true;
				txt += "User session decoder missing - ";
			}
		}

		if (missingUser || zeroUser || missingDecoder || missingContext) {
			String s = Str.str("Exception: User [ip:", remoteIp, ",sess:", sessId, "] ",
				 "requested service '", verbo, "' but: ", txt);
			loggerBase.error(s);
			
			return false;
		}
		
		return true;
	}


	
	private String getSessionIdClient() {
		// Used only for logging, so a failure is swallowed and "?" is logged instead.
		try {
			return request.getRequestedSessionId();
		} catch (Throwable e) {
		}
		return "?";
	}



	private String getRemoteIP() {
		try {
			return Web.getRealRemoteIp(request);
		} catch (Throwable e) {
		}
		
		return "?";
	}
	
	
	// ************************************************************************
	// Supporting functions
	//
	
	/**
	 * Serializes an object to JSON
	 * 
	 * @param original An inbound object to serialize
	 * 
	 * @throws TechException If something goes wrong with the encoding
	 * @return A pretty-printed JSON text
	 */
	static public String toJson(Object original) throws TechException {
		// null gives an empty string, not the JSON literal null.
		if (original==null) return "";
		String retval = null;

		try {
			ObjectMapper om = new ObjectMapper();
			retval = om.writer().withDefaultPrettyPrinter().writeValueAsString(original);
		} catch (JsonProcessingException e) {
			throw new TechException(U.stringifyException(e));
		}

		return retval;
	}
	
	
	/**
	 * Retrieves the properties of QueueMetrics so that our service classes do not need to do it themselves
	 */
	public LProperties getProps() throws TechException {
		// Loaded on first use and cached for this instance. It reads the servlet context, so the
		// first call must happen inside perform().
		if (props == null) {
			props = FA.props(context);
		}
		return props;
	}
	
	
	/**
	 * Get a request parameter safely
	 */
	public String getS(String param) {
		return FA.getSafeParameter(request, param);
	}
	
	/**
	 * Get a request parameter safely, as an integer
	 */
	public int getI(String param) {
		return U.cint(getS(param));
	}
	
	/**
	 * Get a request parameter safely, as a boolean
	 */
	public boolean getB( String param ) {
		// Only the exact text "1" is true, so "true" or "on" give false.
		if (getS(param).equals("1")) {
			return true;
		} else {
			return false;
		}
	}
	
	/** 
	 * Returns a JSON fragment passed as a parameter, decoded as a List of something
	 */
	public List<?> getJson( String param, TypeReference<List<?>> typeRef ) {

		String stringParam = getS(param);
		
		List<?> retval = Collections.emptyList();
		
		// An empty parameter skips parsing. Both this case and a decoding error return an
		// immutable empty list, and only the error is logged.
		if (stringParam.length()>0) {
			try {
				ObjectMapper mapper = new ObjectMapper();
				retval = mapper.readValue(stringParam, typeRef);
			} catch (Throwable e) {
				getLogger().error("Error decoding JSON fragment: \"" + stringParam + "\"");
				getLogger().error( U.stringifyException(e));
			}
		}
					
		return retval;
	}
	
	/** 
	 * Returns a JSON fragment passed as a parameter, decoded as an object
	 */
	public Object getJsonObject( String param, Class clazz ) {

		String stringParam = getS(param);
		
		Object retval = null;
		
		// Unlike getJson there is no check for an empty parameter. Any decoding failure is logged
		// and gives null.
		try {
			ObjectMapper mapper = new ObjectMapper();
			retval = mapper.readValue(stringParam, clazz);
		} catch (Throwable e) {
			getLogger().error("Error decoding JSON fragment: \"" + stringParam + "\"");
			getLogger().error( U.stringifyException(e));
		}
		
		return retval;
	}
	
	/** 
	 * Allows the service handler to retrieve the duration of the call so far, in milliseconds
	 */
	public int serviceDuration() {
		// Milliseconds cast to int. This wraps after about 24.8 days (2^31 ms), far beyond any
		// request.
		return (int) (System.currentTimeMillis() - startTime);
	}
	
	

	
	// *******************************************************************************
	// Utilità varie

	/**
	 * Cambio servizio: deve essere non vuoto
	 */
	public static class Forward {
		private String forwardLabel = "";
		
		/**
		 * Instances can only be made through toLabel().
		 */
		private Forward() {}
		
		public static Forward toLabel( String label) {
			Forward fwd = new Forward();
			fwd.forwardLabel = label;
			return fwd;
		}

		public String getLabel() { return forwardLabel; }
		
	}
	
	
}
