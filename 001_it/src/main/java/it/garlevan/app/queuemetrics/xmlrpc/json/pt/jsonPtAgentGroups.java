/*
 * Exposes the agent-group paged transactor to the JSON editor layer by returning a new
 * ptAgentGroups from each getTransactor call.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.pt;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptAgentGroups;
import it.garlevan.tpf.transaction.db.PagedTransactor;

public class jsonPtAgentGroups extends AnyQmEditor {

	@Override
	public PagedTransactor getTransactor() {
		return  new ptAgentGroups();
	}

}
