/*
 * Answers Init_Msg by sending the same message back unchanged. The only check is that a message
 * was set. Unlike the other processors here, it needs neither a user session nor a login, but it
 * still asks for a database connection.
 */
package ch.garlevan.app.GarlevanKeyring.svr;

import ch.garlevan.app.GarlevanKeyring.shared.msg.Init_Msg;
import ch.garlevan.tpf.gwt.shared.exceptions.GenericError;
import ch.garlevan.tpf.gwt.shared.exceptions.TpfGwtException;
import ch.garlevan.tpf.gwt.shared.messages.TpfMsg;
import ch.garlevan.tpf.gwt.srv.containers.ProcessorNeeds;

import java.util.ArrayList;
import java.util.List;

public class Init_Processor
	extends LKHibernateProcessor
{
	private Init_Msg request = null;
	
	public void setMessage(TpfMsg req) {
		this.request = (Init_Msg) req;
	}

	public List<TpfMsg> getResponseMessages() {
		ArrayList<TpfMsg> l = new ArrayList<TpfMsg>();
		l.add(request);
		return l;
	}

	public ProcessorNeeds getNeeds() 
	{
		ProcessorNeeds ret = ProcessorNeeds.buildDefault();
		// Both flags are false, so this request can be handled before the user has logged in.
		ret.requiresUserSession = false;
		ret.userMustBeloggedIn = false;
		ret.requiresDbConnection = true;
		return ret; 
	}

	public void process() throws TpfGwtException 
	{
		// No work follows the check, so the response is the request exactly as the client sent it.
		if ( request == null )
			throw new GenericError();		
		
	}

}
