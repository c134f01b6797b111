/*
 * Wraps a new ptUsers for JSON editing and translates one field.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.pt;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptUsers;
import it.garlevan.tpf.transaction.db.PagedTransactor;

public class jsonPtUsers extends AnyQmEditor {

	@Override
	public PagedTransactor getTransactor() {
		return new ptUsers();
	}
	
	/**
	 * The classe field is translated with the inherited class translator.
	 */
	public jsonPtUsers() {
		addTranslator("classe", buildClassTranslator());
	}

}
