/*
 * Gives the JSON editor layer a new ptQueues paged transactor on each getTransactor call.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.pt;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptQueues;
import it.garlevan.tpf.transaction.db.PagedTransactor;

public class jsonPtQueues extends AnyQmEditor {

	@Override
	public PagedTransactor getTransactor() {
		return new ptQueues();
	}

}
