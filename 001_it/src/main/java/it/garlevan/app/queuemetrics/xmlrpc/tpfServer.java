/*
 * Serves XML-RPC calls as a processor of the TPF framework. doRun buffers the HTTP request body
 * and registers this object with a redstone XmlRpcServer under the handler name "QM". It then runs
 * the call and stores the XML reply in the request attribute OUTPUT. Each public method below is a
 * remote procedure: it builds a fresh service object and initialises it with the connection,
 * properties, request and servlet context that doRun keeps in instance fields. It then returns
 * that service's result map. Those fields hold one request's state only while doRun runs, so
 * remote methods work only when called from inside execute, and doRun calls on one instance must
 * not overlap.
 */
package it.garlevan.app.queuemetrics.xmlrpc;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.xmlrpc.services.QmAddTaskMeetingService;
import it.garlevan.app.queuemetrics.xmlrpc.services.QmAddTaskNoteService;
import it.garlevan.app.queuemetrics.xmlrpc.services.QmAddTaskTrainingService;
import it.garlevan.app.queuemetrics.xmlrpc.services.QmAgentPCodes;
import it.garlevan.app.queuemetrics.xmlrpc.services.QmAgentQueues;
import it.garlevan.app.queuemetrics.xmlrpc.services.QmAuthService;
import it.garlevan.app.queuemetrics.xmlrpc.services.QmAuthenticateService;
import it.garlevan.app.queuemetrics.xmlrpc.services.QmBroadcastMsgService;
import it.garlevan.app.queuemetrics.xmlrpc.services.QmFindAudioService;
import it.garlevan.app.queuemetrics.xmlrpc.services.QmInsertTagService;
import it.garlevan.app.queuemetrics.xmlrpc.services.QmQaCallsToGradeService;
import it.garlevan.app.queuemetrics.xmlrpc.services.QmQaFormGradingService;
import it.garlevan.app.queuemetrics.xmlrpc.services.QmQaFormReportService;
import it.garlevan.app.queuemetrics.xmlrpc.services.QmQaFormSummaryService;
import it.garlevan.app.queuemetrics.xmlrpc.services.QmQaReportService;
import it.garlevan.app.queuemetrics.xmlrpc.services.QmRealtimeService;
import it.garlevan.app.queuemetrics.xmlrpc.services.QmSetActivationKeyService;
import it.garlevan.app.queuemetrics.xmlrpc.services.QmStatsService;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ReadListener;
import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redstone.xmlrpc.XmlRpcServer;

/**
 * The framework calls doRun once per request, passing the request, the servlet context and a
 * database connection.
 */
public class tpfServer implements TpfProcessorInterface {
	private static final Logger logger = LoggerFactory.getLogger(tpfServer.class);

	/**
	 * Request-scoped state read by every remote method; doRun fills all four before execute and
	 * sets loc_request, loc_context and loc_conn back to null afterwards.
	 */
	HttpServletRequest loc_request  = null;
	/**
	 * Holds the ServletContext; inside doRun a local LContext variable with the same name shadows
	 * it, so doRun reaches this field only as this.loc_context.
	 */
	ServletContext loc_context = null;
	Connection loc_conn=null;
	/**
	 * Application properties looked up from the servlet context through FA.props, refreshed on
	 * every doRun.
	 */
	LProperties lProps = null;
	
    /**
     * Reads the wrapped request's whole body once, as UTF-8, into a string, so the body can be
     * handed out more than once.
     */
    public static class CustomHttpServletRequestWrapper extends HttpServletRequestWrapper {
        private final String body;

        public CustomHttpServletRequestWrapper (HttpServletRequest request) {
          super(request);
          StringBuilder stringBuilder = new StringBuilder();
          BufferedReader bufferedReader = null;
          try {
            // Nothing is read when the container gives no stream, leaving the body empty.
            InputStream inputStream = request.getInputStream();
            if (inputStream != null) {
              bufferedReader = new BufferedReader(new InputStreamReader(inputStream, U.UTF8));
              char[] charBuffer = new char[128];
              int bytesRead = -1;
              // Reads 128-character chunks and appends exactly the count returned, until read
              // reports end of stream with -1.
              while ((bytesRead = bufferedReader.read(charBuffer)) > 0) {
                stringBuilder.append(charBuffer, 0, bytesRead);
              }
            } 
          } catch (IOException ex) {
        	  // An I/O error is only logged; whatever was read before it becomes the body,
        	  // possibly an empty string.
        	  logger.error("", ex);
          } finally {
            if (bufferedReader != null) {
              try {
                // Closing the reader also closes the request's underlying input stream, so later
                // reads must go through this wrapper.
                bufferedReader.close();
              } catch (IOException ex) {
            	  logger.error("", ex);
              }
            }
          } 
          body = stringBuilder.toString();
        }

