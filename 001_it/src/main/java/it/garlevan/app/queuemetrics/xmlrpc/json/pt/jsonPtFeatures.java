/*
 * Gives the JSON editor layer a new ptFeatures paged transactor on each getTransactor call.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.pt;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptFeatures;
import it.garlevan.tpf.transaction.db.PagedTransactor;

public class jsonPtFeatures extends AnyQmEditor {

	@Override
	public PagedTransactor getTransactor() {
		return new ptFeatures();
	}

}
