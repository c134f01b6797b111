/*
 * Gives the JSON editor layer a new ptLocations paged transactor on each getTransactor call.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.pt;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptLocations;
import it.garlevan.tpf.transaction.db.PagedTransactor;

public class jsonPtLocations extends AnyQmEditor {

	@Override
	public PagedTransactor getTransactor() {
		return new ptLocations();
	}

}
