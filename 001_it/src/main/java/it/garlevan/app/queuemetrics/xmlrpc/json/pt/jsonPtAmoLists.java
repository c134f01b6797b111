/*
 * Wraps a new ptAmoLists for JSON editing and ties the records it handles to a parent queue
 * through setupParent.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.pt;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptAmoLists;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.transaction.db.PagedTransactor;

public class jsonPtAmoLists extends AnyQmEditor {

	@Override
	public PagedTransactor getTransactor() {
		return new ptAmoLists();
	}
	
	/**
	 * Stores the parent id and a display label in myOc under two TABAMO_LISTS keys; for id "7" the
	 * label becomes "Queue #7".
	 */
	@Override
    public void setupParent(String id) throws TechException, UserException, OptiLockException {
		myOc.putS( "TABAMO_LISTS__depOnQueueId", id );
		myOc.putS( "TABAMO_LISTS__depOnQueueName", "Queue #"+id );
	};

}
