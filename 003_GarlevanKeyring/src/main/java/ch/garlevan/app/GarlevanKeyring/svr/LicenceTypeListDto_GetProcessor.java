/*
 * Fills the request with licence availability figures from
 * LicenceEnumerator.countLicencesAvailability, which gets this processor's Hibernate session, and
 * sends the request back as the only response. The processor requires a user session, a logged-in
 * user and a database connection. The includeAllChoice flag from the request is passed through
 * unchanged.
 */
package ch.garlevan.app.GarlevanKeyring.svr;

import ch.garlevan.app.GarlevanKeyring.shared.dto.LicenceAvailabilityDto;
import ch.garlevan.app.GarlevanKeyring.shared.dto.LicenceTypeDto;
import ch.garlevan.app.GarlevanKeyring.shared.msg.LicenceTypeListDto_GetMsg;
import ch.garlevan.app.GarlevanKeyring.svr.lichandlers.LicenceEnumerator;
import ch.garlevan.tpf.gwt.shared.exceptions.GenericError;
import ch.garlevan.tpf.gwt.shared.exceptions.TpfGwtException;
import ch.garlevan.tpf.gwt.shared.messages.TpfMsg;
import ch.garlevan.tpf.gwt.srv.containers.ProcessorNeeds;

import java.util.ArrayList;
import java.util.List;

public class LicenceTypeListDto_GetProcessor
    extends LKHibernateProcessor
{
    private LicenceTypeListDto_GetMsg request = null;
    
    public void setMessage(TpfMsg req) {
        // The cast throws ClassCastException for any other message type.
        this.request = (LicenceTypeListDto_GetMsg) req;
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
        
        // The second argument is always false here, and the third comes from the request; the
        // counting itself happens in LicenceEnumerator, using this processor's session.
        ArrayList<LicenceAvailabilityDto> ret = 
        	LicenceEnumerator.countLicencesAvailability(this.hibSess, false, request.isIncludeAllChoice());
    	
    	// The whole list replaces the request's list, and the client receives it in the response.
    	request.setList( ret );
        
   }

    private LicenceAvailabilityDto newLADto(LicenceTypeDto lt)
    {
        LicenceAvailabilityDto la = new LicenceAvailabilityDto();
        la.setLicenceType(lt);
        return la;
    }

}
