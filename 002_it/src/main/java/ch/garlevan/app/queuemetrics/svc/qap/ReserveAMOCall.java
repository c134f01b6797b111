/*
 * Handles an agent's JSON request for an assisted manual outbound call in one of two ways. If the
 * input names an existing call id, that call is looked up. Otherwise a number is reserved from the
 * given queues, and it is dialed if the reservation succeeds. processRequest picks the branch and
 * hands the work to AssistedManualOutboundManager, then stamps the returned Response with a status
 * and the elapsed time. The servlet request stored by setRequest is kept in a field so
 * doReservation can pass it to the manager later.
 */
package ch.garlevan.app.queuemetrics.svc.qap;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.qap.amo.AmoAttempt;
import ch.garlevan.app.queuemetrics.qap.amo.AssistedManualOutboundManager;
import ch.garlevan.app.queuemetrics.qap.amo.NumberState;
import ch.garlevan.app.queuemetrics.qap.amo.ReservationAttempt;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.MiniTimer;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Retrieves the next call to be processed for Assisted Manual Outbound.
 */
public class ReserveAMOCall extends JsonSvcV2_InSessionSvc<ReserveAMOCall.Input> {
    private static final Logger logger = LoggerFactory.getLogger(ReserveAMOCall.class);

    /**
     * Null until setRequest or setRequestWithoutInput runs; only doReservation reads it, handing
     * it to buildWithSyslog.
     */
    HttpServletRequest httpRequest = null;

    @Override
    public String[] withSecurityKeys() {
        // Returns the single key AGENT as this service's security keys.
        return new String[]{"AGENT"};
    }

    public void setRequest(HttpServletRequest request) throws TpfException {
        // The request is stored first, then the JSON found in the request parameter named
        // "parameters" is parsed into an Input.
        this.httpRequest = request;
        doLoadFromJsonParm(request, "parameters", Input.class);
    }

    protected void setRequestWithoutInput(HttpServletRequest request) throws TpfException {
        this.httpRequest = request;
        // Parses no input, so on this path the Input must be supplied through setParameters before
        // processRequest calls getInput.
        setHttpSession(request.getSession(), false);        
    }
    
    protected void setParameters(Input parms_) {
        setInput(parms_);
    }
    
    public Object processRequest() throws TechException {
        Input in = getInput();
        Response resp = new Response();
        MiniTimer tim = new MiniTimer();
        
        try {
            // An empty existingAmoId, which is the Input default "", selects a new reservation
            // from the queue list; any other value selects a lookup of that id.
            if(Str.s(in.existingAmoId).isEmpty())  {
                logger.info("Reserving AMO call for queues {}", in.currentAmoQueues);
                resp = doReservation(in.currentAmoQueues);
            } else {
                logger.info("Looking up existing AMO call with id {}", in.existingAmoId);
                resp = doLookup(in.existingAmoId);
            }
            // The timer started before the branch, so the reported time covers the reservation or
            // lookup, including any dial.
            resp.setup(OutputReply.Status.OK, (int)tim.durationMs());
        } catch (Exception ex) {
            // Every exception is caught, including runtime ones. For example, if reserve throws,
            // resp is still the fresh Response from above, so the client gets status ERROR,
            // callMatched TERMINATED and the message "Error reserving call: " followed by the
            // exception text.
            String msg = Str.str("Error reserving call: ",ex.toString());
            QmErrorTracker.notifyError(ex, "Error reserving call", getLContext());
            resp.setup(OutputReply.Status.ERROR, (int)tim.durationMs(), msg);
        }
        
        return resp;
    }

    private Response doReservation(List<String> queues) throws TechException {
        Response resp = new Response();
                
        // With a null or empty queue list no manager is built at all; the reply is explicitly
        // marked TERMINATED, which is also the field's default.
        if(queues != null && ! queues.isEmpty()) {
            AssistedManualOutboundManager amoMan = AssistedManualOutboundManager.buildWithSyslog(getUser(), httpRequest, null);
            // Queue names are turned into numeric queue ids, with the value getLt returns for
            // "DATI_code" as the second argument.
            List<Integer> ids = AssistedManualOutboundManager.queuesAsAsteriskToQueueIds(queues, getLContext().getLt("DATI_code"));
            resp = amoMan.reserve(getConnection(), getUser(), ids);
            // Dialing happens only when reserve reports NUMBER_RESERVED, using the numberId from
            // that same reply; CANNOT_RESERVE and TERMINATED replies are returned without dialing.
            if(resp.callMatched == ReservationAttempt.NUMBER_RESERVED) {
                amoMan.dial(getConnection(), getUser(), resp.numberId);
            }
        } else {
            logger.warn("Reservation failed because no AMO queues specified");
            resp.callMatched = ReservationAttempt.TERMINATED;
        }
        
        return resp;
    }
    
    private Response doLookup(String existingAmoId) throws TechException {
        // The manager here is built from the user alone, without the servlet request, and nothing
        // is dialed; whatever lookupAMOCallById returns becomes the reply.
        AssistedManualOutboundManager amoMan = AssistedManualOutboundManager.buildWithSyslog(getUser());
        return amoMan.lookupAMOCallById(getConnection(), existingAmoId);
    }
    
