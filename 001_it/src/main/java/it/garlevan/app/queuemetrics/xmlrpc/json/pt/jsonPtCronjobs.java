/*
 * Gives the JSON editor layer a new ptCronjobs paged transactor on each getTransactor call.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.pt;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptCronjobs;
import it.garlevan.tpf.transaction.db.PagedTransactor;

public class jsonPtCronjobs extends AnyQmEditor {

	@Override
	public PagedTransactor getTransactor() {
		return new ptCronjobs();
	}

}
