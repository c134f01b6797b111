/*
 * Wraps a new ptReportsExport, the class behind the exportReport name, for JSON editing.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.pt;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptReportsExport;
import it.garlevan.tpf.transaction.db.PagedTransactor;

public class jsonPtExportReports extends AnyQmEditor {

	/**
	 * queue_id gets a queue translator and report_id a report translator, both from inherited
	 * builders.
	 */
	public jsonPtExportReports() {
		
		addTranslator("queue_id", buildQueueTranslator());
		addTranslator("report_id", buildReportTranslator());
		
	}

	@Override
	public PagedTransactor getTransactor() {
		return new ptReportsExport();
	}

}
