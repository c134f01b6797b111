/*
 * Gives the JSON editor layer a new ptExportJobs paged transactor on each getTransactor call.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.pt;

import it.garlevan.app.queuemetrics.thirdparty.export.ptExportJobs;
import it.garlevan.tpf.transaction.db.PagedTransactor;

public class jsonPtExportJobs extends AnyQmEditor {

	@Override
	public PagedTransactor getTransactor() {
		return new ptExportJobs();
	}

}
