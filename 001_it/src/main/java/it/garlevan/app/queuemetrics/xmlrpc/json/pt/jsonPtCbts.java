/*
 * Gives the JSON editor layer a new ptCbts paged transactor on each getTransactor call.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.pt;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptCbts;
import it.garlevan.tpf.transaction.db.PagedTransactor;

public class jsonPtCbts extends AnyQmEditor {

	@Override
	public PagedTransactor getTransactor() {
		return new ptCbts();
	}

}