        @Override
        public ServletInputStream getInputStream() throws IOException {
          // A fresh stream over the buffered body is built on every call, so each caller reads
          // from the start; doRun relies on this to read the body twice.
          final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(body.getBytes(U.UTF8));
          
          ServletInputStream servletInputStream = new ServletInputStream() {
              @Override
              public int read ()throws IOException {
                // Returns one byte as 0-255, or -1 once the buffer is exhausted.
                return byteArrayInputStream.read();
              }

              @Override
              public int available() throws IOException {
            	  // Bytes left in the buffer; doRun's logging loop stops when this reaches zero.
            	  return byteArrayInputStream.available();
              }

              public boolean isFinished() {
                return false;
              }
              
              // Always reports ready, and the listener passed to setReadListener is ignored.
              public boolean isReady() {
                return true;
              }
    
              public void setReadListener(ReadListener readListener) {
              }
            };
            
            return servletInputStream;
          }
      }  
	
    /**
     * Handles one XML-RPC request from start to finish: session objects are read, request state is
     * stored, the call is executed and the reply is published as OUTPUT.
     */
    @Override
	public void doRun(HttpServletRequest request, ServletContext context, Connection conn) throws UserException, OptiLockException, TechException {

		// getSession creates a session if none exists; the session needs a TPF_CONTESTO attribute,
		// because the LContext read here is written to near the end.
		HttpSession session = request.getSession();
		LContext loc_context = (LContext) session.getAttribute("TPF_CONTESTO");
		LDecoder loc_decoder = (LDecoder) session.getAttribute("TPF_DECODER");
		LUser loc_user = (LUser) session.getAttribute("TPF_USER");  
		
		this.loc_request = request;
		this.loc_context = context;
		this.loc_conn =  conn;
		// Uses the field through this, as the local loc_context above is the session's LContext.
		this.lProps = FA.props(this.loc_context);

		// Buffer the request body so it can be read more than once
        CustomHttpServletRequestWrapper customHttpServletRequestWrapper = new CustomHttpServletRequestWrapper(request);

        // Receives the XML-RPC response that execute writes.
        StringWriter sw = new StringWriter();
               
        logger.info("REQUEST:");
        try {
        	InputStream ins = customHttpServletRequestWrapper.getInputStream();
        	StringBuilder p = new StringBuilder();
        	// Each read returns one byte cast to char, so the logged count is in UTF-8 bytes: a
        	// body of "é" (two bytes) logs 2.
        	while (ins.available() > 0) { 
        		p.append((char) ins.read());
        	}
        	// the body carries credentials, so only its size is logged
        	logger.info("{} chars", p.length());        	
        } catch (Throwable th) {
        	// A failure here only skips the size log; the call below still runs.
        	logger.error("", th);
        }
        
        
        try {
        	// Sets the JVM-wide org.xml.sax.driver property to Xerces before the server parses;
        	// the property affects every SAX XMLReaderFactory lookup in the process.
        	System.setProperty("org.xml.sax.driver","org.apache.xerces.parsers.SAXParser");
	        XmlRpcServer xmlrpcserver = new XmlRpcServer();
	        // Exposes this object's public methods under the name "QM", so a call named QM.stats
	        // reaches stats below.
	        xmlrpcserver.addInvocationHandler("QM", this);
	        // Parses the buffered body from a second fresh stream and writes the response into sw.
	        xmlrpcserver.execute(customHttpServletRequestWrapper.getInputStream(), sw); 
	    } catch (Exception e){
	    	// Errors are logged only; OUTPUT then holds whatever reached sw, possibly an empty
	    	// string.
	    	logger.error("", e);
	    }
    
        // Hands the response text back to the framework through a request attribute.
        request.setAttribute("OUTPUT", sw.toString());

		// To make the output standalone
		loc_context.putS("SYS_SESSION_ABANDON", "1");

		// Cleanup	
		this.loc_request = null;
		// After this cleanup a remote method called outside doRun sees a null request, context and
		// connection; lProps keeps its last value.
		this.loc_context = null;
		this.loc_conn = null;
		
	}	

