/*
 * Wraps a new ptExportCalls for JSON editing and scopes it to a parent export job through
 * setupParent.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.pt;

import it.garlevan.app.queuemetrics.thirdparty.export.ptExportCalls;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.transaction.db.PagedTransactor;

public class jsonPtExportCalls extends AnyQmEditor {

	/**
	 * Stores the job id in myOc under TABEXPORT_CALLS_job_id; unlike the AMO wrappers, no display
	 * label is written.
	 */
	@Override
    public void setupParent(String id) throws TechException, UserException, OptiLockException {
		myOc.putS( "TABEXPORT_CALLS_job_id", id );
	};

	@Override
	public PagedTransactor getTransactor() {
		return new ptExportCalls();
	}

}
