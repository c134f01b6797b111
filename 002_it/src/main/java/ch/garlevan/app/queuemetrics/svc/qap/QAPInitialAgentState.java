/*
 * Answers the agent panel's first request with the agent's full state. An AgentStateTracker built
 * from the context, properties, user and decoder loads the agent data, builds a full AgentState,
 * saves it in the context, and then decorates it using the connection and a PBX console. The reply
 * type and the security keys are taken from QAPAgentState.
 */
package ch.garlevan.app.queuemetrics.svc.qap;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.gwt.shared.containers.AgentState;
import ch.garlevan.app.queuemetrics.platform.PBXConsole;
import ch.garlevan.app.queuemetrics.platform.PlatformFactory;
import ch.garlevan.app.queuemetrics.qap.AgentStateTracker;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the class that services the first request coming from the agent panel.
 *
 */
public class QAPInitialAgentState
        extends JsonSvcV2_InSessionSvc<QAPInitialAgentState.QAPInitialAgentStateInput>  {

    private static final Logger logger = LoggerFactory
            .getLogger(QAPInitialAgentState.class);
    HttpServletRequest httpRequest = null;

    @Override
    public String[] withSecurityKeys() {
        // Shares its security key list with QAPAgentState, unlike the other services here, which
        // each return their own one-element array.
        return QAPAgentState.SECURITY_KEYS_QAP;
    }

    public void setRequest(HttpServletRequest request) throws TpfException {
        httpRequest = request;
        doLoadFromJsonParm(request, "parameters", QAPInitialAgentStateInput.class);
    }

    public Object processRequest() throws TechException {

        QAPInitialAgentStateInput input = (QAPInitialAgentStateInput) getInput();
        QAPAgentState.QAPAgentStateResponse output = new QAPAgentState.QAPAgentStateResponse();

        try {

            output.setup(OutputReply.Status.OK, 0);

            AgentStateTracker tracker = AgentStateTracker.build(getLContext(), getProps(),
                    getUser(), getDecoder());

            // The calls run in a fixed order: load, build the full state, save it in the context,
            // then decorate it for the reply.
            tracker.loadAgentData(getConnection(), "?", false);
            AgentState useMe = tracker.createFullResponseForAgentState();
            tracker.saveAgentStateInContext(useMe);
            output.agentState = tracker.decorateAgentState(useMe, getConnection(), getPbxConsole());

        } catch (Throwable e) {
            String msg = getDecoder().k("qap_agent_status_error");
            output.setup(OutputReply.Status.ERROR, 0, msg);
            QmErrorTracker.notifyError(e, "Exception in initial agent state ", this.getLContext());
        }

        return output;
    }
    
    public static class QAPInitialAgentStateInput implements Serializable {
        
    }


    /**
     * Asks PlatformFactory for a console for this user, properties and connection on the AGENT
     * page; each call makes a new request to the factory.
     */
    public PBXConsole getPbxConsole() throws TechException {

        return PlatformFactory.getPbxConsole(this.getUser(), this.getProps(), this.getConnection(), PlatformFactory.Page.AGENT);
    }
}
