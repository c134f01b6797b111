/*
 * Logs an agent on to or off queues through the PBX console. perform loads four realtime settings
 * in setupProps, may run AgentLiveChecks for the queues being added, refuses the request when the
 * extension check fails, and then applies removals before additions. A list holding the *ALL*
 * entry turns the change into a full logout or login instead of per-queue membership changes, and
 * an addition may be followed by an automatic pause.
 */
package ch.garlevan.app.queuemetrics.gwt.server.svc;

import ch.garlevan.app.queuemetrics.Props;
import ch.garlevan.app.queuemetrics.gwt.server.BaseJsonDoService;
import ch.garlevan.app.queuemetrics.gwt.shared.containers.AgentQueue;
import ch.garlevan.app.queuemetrics.gwt.shared.containers.NoReply;
import ch.garlevan.app.queuemetrics.platform.PBXConsole;

import com.fasterxml.jackson.core.type.TypeReference;

import it.garlevan.app.queuemetrics.liveData.AgentLiveChecks;
import it.garlevan.app.queuemetrics.liveData.actions.PAgentCode;
import it.garlevan.app.queuemetrics.liveData.actions.PExtension;
import it.garlevan.app.queuemetrics.liveData.actions.PPause;
import it.garlevan.app.queuemetrics.liveData.actions.PQueueTranslator;
import it.garlevan.app.queuemetrics.liveData.actions.PServer;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SvcDoLogin extends BaseJsonDoService {

	static final Logger logger = LoggerFactory.getLogger(SvcDoLogin.class);

	/**
	 * setupProps overwrites these fields at the start of each perform call, and
	 * checkIfAgentLoggedInOrPaused reads them, so setupProps must run first.
	 */
	boolean hotdeskEnabled = false;
	boolean assertExtensionNotInUse = false;
	boolean agentsPausedOnLogin = false;
	String pauseCodeOnLogin = "";

	@Override
	public Logger getLogger() {
		return logger;
	}

	@Override
	public Object perform() throws TechException {

		setupProps();

		TypeReference myType = new TypeReference<List<AgentQueue>>() {};

        String agentCode = getS("a");
        String extension = getS("x");
        String server = getS("s");
        // Both lists are decoded as AgentQueue JSON, and size and isEmpty are later called on
        // them, so neither may be null.
        List queuesToAdd = (List) getJson("qj", myType);
        List queuesToRemove = (List) getJson("ql", myType);

        AgentLiveChecks agentChecks = checkIfAgentLoggedInOrPaused(agentCode, extension, queuesToAdd, queuesToRemove);

        // The request is refused only when the setting is on, queues are being added, and the
        // checks report the extension in use.
        if (assertExtensionNotInUse && queuesToAdd.size() > 0 && agentChecks.extensionInUse) {
        	logger.error("Aborting - extension is use");
        	return NoReply.ko( oDec.k("art_extInUse") );
        }

        try {
			PBXConsole pbx = getPbxConsole();

			PExtension phoneExtension = new PExtension(extension);
			PServer phoneServer = new PServer(server);
			PAgentCode phoneAgentcode = new PAgentCode(agentCode);

			// Removals run before additions, so a request that both removes and adds queues ends
			// with the added membership in place.
			if (!queuesToRemove.isEmpty()) {
				if (isActuallyALogon(queuesToRemove)) {
					pbx.logout(phoneServer, phoneAgentcode);
				} else {
					pbx.removeMember(phoneExtension, phoneServer, phoneAgentcode,
						PQueueTranslator.to(queuesToRemove));
				}
			}

			if (!queuesToAdd.isEmpty()) {
				if (isActuallyALogon(queuesToAdd)) {
					pbx.login(phoneExtension, phoneServer, phoneAgentcode);
				} else {
					pbx.addMember(phoneExtension, phoneServer, phoneAgentcode,
						PQueueTranslator.to(queuesToAdd));
				}

				// The automatic pause uses the configured login pause code, and runs only when the
				// setting is on and AgentLiveChecks agrees for this login.
				if (agentsPausedOnLogin && agentChecks.willPauseThisLogin() && !queuesToAdd.isEmpty()) {
	        		pbx.pause(phoneExtension, phoneServer, phoneAgentcode, new PPause(pauseCodeOnLogin));
	        	}
			}

        } catch (UserException e) {
			throw new TechException( e.toString() );
        }

		return NoReply.ok();
	}

	private void setupProps() throws TechException {
		LProperties prop = getProps();
		hotdeskEnabled = Props.isHotdesking(prop);
		assertExtensionNotInUse = prop.getB("realtime.assertExtensionNotInUse", false);
		agentsPausedOnLogin = prop.getB("realtime.agentPausedOnLogin", false);
		pauseCodeOnLogin = prop.getS("realtime.autopauseCodeLogin", "");
	}

	/**
	 * Runs the checks only when hotdesking with the extension check is on, or auto-pause is on,
	 * and at least one queue is being added; otherwise a new AgentLiveChecks is returned without
	 * setup. setupAgent must come before runCalc.
	 */
	private AgentLiveChecks checkIfAgentLoggedInOrPaused(String agentCode, String extension,
			List<AgentQueue> queuesToAdd, List<AgentQueue> queuesToRemove) throws TechException {

		AgentLiveChecks result = new AgentLiveChecks();
		try {
			if ((hotdeskEnabled && assertExtensionNotInUse )
				|| agentsPausedOnLogin) {
				if (queuesToAdd.size() > 0) {
					result.setup(conn, request, context);

					// First we get the current info set
					result.setupAgent(agentCode, extension);

					// Then we take care to (re)assign the agent
					result.runCalc(queuesToAdd);
				}
			}

			return result;
		} catch (UserException ue) {
			throw new TechException(ue.getMessage());
		}
	}

    /**
     * True if any queue id equals *ALL*, ignoring case; an empty list gives false.
     */
    public static boolean isActuallyALogon (List<AgentQueue> list) {
        for (AgentQueue q : list) {
            if (q.id.equalsIgnoreCase("*ALL*")) {
                return true;
            }
        }
        return false;
    }
}
