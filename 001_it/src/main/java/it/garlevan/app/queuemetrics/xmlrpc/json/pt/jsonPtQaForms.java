/*
 * Gives the JSON editor layer a new ptQAForms paged transactor on each getTransactor call.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.pt;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptQAForms;
import it.garlevan.tpf.transaction.db.PagedTransactor;

public class jsonPtQaForms extends AnyQmEditor {

	@Override
	public PagedTransactor getTransactor() {
		return new ptQAForms();
	}

}
