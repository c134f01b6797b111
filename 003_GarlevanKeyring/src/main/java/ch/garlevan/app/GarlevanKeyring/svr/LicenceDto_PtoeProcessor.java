/*
 * Backs a paged licence table. The request message passed to setMessage supplies optional filters
 * by licence type and by status. buildCriteria applies those filters for both fetchData and
 * getApproxRecordCount, so the count and the pages agree. fetchData orders by idLicence and pages
 * the results, and for a generated or activated licence that has a final key it also attaches the
 * QmInstance logged against the purchased key. commitRecord saves the number of copies of the DTO
 * that the request asks for, and deleteRecord deletes by the DTO's identity.
 */
package ch.garlevan.app.GarlevanKeyring.svr;

import ch.garlevan.app.GarlevanKeyring.shared.dto.LicenceDto;
import ch.garlevan.app.GarlevanKeyring.shared.enums.LicenceStatus;
import ch.garlevan.app.GarlevanKeyring.shared.msg.LicenceDto_PtoeMsg;
import ch.garlevan.app.GarlevanKeyring.svr.container.Licence;
import ch.garlevan.app.GarlevanKeyring.svr.container.QmInstance;
import ch.garlevan.tpf.gwt.shared.containers.DTO;
import ch.garlevan.tpf.gwt.shared.exceptions.TpfGwtException;
import ch.garlevan.tpf.gwt.shared.messages.TpfMsg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class LicenceDto_PtoeProcessor
	extends LKHibernate_PtOEProcessor
{
	int recCount = -1;
	private LicenceDto_PtoeMsg request = null;

	public LicenceDto_PtoeProcessor() { }
	
	@Override
	public void setMessage(TpfMsg msg) {
	    // The base class still handles every message; request is set only for a LicenceDto_PtoeMsg
	    // and otherwise keeps its earlier value.
	    super.setMessage(msg);
	    
        if ( msg instanceof LicenceDto_PtoeMsg )
	        this.request = (LicenceDto_PtoeMsg) msg;
	}

	@Override
	public List<DTO> fetchData(
		String filterName, 
		String sortOrder, 
		int start, 
		int count) 
		throws TpfGwtException 
	{		
		ArrayList<DTO> ret = new ArrayList<DTO>();

		Criteria crit = buildCriteria();
		// Sorting by id keeps pages stable: with start 50 and count 25, the 51st to 75th matching
		// licences are returned.
		crit.addOrder(Order.asc("idLicence"));
		crit.setFirstResult(start);
		crit.setMaxResults(count);
		
        // Obtain!
		List l = crit.list();

        // Scroll the licence DTOs
		Iterator it = l.iterator();
		while ( it.hasNext() )
		{
			Licence lic = (Licence) it.next();
			LicenceDto dto = lic.toDto();
			
			// Get associated QM
			retrieveQmInstanceInfo(lic, dto);
			
			ret.add( dto );
		}

		return ret;
	}

	/**
	 * Builds the search criteria for the Hibernate
	 * @return a valid hibernate criteria
	 */
	private Criteria buildCriteria()
	{
		Criteria crit = this.hibSess.createCriteria(Licence.class);
		
		// Filter the licence type ? 
	    if ( request != null && request.getFilterByLicenceTypeDto() != null
	         && request.getFilterByLicenceTypeDto().getId() != -1 ) 
        {
	        crit.createAlias("type", "type").add( 
	            Restrictions.eq("type.id", 
	                request.getFilterByLicenceTypeDto().getId()));
        }

	    // Filter the licence status
        if ( request != null && request.getFilterByLicenceStatus() != null
                && request.getFilterByLicenceStatus() != LicenceStatus.LT_UNKNOWN )
        {
            crit.add( Restrictions.eq("status", 
                    request.getFilterByLicenceStatus()));
        }
        
        return crit;
	}

	
	private void retrieveQmInstanceInfo(Licence lic, LicenceDto dto)
	{
		// Obtain QM Instance name
        if ( lic.getStatus() == LicenceStatus.GENERATED 
                || lic.getStatus() == LicenceStatus.ACTIVATED )
        {
            // The lookup runs only for licences with a non-empty final key; all others keep
            // assignedTo unset.
            if ( lic.getFinalKey() != null && lic.getFinalKey().isEmpty() ==false )
            {
                // Get the QMInstance
                Criteria critInst = hibSess.createCriteria(QmInstance.class);
                // The join goes through licenceLog and matches instances by the licence's
                // purchased key.
                critInst.createAlias("licenceLog", "licenceLog")
                    .add(Restrictions.eq("licenceLog.purchasedKey", lic.getPurchasedKey()));
                List results = critInst.list();
                // If no instance matches, or more than one does, no assignment is shown.
                if ( results.size() == 1 )
                {
                    QmInstance i = (QmInstance) results.get(0);
                    dto.setAssignedTo(i.toDto());
                }
            }
        }
	}
	
	@Override
	public void commitRecord(DTO input) throws TpfGwtException 
	{
	    if ( input instanceof LicenceDto )
	        commitRecord( (LicenceDto) input );
	}

	@Override
	public void deleteRecord(DTO input) throws TpfGwtException 
	{
	    if ( input instanceof LicenceDto )
	        deleteRecord( (LicenceDto) input );
	}

	@Override
	public int getApproxRecordCount(String filterName, String sortOrder) throws TpfGwtException 
	{
        // The same criteria as fetchData, but without paging.
        Criteria crit = buildCriteria();

        
        // Obtain!
        List l = crit.list();
        // Every matching licence is loaded and counted in memory, so the value is the exact number
        // of rows the filters select.
        return l.size();
	}
	
	
	private void commitRecord(LicenceDto d) throws TpfGwtException
	{
	    // With no request message or no DTO, the call returns without saving anything or raising
	    // an error.
	    if ( request == null || d == null )
	    {
	        return;
	    }

	    // If the request asks for 3, the loop saves three separate entities built from the same
	    // DTO; 0 or a negative number saves none.
	    int numOfLicencesRequested = request.getNumOfLicencesRequired();
	    for ( int i=0; i<numOfLicencesRequested; i++ )
	    {
	        Licence l = new Licence();
	        l.fromDto(d);
	        hibSess.save(l);
	    }
	}
	

	private void deleteRecord(LicenceDto d)
		throws TpfGwtException
	{
		// A transient entity built from the DTO is deleted by its identifier, without loading it
		// first.
		Licence l = new Licence();
		l.fromDto(d);

		hibSess.delete(l);
	}
}
