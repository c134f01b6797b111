/*
 * Gives the JSON editor layer a new ptIvr paged transactor on each getTransactor call.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.pt;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptIvr;
import it.garlevan.tpf.transaction.db.PagedTransactor;

public class jsonPtIvrs extends AnyQmEditor {

	@Override
	public PagedTransactor getTransactor() {
		return new ptIvr();
	}

}
