package it.garlevan.app.queuemetrics.xmlrpc;

import ch.garlevan.app.queuemetrics.Props;
import ch.garlevan.app.queuemetrics.platform.Platform;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectReader;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.liveData.actions.PExtension;
import it.garlevan.app.queuemetrics.xmlrpc.json.QmPbxActionVector;
import it.garlevan.app.queuemetrics.xmlrpc.services.QmPbxActionsService;
import it.garlevan.app.queuemetrics.xmlrpc.services.QmRealtimeService;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.JsonRenderException;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;
import it.garlevan.tpf.transaction.db.json.GarlevanJsonSerializer;
import it.garlevan.tpf.transaction.servlets.auth.HttpCredentials;

import java.sql.Connection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Processes PBX actions posted as JSON
 */
public class JsonPbxActionsServer implements TpfProcessorInterface {

  private static final Logger logger = LoggerFactory.getLogger(JsonPbxActionsServer.class);

  /**
   * A single JSON object is accepted where an array is expected. Jackson ObjectReader is
   * immutable, so one static instance serves all requests.
   */
  private final static ObjectReader objReader = GarlevanJsonSerializer.getMapper()
          .reader().with(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
          .forType(QmPbxActionVector.class);


  @Override
  public void doRun(HttpServletRequest request, ServletContext context, Connection conn) throws UserException, OptiLockException, TechException {

    // STANDARD CODE THAT RETRIEVES IMPORTANT CONTEXT
    HttpSession httpSession = request.getSession();
    LContext lContext = (LContext) httpSession.getAttribute("TPF_CONTESTO");
    LDecoder oDec = (LDecoder) httpSession.getAttribute("TPF_DECODER");
    LUser oUser = (LUser) httpSession.getAttribute("TPF_USER");

    LProperties oProps = FA.props(context);


    String json = "";
    int rcode = 200;

    // Create the service that will process this URL
    QmPbxActionsService svc = new QmPbxActionsService();
    svc.init(conn, oProps, request, context);

    // Time to authenticate user
    try {
      // The inner catches map TechException to code 500 and UserException to 501. The outer catch
      // reports them in the JSON body.
      try {
        // Authenticate as user
        HttpCredentials usr = svc.authenticate();

        // Read the requested action
        QmPbxActionVector pbxaction = objReader.readValue(request.getInputStream());

        // If the request is directed to an agent-name based channel, and
        // the section "hotdesking" is enabled, then deal with it.
        if (shouldRewriteExtensionAsAgent(pbxaction, oProps)) {
          String newExten = getAgentExtension(pbxaction, usr, conn, oProps, request, context);
          pbxaction.setExtension(newExten);
        }

        // Process the action
        QmPbxActionVector result = svc.process(pbxaction);
        json = GarlevanJsonSerializer.toJson(result);

      } catch (TechException e) {
        throw new JsonRenderException(500, e.toString());
      } catch (UserException e) {
        throw new JsonRenderException(501, e.toString());
      }

    } catch (JsonRenderException e) {
      // Send the error back as a JSON object. This will be more understandable for the users
      json = renderJsonException(e.toString());
      // Every failure is answered with HTTP 599 and a body whose resultStatus starts with "KO: ".
      rcode = 599;
    } catch (Throwable e) {
      // Unexpected failure: log it and try to send it back to the user
      logger.error(U.stringifyException(e));
      json = renderJsonException(e.toString());
      rcode = 599;
    }

    // NOW ALL DONE, GIVE UP
    lContext.putS("SYS_SESSION_ABANDON", "1");
    lContext.putS("SYS_DIRECT_PRINT", json);
    lContext.putI("SYS_DIRECT_PRINT_RCODE", rcode);

    lContext.putS("SYS_MIME_TYPE", "application/json");
    lContext.putS("SYS_ENCODING", "UTF-8");
  }

  private String renderJsonException(String msg) {
    String json;
    try {
      QmPbxActionVector vector = new QmPbxActionVector();
      vector.setResultStatus("KO: " + msg);
      json = GarlevanJsonSerializer.toJson(vector);
    } catch (JsonRenderException jre) {
      // Last resort: a fixed error object
      logger.error(U.stringifyException(jre));
      json = "{ \"resultStatus\": \"KO: See server logs\" }";
    }
    return json;
  }



  private boolean shouldRewriteExtensionAsAgent(QmPbxActionVector vector, LProperties oProps) {
    Platform.PbxFeature pbxf = Platform.PbxFeature.fromFbAction(vector.getAction());
    if( pbxf == Platform.PbxFeature.CUSTOMDIAL ) {
      // Lowercased with Locale.ENGLISH, so the "agent/" prefix test is case-insensitive and does
      // not depend on the server's default locale.
      String exte = Str.s(vector.getExtension()).toLowerCase(Locale.ENGLISH);
      if( Props.isHotdesking( oProps ) && exte.startsWith("agent/")) {
        logger.warn("Will attempt replacement of agent '" + exte + "' with its channel.");
        return true;
      }
    }

    return false;
  }


  /**
   * Retrieve via real-time the extension mapped to a queue/agent
   * @param vector
   * @param usr
   * @param conn
   * @param oProps
   * @param request
   * @param context
   * @return
   * @throws TpfException
   */
  public String getAgentExtension(QmPbxActionVector vector, HttpCredentials usr, Connection conn, LProperties oProps, HttpServletRequest request, ServletContext context) throws TpfException {
    List<String> queues = vector.getQueues();
    String exten = Str.s(vector.getExtension());

    // Exactly one queue is required. It is passed to the realtime query.
    if( queues.size() != 1 ) {
      throw new UserException("There must be only one queue - currently " + queues);
    }

    // Realtime to get the agents.
    String subAgent = queues.get(0);
    List<List<String>> b = runRealtime(subAgent, exten, usr, conn, oProps, request, context);
    // The block is a header row followed by data rows. Fewer than two rows means no data row, so
    // the agent is treated as not logged on.
    if ( b.size() < 2 ) {
      logger.error("Computed agent block: " + b);
      throw new UserException("Agent: '" + exten + "' not logged on"); // If you're not here, you can't do anything
    }

    // Find the channel associated to the agent.
    String chan = findColumnValue(b, "ACB_extension");
    if( chan.isEmpty() ) {
      logger.error("Computed agent block: " + b);
      throw new UserException("Agent: '" + exten + "' has empty extension");
    }

    // The agent's channel is converted through PExtension into the code that replaces the
    // extension.
    PExtension pexten = new PExtension(chan);
    return pexten.asCode();
  }

  private String findColumnValue(List<List<String>> b, String acbExtension) throws TechException {
    // Exactly one data row is required. A second matching row also fails here.
    if (b.size() != 2) {
      logger.error("Computed agent block: " + b);
      throw new TechException("Block must have one data row");
    }

    // Find EXT
    for (int i = 0; i < b.get(0).size(); i++) {
      // The header name is matched ignoring case. The value is trimmed before use.
      if (b.get(0).get(i).equalsIgnoreCase(acbExtension)) {
        return b.get(1).get(i).trim();
      }
    }

    // Failure
    logger.error("Computed agent block: " + b);
    throw new TechException("Block does not contain column '" + acbExtension + "'");
  }


  /**
   * Run a realtime query, and return internally the rtagents block
   *
   * @param subAgent
   * @param exten
   * @param usr
   * @param conn
   * @param oProps
   * @param request
   * @param context
   * @return
   * @throws TpfException
   */
  public List<List<String>> runRealtime(String subAgent, String exten, HttpCredentials usr, Connection conn, LProperties oProps, HttpServletRequest request, ServletContext context) throws TpfException {
    // Run the real-time
    QmRealtimeService rtsvc = new QmRealtimeService();
    rtsvc.init(conn, oProps, request, context);

    Map<String, List<List<String>>> rtresult = rtsvc.realtime(subAgent, usr.login, usr.password, "", exten, Str.listOf("RealTimeDO.RtAgentsRaw"));

    // Status block must be OK
    List<List<String>> b = rtresult.get("result");
    // The "result" block's first row must read Status, OK. Otherwise the realtime query is treated
    // as failed.
    if (!b.get(0).get(0).equalsIgnoreCase("Status")) {
      throw new TechException("Illegal shape for result block: '" + b + "'");
    }
    if (!b.get(0).get(1).equalsIgnoreCase("OK")) {
      throw new TechException("Result block not OK: '" + b + "'");
    }

    // Retrieve the agents block
    b = rtresult.get("RealTimeDO.RtAgentsRaw");
    if (b == null) {
      throw new TechException("No block: RealTimeDO.RtAgentsRaw");
    }
    return b;
  }
}
