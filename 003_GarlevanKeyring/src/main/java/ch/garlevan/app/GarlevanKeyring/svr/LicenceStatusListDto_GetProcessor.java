/*
 * Returns the licence statuses listed by LicenceEnumerator, written into the request message,
 * which is also the single response. The request's includeAllChoice flag is passed through
 * unchanged. A logged-in session and a database connection are required, although this code sends
 * no query itself.
 */
package ch.garlevan.app.GarlevanKeyring.svr;

import ch.garlevan.app.GarlevanKeyring.shared.msg.LicenceStatusListDto_GetMsg;
import ch.garlevan.app.GarlevanKeyring.svr.lichandlers.LicenceEnumerator;
import ch.garlevan.tpf.gwt.shared.exceptions.GenericError;
import ch.garlevan.tpf.gwt.shared.exceptions.TpfGwtException;
import ch.garlevan.tpf.gwt.shared.messages.TpfMsg;
import ch.garlevan.tpf.gwt.srv.containers.ProcessorNeeds;

import java.util.ArrayList;
import java.util.List;

public class LicenceStatusListDto_GetProcessor
    extends LKHibernateProcessor
    
{
    private LicenceStatusListDto_GetMsg request = null;
    
    public void setMessage(TpfMsg req) {
        // The cast throws ClassCastException for any other message type.
        this.request = (LicenceStatusListDto_GetMsg) req;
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
        
        // The list comes from LicenceEnumerator without this session, so the statuses do not
        // depend on the database.
        List statuses = 
            LicenceEnumerator.enumLicenceStatuses(request.isIncludeAllChoice());
         
        request.setList(statuses);
   }

}
