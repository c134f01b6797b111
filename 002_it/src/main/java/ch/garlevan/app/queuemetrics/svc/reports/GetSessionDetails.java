/*
 * Returns the session segments of one agent to the JSON client. processRequest takes the three
 * tables stored in the LContext under CODA_ltAgenti, CODA_ltOK and CODA_ltKO and passes them to
 * AG22_AgentSessionOverview.computeList. It keeps the segments whose agent equals the requested
 * one and returns them with OK status. The tables are read as the context holds them; this service
 * does not fill them.
 */
package ch.garlevan.app.queuemetrics.svc.reports;

import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.agents.AG22_AgentSessionOverview;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.agents.SessionSegment;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetSessionDetails extends JsonSvcV2_InSessionSvc<GetSessionDetails.GetSessionDetailsInput> {

    private static final Logger logger = LoggerFactory.getLogger(GetSessionDetails.class);

    HttpServletRequest httpRequest = null;

    @Override
    public String[] withSecurityKeys() {
       return new String[]{};
    }

    /**
     * processRequest casts getInput() to GetSessionDetailsInput, so this loading step must run
     * before it.
     */
    public void setRequest(HttpServletRequest req) throws TpfException {
        httpRequest = req;
        doLoadFromJsonParm(req, "parameters", GetSessionDetailsInput.class);
    }

    public Object processRequest() throws TechException {
        GetSessionDetailsInput input = (GetSessionDetailsInput) getInput();

        GetSessionDetailsResponse response = new GetSessionDetailsResponse();
        response.setup( OutputReply.Status.ERROR, 0 );

        LTable ltAgents = getLContext().getLt("CODA_ltAgenti");
        LTable ltOk = getLContext().getLt("CODA_ltOK");
        LTable ltKo = getLContext().getLt("CODA_ltKO");

        // Segments for every agent are computed and then filtered; a null input agent matches
        // nothing and yields an empty list, since String.equals(null) is false.
        ArrayList<SessionSegment> list = (ArrayList<SessionSegment>) AG22_AgentSessionOverview.computeList(ltAgents, ltOk, ltKo)
                .stream()
                .filter(session -> session.agent.equals(input.agent))
                .collect(Collectors.toList());

        response.sessionSegments = list;
        // No exception is caught here, so a failure in computeList propagates out of
        // processRequest instead of producing an ERROR reply.
        response.setup(OutputReply.Status.OK, 0);
        return response;
    }

    public static class GetSessionDetailsInput implements Serializable {
        public String agent;
    }

    public static class GetSessionDetailsResponse extends OutputReply implements Serializable {
        public ArrayList<SessionSegment> sessionSegments = new ArrayList<>();

        public void setup( Status st, int millis, String msg ) {
            status = st;
            runTimeMs = millis;
            message = msg;
            srvTime = System.currentTimeMillis();
        }
    }
}
