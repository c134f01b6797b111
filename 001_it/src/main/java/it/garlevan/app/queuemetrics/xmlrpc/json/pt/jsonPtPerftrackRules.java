/*
 * Wraps a new ptQAPerfTrackRuleGroups under the perftrackRule name, with queue_id translated.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.pt;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptQAPerfTrackRuleGroups;
import it.garlevan.tpf.transaction.db.PagedTransactor;

public class jsonPtPerftrackRules extends AnyQmEditor {

	/**
	 * queue_id is the only field translated here, using the same queue builder as
	 * jsonPtExportReports.
	 */
	public jsonPtPerftrackRules() {
		addTranslator("queue_id",buildQueueTranslator());
	}

	@Override
	public PagedTransactor getTransactor() {
		return new ptQAPerfTrackRuleGroups();
	}

}