	/**
	 * Returns a one-entry map whose value is a fixed prefix containing U+00B2 followed by the
	 * argument: encoding("x") gives {Ciao: "AA ² x"}.
	 */
	@SuppressWarnings({ "rawtypes" })
	public HashMap encoding (String a) {
		HashMap items = new HashMap(); 
		items.put("Ciao", "AA \u00B2 " + a);
		return items;
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Map stats(String inUsername, String inPassword, String inStart, String inEnd, 
			String inTimeIntervalType, String inReportType,
			String inFilter1, String inFilter2, java.util.ArrayList inDataToReturn) 
			throws UserException, TechException, OptiLockException 
	{
		// Like every service-backed method here, a new service is built per call and initialised
		// with the current doRun state before the call is delegated.
		QmStatsService qmStatsSvc = new QmStatsService();
		qmStatsSvc.init(loc_conn, lProps, loc_request, loc_context);

		// No variant here
		String inVariant = "";
		
		// Always passes an empty variant, so XML-RPC clients of stats cannot choose one.
		return qmStatsSvc.stats(inUsername, inPassword, inStart, inEnd, 
				inTimeIntervalType, inReportType, inFilter1, inFilter2, inVariant, inDataToReturn);
	}

	/**
	 * Argument order differs from stats: type and filters come first and the credentials after
	 * them.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Map realtime(
			String inType, String inFilter1, String inFilter2, 
			String inUsername, String inPassword, ArrayList inDataToReturn) 
			throws UserException, TechException, OptiLockException 
	{
		QmRealtimeService qmRtSvc = new QmRealtimeService();
		qmRtSvc.init(loc_conn, lProps, loc_request, loc_context);

		return qmRtSvc.realtime(inType, inFilter1, inFilter2, inUsername, inPassword, inDataToReturn);
	}	
	
	/**
	 * Delegates a plain username/password check to its own service instance.
	 */
	@SuppressWarnings({ "rawtypes" })
	public java.util.HashMap auth(String inUsername, String inPassword) 
			throws UserException, TechException, OptiLockException 
	{
		QmAuthService qmAuthSvc = new QmAuthService();
		qmAuthSvc.init(loc_conn, lProps, loc_request, loc_context);

		return qmAuthSvc.auth(inUsername, inPassword);
	}
	
	/**
	 * Besides credentials, takes a group name and session id, passed through unchanged.
	 */
	@SuppressWarnings({ "rawtypes"})
	public java.util.HashMap authenticate(String inUsername, String inPassword, String inGroupname, String inSessionid) 
			throws UserException, TechException, OptiLockException 
	{
		QmAuthenticateService qmAuthSvc = new QmAuthenticateService();
		qmAuthSvc.init(loc_conn, lProps, loc_request, loc_context);
		
		return qmAuthSvc.authenticate(inUsername, inPassword, inGroupname, inSessionid);
	}
	
	/**
	 * Short form without a book name; it delegates to the full form with the book name "unknown".
	 */
	@SuppressWarnings({ "rawtypes" })
	public java.util.Map qareport(String inUserfield, String inMidnightTS, 
			String inStartTS, String inEndTS, String inQueueFilter,
			String inAgentFilter, String inFlags, java.util.List responses) 
		throws UserException, TechException, OptiLockException 
	{
		return qareport(inUserfield, inMidnightTS, inStartTS, inEndTS, inQueueFilter, inAgentFilter, 
				inFlags, "unknown", responses);
	}
	
	@SuppressWarnings({ "rawtypes" })
	public java.util.Map qareport(String inUserfield, String inMidnightTS, 
			String inStartTS, String inEndTS, String inQueueFilter,
			String inAgentFilter, String inFlags, String inBookName, java.util.List responses) 
		throws UserException, TechException, OptiLockException 
	{
		// The service receives the book name in the same position the full form takes it.
		QmQaReportService qmQaRepSvc = new QmQaReportService();
		qmQaRepSvc.init(loc_conn, lProps, loc_request, loc_context);

		return qmQaRepSvc.qareport(inUserfield, inMidnightTS, inStartTS, inEndTS, inQueueFilter,
				inAgentFilter, inFlags, inBookName, responses);
	}	
	
	/**
	 * Short form; "unknown" is inserted as the book name just before the responses list.
	 */
	@SuppressWarnings({ "rawtypes" })
	public HashMap qaformreport(
			String inUserfield, String inMidnightTS, String inStartTS, String inEndTS, 
			String inQueueFilter, String inAgentFilter, String inFlags,
			java.util.ArrayList inResponses) 
		throws UserException, TechException, OptiLockException  
	{
		return qaformreport(inUserfield, inMidnightTS, inStartTS, inEndTS, 
				inQueueFilter, inAgentFilter, inFlags, "unknown", inResponses);
	}
	
	@SuppressWarnings({ "rawtypes" })
	public HashMap qaformreport(
			String inUserfield, String inMidnightTS, String inStartTS, String inEndTS, 
			String inQueueFilter, String inAgentFilter, String inFlags, 
			String inBookName,
			java.util.ArrayList inResponses) 
		throws UserException, TechException, OptiLockException  
	{
		// Same pattern as qareport, but the responses are declared as an ArrayList rather than a
		// List.
		QmQaFormReportService qmQaFormRepSvc = new QmQaFormReportService();
		qmQaFormRepSvc.init(loc_conn, lProps, loc_request, loc_context);
		
		return qmQaFormRepSvc.qaformreport(inUserfield, inMidnightTS, inStartTS, inEndTS, 
				inQueueFilter, inAgentFilter, inFlags, inBookName, inResponses);
	}
	
	/**
	 * Short form; "unknown" is inserted as the book name before the responses.
	 */
	@SuppressWarnings({ "rawtypes" })
	public java.util.Map qaformsummary(String inUserfield, String inMidnightTS, 
			String inStartTS, String inEndTS, String inQueueFilter,
			String inAgentFilter, String inFlags, java.util.List responses) 
		throws UserException, TechException, OptiLockException 
	{
		return qaformsummary(inUserfield, inMidnightTS, inStartTS, inEndTS, 
				inQueueFilter,inAgentFilter, inFlags, "unknown", responses);
	}
	
	@SuppressWarnings({ "rawtypes" })
	public java.util.Map qaformsummary(String inUserfield, String inMidnightTS, 
			String inStartTS, String inEndTS, String inQueueFilter,
			String inAgentFilter, String inFlags, String inBookName, java.util.List responses) 
		throws UserException, TechException, OptiLockException 
	{
		QmQaFormSummaryService qmQaFormSumSvc = new QmQaFormSummaryService();
		qmQaFormSumSvc.init(loc_conn, lProps, loc_request, loc_context);

		return qmQaFormSumSvc.qaformsummary(inUserfield, inMidnightTS, 
				inStartTS, inEndTS, inQueueFilter, inAgentFilter, inFlags,
				inBookName,
				responses);
	}
	
	/**
	 * Takes a struct of user data passed through unchanged; unlike the other QA calls it has no
	 * short form without a book name.
	 */
	@SuppressWarnings({ "rawtypes" })
	public java.util.Map qacallstograde(String inUserfield, String inMidnightTS, 
			String inStartTS, String inEndTS, String inQueueFilter,
			String inAgentFilter, String inFlags, java.util.Map inStructUserdata,
			java.util.List responses) 
		throws UserException, TechException, OptiLockException 
	{
		QmQaCallsToGradeService qmQaCallsSvc = new QmQaCallsToGradeService();
		qmQaCallsSvc.init(loc_conn, lProps, loc_request, loc_context);

		return qmQaCallsSvc.qacallstograde(inUserfield, inMidnightTS, 
				inStartTS, inEndTS, inQueueFilter,
				inAgentFilter, inFlags, inStructUserdata,
				responses);
	}
	
	/**
	 * Short form; "unknown" goes between the flags and the form fields, ahead of the selected
	 * calls and multichoice lists.
	 */
	@SuppressWarnings({ "rawtypes" })
	public java.util.Map qaformgrading(String inUserfield, String inMidnightTS, 
			String inStartTS, String inEndTS, String inQueueFilter,
			String inAgentFilter, String inFlags, java.util.Map inFormFields,
			java.util.List inSelectedCalls,
			java.util.List inMultichoiceData
			) 
		throws UserException, TechException, OptiLockException 
	{
		return qaformgrading(inUserfield, inMidnightTS, 
				inStartTS, inEndTS, inQueueFilter,
				inAgentFilter, inFlags, "unknown", inFormFields, 
				inSelectedCalls, inMultichoiceData);
	}
	
	@SuppressWarnings({ "rawtypes" })
	public java.util.Map qaformgrading(String inUserfield, String inMidnightTS, 
			String inStartTS, String inEndTS, String inQueueFilter,
			String inAgentFilter, String inFlags, String inBookname, java.util.Map inFormFields,
			java.util.List inSelectedCalls,
			java.util.List inMultichoiceData
			) 
		throws UserException, TechException, OptiLockException 
	{
		// Forwards the form fields, selected calls and multichoice data to the grading service in
		// the same order it received them.
		QmQaFormGradingService qmQaRateSvc = new QmQaFormGradingService();
		qmQaRateSvc.init(loc_conn, lProps, loc_request, loc_context);

		return qmQaRateSvc.qaformgrading(inUserfield, inMidnightTS, 
				inStartTS, inEndTS, inQueueFilter,
				inAgentFilter, inFlags, inBookname, inFormFields,
				inSelectedCalls,
				inMultichoiceData
				);
	}
	
	/**
	 * Looks up audio for a call from credentials plus call id, agent, location, phone number and
	 * date, all passed through as strings.
	 */
	@SuppressWarnings({"rawtypes"})
	public java.util.Map findAudio(String inUsername, String inPassword, String inCallId, 
			String inAgent, String inLocationId, String inPhoneNumber, String inDate) 
			throws UserException, TechException, OptiLockException{
		
		QmFindAudioService qmFdSvc = new QmFindAudioService();
		qmFdSvc.init(loc_conn, lProps, loc_request, loc_context);
		
		return qmFdSvc.findAudio(inUsername, inPassword, inCallId, inAgent, inLocationId, inPhoneNumber, inDate);
	}	
	
	// result=server.insertRecordTag([XUsername,XPassword,InCallId,InAgent,InLocationId,InPhoneNumber,InDate,InIsInbound,InTagToAdd])
	@SuppressWarnings({"rawtypes" })
	public java.util.Map insertRecordTag(
			String inUsername, String inPassword, 
			String inCallId, String inAgent, String inLocationId, 
			String inPhoneNumber, String inDate, String inIsInbound,
			String inTag) 
					throws UserException, TechException, OptiLockException{
		
		// The inbound flag and the tag travel as strings; any parsing is up to the service.
		QmInsertTagService qmTagSvc = new QmInsertTagService();
		qmTagSvc.init(loc_conn, lProps, loc_request, loc_context);
		
		return qmTagSvc.insertRecordTag(inUsername, inPassword, inCallId, inAgent, 
				inLocationId, inPhoneNumber, inDate, inIsInbound, inTag);
	}
	
	/**
	 * Declares no checked exceptions, which means neither init nor broadcastMessage on this
	 * service throws one.
	 */
	@SuppressWarnings("rawtypes")
	public java.util.Map broadcastMessage(
			String inUsername, String inPassword,
			String inGroupname, String inSessionId, 
			String inMessageSubject, String inMessageBody,
			String inResetCount, String inSendTo) {

		QmBroadcastMsgService qmBroadSvc = new QmBroadcastMsgService();
			qmBroadSvc.init(loc_conn, lProps, loc_request, loc_context);
			
			return qmBroadSvc.broadcastMessage(
					inUsername, inPassword,
					inGroupname, inSessionId, 
					inMessageSubject, inMessageBody,
					inResetCount, inSendTo);
	}
	
	/**
	 * Echoes both values back in a map.
	 */
	@SuppressWarnings("rawtypes")
	public HashMap echo(String anyKey, String anyValue) {
		// Keys are fixed, so echo("a", "b") returns {keyA: "a", keyB: "b"}.
		HashMap items = new HashMap(); 
		items.put("keyA", anyKey);
		items.put("keyB", anyValue);
		return items;
	}
	
	/**
	 * Insert a task for "note taking".
	 */
	@SuppressWarnings({ "rawtypes", "unchecked"})
	public java.util.Map tskAddNote(
			String inUsername,
			String inPassword,
			String inCallId,
			String inAgent,
			String inLocationId,
			String inPhoneNumber,
			String inStartTime,
			String inNoteText
			) throws UserException, TechException, OptiLockException {
		
		// Passes the call identifiers and note text through unchanged; the return type stays a
		// Map.
		QmAddTaskNoteService qmTaskNoteSvc = new QmAddTaskNoteService();
		qmTaskNoteSvc.init(loc_conn, lProps, loc_request, loc_context);
		
		return qmTaskNoteSvc.tskAddNote(
			inUsername,
			inPassword,
			inCallId,
			inAgent,
			inLocationId,
			inPhoneNumber,
			inStartTime,
			inNoteText
		);
	}
	
	/**
	 * Insert a task for "training assignment".
	 */
	@SuppressWarnings({ "rawtypes", "unchecked"})
	public java.util.HashMap tskAddTraining(
			String inUsername,
			String inPassword,
			String inCallId,
			String inAgent,
			String inLocationId,
			String inPhoneNumber,
			String inStartTime,
			String inTemplateId,
			String inCourseName,
			String inSurveyName,
			String inGroupDescription,
			String inUsers,
			String inDeadline) throws UserException, TechException, OptiLockException {
		
		// Unlike tskAddNote this returns a HashMap; all thirteen string arguments go to the
		// service in order.
		QmAddTaskTrainingService qmTaskTrSvc = new QmAddTaskTrainingService();
		qmTaskTrSvc.init(loc_conn, lProps, loc_request, loc_context);
		
		return qmTaskTrSvc.tskAddTraining(
			inUsername,
			inPassword,
			inCallId,
			inAgent,
			inLocationId,
			inPhoneNumber,
			inStartTime,
			inTemplateId,
			inCourseName,
			inSurveyName,
			inGroupDescription,
			inUsers,
			inDeadline
		);
	}
	
	/**
	 * Insert a task for "meeting assignment".
	 */
	@SuppressWarnings({ "rawtypes", "unchecked"})
	public java.util.HashMap tskAddMeeting(
			String inUsername,
			String inPassword,
			String inCallId,
			String inAgent,
			String inLocationId,
			String inPhoneNumber,
			String inStartTime,
			String inMeetingName,
			String inMeetingDate,
			String inUserFullName,
			String inUsers,
			String inDurationMins) throws UserException, TechException, OptiLockException {
		
		// Duration and meeting date arrive as strings; any conversion is left to the service.
		QmAddTaskMeetingService qmTaskMSvc = new QmAddTaskMeetingService();
		qmTaskMSvc.init(loc_conn, lProps, loc_request, loc_context);
		
		return qmTaskMSvc.tskAddMeeting(
			inUsername,
			inPassword,
			inCallId,
			inAgent,
			inLocationId,
			inPhoneNumber,
			inStartTime,
			inMeetingName,
			inMeetingDate,
			inUserFullName,
			inUsers,
			inDurationMins
		);
	}
	
	@SuppressWarnings({"rawtypes" })
	public java.util.Map setActivationKey(String inUsername, String inPassword, 
			String inKey) 
					throws UserException, TechException, OptiLockException{
		// Passes credentials and the new key straight to the service.
		QmSetActivationKeyService qmKeySvc = new QmSetActivationKeyService();
		qmKeySvc.init(loc_conn, lProps, loc_request, loc_context);
		
		return qmKeySvc.setActivationKey(inUsername, inPassword, inKey);
	}		

	// result=server.getQueuesForAgent([Username,QueueSeparator,SkipCRAgents])
	@SuppressWarnings({"rawtypes" })	
	public HashMap getQueuesForAgent(String inUsername, String inQueueSeparator, String inSkipCRAgents) 
				throws UserException, TechException, OptiLockException {
		
		// Takes no password: the service gets only the username, separator and skip flag.
		QmAgentQueues qmAQSvc = new QmAgentQueues();
		qmAQSvc.init(loc_conn, lProps, loc_request, loc_context);
		
		return qmAQSvc.getQueuesForAgent(inUsername, inQueueSeparator, inSkipCRAgents);
	}
	
	// result=server.getPauseCodesForAgent([Username,QueueSeparator,SkipCRAgents])
	@SuppressWarnings({"rawtypes" })	
	public HashMap getPauseCodesForAgent(String inUsername, String inQueueSeparator, String inSkipCRAgents) 
				throws UserException, TechException, OptiLockException {
		
		// Takes the same three arguments as getQueuesForAgent but delegates to QmAgentPCodes.
		QmAgentPCodes qmAPCSvc = new QmAgentPCodes();
		qmAPCSvc.init(loc_conn, lProps, loc_request, loc_context);
		
		return qmAPCSvc.getPauseCodesForAgent(inUsername, inQueueSeparator, inSkipCRAgents);
	}
}
