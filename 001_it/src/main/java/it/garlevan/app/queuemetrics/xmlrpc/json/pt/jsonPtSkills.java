/*
 * Gives the JSON editor layer a new ptSkills paged transactor on each getTransactor call.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.pt;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptSkills;
import it.garlevan.tpf.transaction.db.PagedTransactor;

public class jsonPtSkills extends AnyQmEditor {

	@Override
	public PagedTransactor getTransactor() {
		return new ptSkills();
	}

}
