/*
 * Checks a remote QM host with the URL and credentials from the request by calling
 * QMetricsLicActivation.checkQueueMetrics. The values from the returned map are copied into the
 * request, which goes back as the single response. An empty URL, or a null result from the check,
 * raises an error with status ERROR. A logged-in session and a database connection are required.
 */
package ch.garlevan.app.GarlevanKeyring.svr;

import ch.garlevan.app.GarlevanKeyring.shared.msg.QmCheckQmUrl_Msg;
import ch.garlevan.app.GarlevanKeyring.svr.lichandlers.QMetricsLicActivation;
import ch.garlevan.tpf.gwt.shared.exceptions.GenericError;
import ch.garlevan.tpf.gwt.shared.exceptions.TpfGwtException;
import ch.garlevan.tpf.gwt.shared.messages.SvcStatus;
import ch.garlevan.tpf.gwt.shared.messages.TpfMsg;
import ch.garlevan.tpf.gwt.srv.containers.ProcessorNeeds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QmCheckQmUrl_Processor
    extends LKHibernateProcessor
{
    private QmCheckQmUrl_Msg request = null;
    
    public void setMessage(TpfMsg req) {
        // The cast throws ClassCastException for any other message type.
        this.request = (QmCheckQmUrl_Msg) req;
    }

    public List<TpfMsg> getResponseMessages() {
        ArrayList<TpfMsg> l = new ArrayList<TpfMsg>();
        l.add(request);
        return l;
    }

    public ProcessorNeeds getNeeds() 
    {
        ProcessorNeeds ret = ProcessorNeeds.buildDefault();
        ret.requiresUserSession = true;
        ret.userMustBeloggedIn = true;
        ret.requiresDbConnection = true;
        return ret; 
    }

    public void process() throws TpfGwtException {
        
        // Calling process before setMessage ends in GenericError.
        if ( request == null )
            throw new GenericError();
        
        // Is the Host URL useful ?
        if ( request.getHostUrl().isEmpty() )
        {
        	throw TpfGwtException.raise(SvcStatus.ERROR,"Invalid QM URL defined","Invalid QM URL defined");
        }
        
        // Send command
        HashMap ret = QMetricsLicActivation.checkQueueMetrics(
        		request.getHostUrl(), 
        		request.getUsername(), 
        		request.getPassword());
        
        // A null map counts as a failed remote check and is reported to the client as an error.
        if ( ret == null )
        	throw TpfGwtException.raise(SvcStatus.ERROR,"Remote check failed","Remote check failed");
        
        // Fill in the response
        if ( ret.containsKey("KEY_status") )
        	request.setResultStatus((String) ret.get("KEY_status"));
        	
        if ( ret.containsKey("KEY_plexId") )
        	request.setServerId((String) ret.get("KEY_plexId"));
        
        if ( ret.containsKey("KEY_message") )
        	request.setResultMessage((String) ret.get("KEY_message"));
        
        // The three current fields are copied only if the reply carries them, so a partial reply
        // still fills the fields it has.
        if ( ret.containsKey("KEY_current_appl") )
        	request.setCurrentApp((String) ret.get("KEY_current_appl"));
        
        if ( ret.containsKey("KEY_current_user") )
        	request.setCurrentUser((String) ret.get("KEY_current_user"));
        
        if ( ret.containsKey("KEY_current_exp") )
        	request.setCurrentExpDate((String) ret.get("KEY_current_exp"));
        
   }

   interface QueueMetricsRPC  {
       public HashMap setActivationKey(String hostUrl, String username, String password);
   }

}
