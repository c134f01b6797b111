/*
 * Returns the talk and idle detail records for one agent inside a time window. processRequest
 * reads the CODA_ltOK table from the LContext and has OD07_TalkAndIdleTimes.computeList build
 * records for the input's start and end. It then keeps the records for the requested agent whose
 * connect value lies in that window and returns them with OK status.
 */
package ch.garlevan.app.queuemetrics.svc.reports;

import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.Details.OD07_TalkAndIdleTimes;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.Details.TalkIdleDetails;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetTalkIdleDetails extends JsonSvcV2_InSessionSvc<GetTalkIdleDetails.GetTalkIdleDetailsInput> {

    private static final Logger logger = LoggerFactory.getLogger(GetTalkIdleDetails.class);

    HttpServletRequest httpRequest = null;

    @Override
    public String[] withSecurityKeys() {
        return new String[]{};
    }

    public void setRequest(HttpServletRequest req) throws TpfException {
        httpRequest = req;
        doLoadFromJsonParm(req, "parameters", GetTalkIdleDetailsInput.class);
    }

    public Object processRequest() throws TechException {
        GetTalkIdleDetailsInput input = (GetTalkIdleDetailsInput) getInput();

        GetSessionDetailsResponse response = new GetSessionDetailsResponse();
        response.setup( OutputReply.Status.ERROR, 0 );

        LTable ltOk = getLContext().getLt("CODA_ltOK");
        // The window is half-open: with start 1000 and end 2000, connect 1000 is kept and connect
        // 2000 dropped. If start equals end, for example both 0, nothing passes and the list is
        // empty.
        ArrayList<TalkIdleDetails> list = (ArrayList<TalkIdleDetails>) OD07_TalkAndIdleTimes.computeList(ltOk, input.start, input.end)
                .stream()
                .filter(session -> session.agent.equals(input.agent) && (session.connect >= input.start && session.connect < input.end))
                .collect(Collectors.toList());

        response.talkIdleDetails = list;
        response.setup(OutputReply.Status.OK, 0);
        return response;
    }

    public static class GetTalkIdleDetailsInput implements Serializable {
        public String agent;
        public int start;
        public int end;
    }

    /**
     * This file's own nested class, distinct from GetSessionDetails.GetSessionDetailsResponse; it
     * carries talkIdleDetails instead of sessionSegments.
     */
    public static class GetSessionDetailsResponse extends OutputReply implements Serializable {
        public ArrayList<TalkIdleDetails> talkIdleDetails = new ArrayList<>();

        public void setup( Status st, int millis, String msg ) {
            status = st;
            runTimeMs = millis;
            message = msg;
            srvTime = System.currentTimeMillis();
        }
    }
}
