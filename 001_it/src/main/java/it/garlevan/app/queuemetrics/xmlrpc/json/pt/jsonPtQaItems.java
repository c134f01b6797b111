/*
 * Gives the JSON editor layer a new ptQAItems paged transactor on each getTransactor call.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.pt;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptQAItems;
import it.garlevan.tpf.transaction.db.PagedTransactor;

public class jsonPtQaItems extends AnyQmEditor {

	@Override
	public PagedTransactor getTransactor() {
		return new ptQAItems();
	}

}
