/*
 * Gives the JSON editor layer a new ptCustomBlocks paged transactor on each getTransactor call.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.pt;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptCustomBlocks;
import it.garlevan.tpf.transaction.db.PagedTransactor;

public class jsonPtCustomBlocks extends AnyQmEditor {

	@Override
	public PagedTransactor getTransactor() {
		return new ptCustomBlocks();
	}

}
