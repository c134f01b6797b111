/*
 * Gives the JSON editor layer a new ptOutcomes paged transactor on each getTransactor call.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.pt;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptOutcomes;
import it.garlevan.tpf.transaction.db.PagedTransactor;

public class jsonPtOutcomes extends AnyQmEditor {

	@Override
	public PagedTransactor getTransactor() {
		return new ptOutcomes();
	}

}
