/*
 * Gives the JSON editor layer a new ptKnownNumbers paged transactor on each getTransactor call.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.pt;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptKnownNumbers;
import it.garlevan.tpf.transaction.db.PagedTransactor;

public class jsonPtKnownNumbers extends AnyQmEditor {

	@Override
	public PagedTransactor getTransactor() {
		return new ptKnownNumbers();
	}

}
