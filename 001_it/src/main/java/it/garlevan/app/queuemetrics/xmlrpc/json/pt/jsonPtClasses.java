/*
 * Gives the JSON editor layer a new ptClasses paged transactor on each getTransactor call.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.pt;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptClasses;
import it.garlevan.tpf.transaction.db.PagedTransactor;

public class jsonPtClasses extends AnyQmEditor {

	@Override
	public PagedTransactor getTransactor() {
		return new ptClasses();
	}

}
