/*
 * Gives the JSON editor layer a new ptPcodes paged transactor on each getTransactor call.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.pt;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptPcodes;
import it.garlevan.tpf.transaction.db.PagedTransactor;

public class jsonPtPcodes extends AnyQmEditor {

	@Override
	public PagedTransactor getTransactor() {
		return new ptPcodes();
	}

}