    private Response fakeResponse(List<String> queues, String idFound, Response resp) {
        logger.error("Faking results");
        int now = (int)( (new Date()).getTime()/1000);
                    
        switch(U.randomInt(0,10)) {
        case 0:
            resp.callMatched = ReservationAttempt.TERMINATED;
            break;
        case 1:
            resp.callMatched = ReservationAttempt.CANNOT_RESERVE;
            break;
        default:
            if(idFound==null)
                idFound = U.randomNumber(1000,1999);
            
            resp.callMatched = ReservationAttempt.NUMBER_RESERVED;
            resp.reserverdUpTo = now + 60*5;
            resp.numberId = idFound;

            resp.number = "+41" + U.randomNumber(2000, 9999) + idFound;

            Map<String,String> att = new HashMap<>();
            att.put("NAME", Str.rand("Ann","Beth","Cal","Dan","Ella","Fred","Guy"));
            att.put("SURNAME", Str.rand("Smith","Jones","Williams","Taylor","Brown","Davies"));
            att.put("REASON", Str.rand("Debt Collection","Happy Birthday","Won the lottery"));
            att.put("CRM_ID", U.randomNumber(1000,9999));
            resp.attributes = att;
            
            int amoRecall = U.randomInt(0,3);
            List<PreviousAMOAttempt> old = new ArrayList<>();
            for(int i=0; i<amoRecall; i++) {
                PreviousAMOAttempt a = new PreviousAMOAttempt();
                a.userName = "Agent/" + U.randomNumber(100,200);
                a.timeHappened = now - 1000*(i+1) + U.randomInt(0, 60*2);
                a.statusCode = Str.rand("","b","dnc","ni");
                old.add(a);
            }
            resp.previousAttempts = old;
            resp.currentRecall = amoRecall;
            
            String queue = Str.rand(queues);
            resp.queueName = "Name of " + queue;
            resp.listName = "Q_" + queue + "-" + U.randomNumber(1, 9);
            break;
        }
        
        return resp;
    }
    
    /**
     * Request parameters as parsed from JSON. With both defaults left in place, processRequest
     * takes the reservation path and doReservation answers TERMINATED.
     */
    public static class Input implements Serializable {
        public String existingAmoId = "";
        public List<String> currentAmoQueues = null;
        
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("Input{");
            sb.append("currentAmoQueues=").append(currentAmoQueues);
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * The reply sent to the client. Its defaults describe "no call": TERMINATED, ids of -1, empty
     * strings and empty collections, so any field the manager does not fill keeps these values.
     */
    public static class Response extends OutputReply implements Serializable {
        /**
         * Only NUMBER_RESERVED leads doReservation to dial.
         */
        public ReservationAttempt callMatched=ReservationAttempt.TERMINATED; 

        public long reserverdUpTo=0;
        public String numberId="";
        
        public String queueName="";
        public int queueId=-1;
        public String listName=""; 
        public int listId=-1;
        
        public String number="";
        public NumberState numState=NumberState.TODO;
        public Map<String,String> attributes = new HashMap<>();
        
        public int currentRecall=0;
        public List<PreviousAMOAttempt> previousAttempts = new ArrayList<>();
        
        public String knownUniqueId="";
        public int userIdLastUpdate = 0;
        public String optilock = "";
        
        /**
         * Sets status, run time and message together and records srvTime as the current server
         * clock in milliseconds.
         */
        public void setup(OutputReply.Status st_, int runTimeMs_, String msg_) {
            status = st_;
            runTimeMs = runTimeMs_;
            message = msg_;
            srvTime = System.currentTimeMillis();
        }
        
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("Response{");
            sb.append("callMatched=").append(callMatched);
            sb.append(", reserverdUpTo=").append(reserverdUpTo);
            sb.append(", numberId='").append(numberId).append('\'');
            sb.append(", queueName='").append(queueName).append('\'');
            sb.append(", queueId=").append(queueId);
            sb.append(", listName='").append(listName).append('\'');
            sb.append(", listId=").append(listId);
            sb.append(", number='").append(number).append('\'');
            sb.append(", numState=").append(numState);
            sb.append(", attributes=").append(attributes);
            sb.append(", currentRecall=").append(currentRecall);
            sb.append(", previousAttempts=").append(previousAttempts);
            sb.append(", knownUniqueId='").append(knownUniqueId).append('\'');
            sb.append(", userIdLastUpdate=").append(userIdLastUpdate);
            sb.append(", optilock='").append(optilock).append('\'');
            sb.append('}');
            return sb.toString();
        }

        /**
         * Gives the same result as new Response(), because callMatched already defaults to
         * TERMINATED; the assignment only makes the intent explicit.
         */
        public static Response terminated() {
            Response r = new Response();
            r.callMatched = ReservationAttempt.TERMINATED;
            return r;
        }

        /**
         * A default reply whose only change is callMatched set to CANNOT_RESERVE; all other fields
         * keep their no-call defaults.
         */
        public static Response cannotReserve() {
            Response r = new Response();
            r.callMatched = ReservationAttempt.CANNOT_RESERVE;
            return r;
        }
    }

    /**
     * Adds the agent name and time to the fields inherited from AmoAttempt, one of which is
     * statusCode.
     */
    public static class PreviousAMOAttempt extends AmoAttempt implements Serializable {
        public String userName="";
        public long timeHappened=0;
        
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("PreviousAMOAttempt{");
            sb.append("userName='").append(userName).append('\'');
            sb.append(", timeHappened=").append(timeHappened);
            sb.append(", statusCode='").append(statusCode).append('\'');
            sb.append(", ");
            // Appends the parent's own string form inside this one, so the inherited fields show
            // after the three printed here.
            sb.append(super.toString());
            sb.append('}');
            return sb.toString();
        }
    }

}
