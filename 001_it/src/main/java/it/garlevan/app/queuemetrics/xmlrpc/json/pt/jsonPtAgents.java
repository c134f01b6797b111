/*
 * Supplies a new ptAgents as the paged transactor for JSON editing and, at construction, attaches
 * translators for three of its fields.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.pt;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptAgents;
import it.garlevan.tpf.transaction.db.PagedTransactor;

public class jsonPtAgents extends AnyQmEditor {

	@Override
	public PagedTransactor getTransactor() {
		return new ptAgents();
	}
	
	/**
	 * Registers translators for group_by, location and supervised_by from the inherited builders,
	 * so they are in place before this instance handles a request.
	 */
	public jsonPtAgents() {
		addTranslator("group_by", buildGroupTranslator());
		addTranslator("location", buildLocationTranslator());
		addTranslator("supervised_by", buildUserTranslator());
	}

}
