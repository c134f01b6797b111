/*
 * Gives the JSON editor layer a new ptDnis paged transactor on each getTransactor call.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.pt;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptDnis;
import it.garlevan.tpf.transaction.db.PagedTransactor;

public class jsonPtDnis extends AnyQmEditor {

	@Override
	public PagedTransactor getTransactor() {
		return new ptDnis();
	}

}
