/*
 * Wraps a new ptClients for JSON editing and attaches field translators when constructed.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.pt;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptClients;
import it.garlevan.tpf.transaction.db.PagedTransactor;

public class jsonPtClients extends AnyQmEditor {
    /**
     * Uses the same three translators as jsonPtAgents, for group_by, location and supervised_by.
     */
    public jsonPtClients() {
		addTranslator("group_by", buildGroupTranslator());
		addTranslator("location", buildLocationTranslator());
		addTranslator("supervised_by", buildUserTranslator());
    }

	@Override
	public PagedTransactor getTransactor() {
		return new ptClients();
	}

}
