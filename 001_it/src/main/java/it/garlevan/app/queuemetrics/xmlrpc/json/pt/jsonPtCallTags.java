/*
 * Gives the JSON editor layer a new ptCallTags paged transactor on each getTransactor call.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.pt;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptCallTags;
import it.garlevan.tpf.transaction.db.PagedTransactor;

public class jsonPtCallTags extends AnyQmEditor {

	@Override
	public PagedTransactor getTransactor() {
		return new ptCallTags();
	}

}
