/*
 * Serves paged customer lists from the Hibernate session and saves the changes the table sends
 * back as DTOs. fetchData and getApproxRecordCount both query the Customer entity and ignore the
 * filter and sort arguments. The public commitRecord and deleteRecord accept any DTO but pass only
 * CustomerDto instances on to private overloads. Those overloads convert the DTO with fromDto,
 * write through the inherited hibSess, and then log the operation with KeyringSyslog using codes
 * 20000 (insert), 20001 (update) and 20002 (delete).
 */
package ch.garlevan.app.GarlevanKeyring.svr;

import ch.garlevan.app.GarlevanKeyring.shared.dto.CustomerDto;
import ch.garlevan.app.GarlevanKeyring.svr.container.Customer;
import ch.garlevan.app.GarlevanKeyring.svr.utils.KeyringSyslog;
import ch.garlevan.tpf.gwt.shared.containers.DTO;
import ch.garlevan.tpf.gwt.shared.exceptions.TpfGwtException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.hibernate.Query;

public class CustomerDto_PtoeProcessor
	extends LKHibernate_PtOEProcessor
{
	int recCount = -1;

	public CustomerDto_PtoeProcessor() { }
	
	@Override
	public List<DTO> fetchData(
		String filterName, 
		String sortOrder, 
		int start, 
		int count) 
		throws TpfGwtException 
	{		
		ArrayList<DTO> ret = new ArrayList<DTO>();

		// Open the query
		String sql = "from Customer c order by c.id";
		// Ordering by id keeps the pages stable between calls: with start 20 and count 10, the
		// query returns the 21st to 30th customers in id order.
		Query q = hibSess.createQuery(sql);
		
		// Apply paging
		q.setFirstResult(start);
		q.setMaxResults(count);
		
		// Obtain!
		List l = q.list();

		// Scroll the customer DTOs
		Iterator it = l.iterator();
		while ( it.hasNext() )
		{
			Customer cu = (Customer) it.next();
			CustomerDto dto = cu.toDto();
			ret.add( dto );
		}
		
		return ret;
	}

	@Override
	public void commitRecord(DTO input) throws TpfGwtException 
	{
		// A DTO of any other type is ignored without an error.
		if ( input instanceof CustomerDto )
			commitRecord( (CustomerDto) input );
	}


	@Override
	public void deleteRecord(DTO input) throws TpfGwtException 
	{
		if ( input instanceof CustomerDto )
			deleteRecord( (CustomerDto) input );
	}

	@Override
	public int getApproxRecordCount(String filterName, String sortOrder) throws TpfGwtException 
	{
		String sql = "select count(*) from Customer";
		
		Query q = hibSess.createQuery(sql);
		
		// Obtain!
		Number count = (Number) q.uniqueResult();
		// The count covers every customer, whatever filter the caller passed.
		return count.intValue();	
	}


	private void commitRecord(CustomerDto d) throws TpfGwtException
	{
		// A missing or empty company rejects the record before anything is written.
		if ( d.getCompany() == null || d.getCompany().isEmpty() )
		{
			throw TpfGwtException.raiseAlert("The Company field is mandatory");
		}

		// An id of 0 marks a customer that has not been stored yet.
		if ( d.getIdCustomer() == 0 )
		{
			// It's a new customer record - insert it
			Customer cu = new Customer();
			cu.fromDto(d);
			
			
			// Hibernate's save assigns the identifier, so the log call below can record the new
			// id.
			hibSess.save(cu);
			
			KeyringSyslog.SysLogOperation(
					this.resourceConsole.getLUser(), 
					hibSess, 
					20000, 
					cu.getName(), 
					cu.getSurname(), 
					cu.getIdCustomer()+"", 
					"");			
		}
		else
		{
			// Is an Update of an existing record
			Customer cu = (Customer) this.hibSess.get(Customer.class, d.getIdCustomer());
			// If no customer has that id, nothing is updated or logged.
			if ( cu != null )
			{
				cu.fromDto(d);
				hibSess.update(cu);

				KeyringSyslog.SysLogOperation(
						this.resourceConsole.getLUser(), 
						hibSess, 
						20001, 
						cu.getName(), 
						cu.getSurname(), 
						cu.getIdCustomer()+"", 
						"");			


			}
		}		
	}
	

	private void deleteRecord(CustomerDto d)
		throws TpfGwtException
	{
		// The entity is built from the DTO instead of being loaded, and Hibernate's delete works
		// from its identifier; the log entry uses the values the DTO carried.
		Customer cu = new Customer();
		cu.fromDto(d);

		hibSess.delete(cu);
		
		KeyringSyslog.SysLogOperation(
				this.resourceConsole.getLUser(), 
				hibSess, 
				20002, 
				cu.getName(), 
				cu.getSurname(), 
				cu.getIdCustomer()+"", 
				"");
		
	}
}
