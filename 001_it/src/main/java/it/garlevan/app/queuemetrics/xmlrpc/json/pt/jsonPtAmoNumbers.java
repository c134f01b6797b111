/*
 * Wraps a new ptAmoNumbers for JSON editing and links the records it handles to a parent list id
 * through setupParent.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.pt;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptAmoNumbers;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.transaction.db.PagedTransactor;

public class jsonPtAmoNumbers extends AnyQmEditor {

	@Override
	public PagedTransactor getTransactor() {
		return new ptAmoNumbers();
	}

	/**
	 * Writes the id and a label into myOc under two TABAMO_NUMBERS keys; for id "7" the label
	 * becomes "List #7".
	 */
	@Override
    public void setupParent(String id) throws TechException, UserException, OptiLockException {
		myOc.putS( "TABAMO_NUMBERS__depOnListId", id );
		myOc.putS( "TABAMO_NUMBERS__depOnList_ltInfo", "List #"+id );
	};

}
