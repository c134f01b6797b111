/*
 * Returns every customer, unpaged and in the order the database gives them, as CustomerDto
 * objects. The results are written into the request message, and that same message is the single
 * response. The processor declares that it needs a user session, a logged-in user and a database
 * connection.
 */
package ch.garlevan.app.GarlevanKeyring.svr;

import ch.garlevan.app.GarlevanKeyring.shared.dto.CustomerDto;
import ch.garlevan.app.GarlevanKeyring.shared.msg.CustomerListDto_GetMsg;
import ch.garlevan.app.GarlevanKeyring.svr.container.Customer;
import ch.garlevan.tpf.gwt.shared.exceptions.GenericError;
import ch.garlevan.tpf.gwt.shared.exceptions.TpfGwtException;
import ch.garlevan.tpf.gwt.shared.messages.TpfMsg;
import ch.garlevan.tpf.gwt.srv.containers.ProcessorNeeds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.hibernate.Query;

public class CustomerListDto_GetProcessor
	extends LKHibernateProcessor
{
	private CustomerListDto_GetMsg request = null;
	
	public void setMessage(TpfMsg req) {
		// The cast throws ClassCastException if the framework passes any other message type.
		this.request = (CustomerListDto_GetMsg) req;
	}

	public List<TpfMsg> getResponseMessages() {
		ArrayList<TpfMsg> l = new ArrayList<TpfMsg>();
		// The request is sent back as the response, so process must fill the results into it.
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

	public void process() throws TpfGwtException 
	{
		// Calling process before setMessage ends in GenericError.
		if ( request == null )
			throw new GenericError();
		
		// Make the query Sir!
		Query q = this.hibSess.createQuery("from Customer");
		
		List customers = q.list();
		
		ArrayList<CustomerDto> ret = new ArrayList<CustomerDto>();
		
		Iterator scrolls = customers.iterator();
		while ( scrolls.hasNext() )
		{
			Customer c = (Customer) scrolls.next();
			CustomerDto dto = c.toDto();
			ret.add(dto);
		}
		
		// The list replaces whatever the request held before; it is empty if no customers exist.
		request.setList( ret );
	}

}
