/*
 * Wraps a new ptCases for JSON editing, with translators set up for client_id and status.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.pt;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptCases;
import it.garlevan.tpf.transaction.db.PagedTransactor;

public class jsonPtCases extends AnyQmEditor {

	/**
	 * Client ids go through a client translator and status through a record-status decoder, both
	 * built by inherited helpers.
	 */
	public jsonPtCases() {
		addTranslator("client_id", buildClientTranslator());
		addTranslator("status", buildRecordStatusDecoder());
	}

	@Override
	public PagedTransactor getTransactor() {
		return new ptCases();
	}

}
