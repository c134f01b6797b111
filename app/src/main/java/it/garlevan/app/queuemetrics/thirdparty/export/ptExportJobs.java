/*
 * Paged list and editor for export_jobs. doRun sets up the transactor, lets PTProcessVerb handle
 * the request, then fills the handler table for the editor. Loading a job copies its id, handler,
 * parameters, name and folder into the EXPORT_JOB_* keys, with the round and end markers at 0. A
 * blank record clears those keys, so they only ever describe a loaded job. Validation checks the
 * name, handler and folder, then normalises them and the status before the record is stored.
 */
package it.garlevan.app.queuemetrics.thirdparty.export;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.KA;
import it.garlevan.app.queuemetrics.configurazione.cfg2.CacheAwarePagedTransactor;
import it.garlevan.app.queuemetrics.thirdparty.export.jobs.ExportJobList;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Edits the third-party export jobs (export_jobs): name, handler (ExportJobList), parameters
 * (the search of the calls, see ExportJob), output folder and status ('S': ended).
 * <p>
 * The form of a job is also where it is run: loading it sets the EXPORT_JOB_* keys that
 * runAjaxExportJob reads (id, handlerID, parameters, name, folder), at round 0.
 */
public class ptExportJobs extends CacheAwarePagedTransactor implements TpfProcessorInterface {

	/**
	 * Each entry holds a sort key, then its ascending and descending ORDER BY clauses.
	 */
	public static final String[][] SORTINGS = {
		{ "idj", "ORDER BY job_id ASC", "ORDER BY job_id DESC" },
		{ "nam", "ORDER BY job_name ASC", "ORDER BY job_name DESC" }
	};

	public ptExportJobs() {
		PTSetup(KA.TABELLA_EXPORT_JOBS, "TABEXPORT_JOBS", "job_id", "export_jobs", 30, SORTINGS);
	}

	@Override
	public void doRun(HttpServletRequest req, ServletContext cfg, Connection conn)
			throws UserException, OptiLockException, TechException {
		HttpSession ses = req.getSession();
		LContext oC = (LContext) ses.getAttribute("TPF_CONTESTO");
		LDecoder dec = (LDecoder) ses.getAttribute("TPF_DECODER");
		PTSetEnvironment(oC, conn, (LUser) ses.getAttribute("TPF_USER"), dec, FA.props(cfg));
		PTProcessVerb();
		// This runs after PTProcessVerb on every request, whatever the verb, so the handler
		// selector (id in column 0, name in column 1) is always present.
		oC.putLt("DATI_export_handlers", ExportJobList.populateHandlerSelector());
	}

	@Override
	public EditorLoggingInfo getLoggingConfiguration() {
		return EditorLoggingInfo.build(4161, 4162, "TABEXPORT_JOBS_job_name");
	}

	@Override
	public List<String> requiredSecurityKeys() {
		return Str.iListOf("BATCH_ADM");
	}

	public void PTSelectListSql(String bSearching, String query) throws TechException {
		// The subquery counts each job's rows in export_calls, so a job that has exported nothing
		// shows 0 in exported_calls.
		String fields = " J.job_id, J.job_name, J.job_handler, J.parameters, J.folder, J.job_status, "
				+ "(SELECT COUNT(*) FROM export_calls C WHERE C.job_id = J.job_id) AS exported_calls ";
		// The search covers the name and folder only when bSearching is "WithQuery" and the query
		// is non-empty. Either way the list is sorted by name.
		if (bSearching.equalsIgnoreCase("WithQuery") && query.length() > 0) {
			PTSetPagedQuery("Restriction: " + query, fields, " FROM export_jobs J WHERE "
					+ SQL.smartLikeFields(new String[] { "J.job_name", "J.folder" }, query), "ORDER BY J.job_name ASC");
		} else {
			PTSetPagedQuery("", fields, " FROM export_jobs J ", "ORDER BY J.job_name ASC");
		}
	}

	@Override
	public void PTSetEmptyRecord() throws TechException {
		// New jobs default to the XML_MANIFEST handler. Removing the EXPORT_JOB_ keys keeps a
		// blank form from carrying the run settings of a job loaded earlier.
		pt_oC.putI("TABEXPORT_JOBS_job_handler", ExportJobList.XML_MANIFEST);
		pt_oC.eliminaPrefisso("EXPORT_JOB_");
	}

	@Override
	public void PTImproveLoadedRecord(int id_record) throws TechException, UserException {
		// Clearing first drops keys left by a previously loaded job. roundNo and END set to 0 make
		// a run start from its first round.
		pt_oC.eliminaPrefisso("EXPORT_JOB_");
		pt_oC.putI("EXPORT_JOB_id", id_record);
		pt_oC.putI("EXPORT_JOB_handlerID", pt_oC.getI("TABEXPORT_JOBS_job_handler"));
		pt_oC.putS("EXPORT_JOB_parameters", pt_oC.getS("TABEXPORT_JOBS_parameters"));
		pt_oC.putS("EXPORT_JOB_name", pt_oC.getS("TABEXPORT_JOBS_job_name"));
		pt_oC.putS("EXPORT_JOB_folder", pt_oC.getS("TABEXPORT_JOBS_folder"));
		pt_oC.putI("EXPORT_JOB_roundNo", 0);
		pt_oC.putI("EXPORT_JOB_END", 0);
	}

	@Override
	public void PTCloneThisRecord(int id_record) throws TechException, UserException {
		// Validation rejects a name that is already present, so the clone's job_name is passed
		// through fixNewRecordName.
		fixNewRecordName("job_name");
	}

	@Override
	public void PTValidateRecord() throws TechException, UserException {
		String name = pt_oC.getS("TABEXPORT_JOBS_job_name").trim();
		if (name.isEmpty()) {
			throw new UserException("Invalid name.");
		}
		// The duplicate check uses the trimmed name, so "Daily" and " Daily " count as the same
		// name.
		if (isFieldValueAlreadyPresent(pt_oC.getI("TABEXPORT_JOBS_job_id"), "job_name", name)) {
			throw new UserException("The job name you entered is already present.");
		}
		try {
			// A job is built here only to prove the handler id is known. For an unknown id, such
			// as 3, the TechException "Unknown export job handler: 3" is turned into a
			// UserException for the form.
			ExportJobList.buildExportJob(pt_oC.getI("TABEXPORT_JOBS_job_handler"));
		} catch (TechException e) {
			throw new UserException(e.getMessage());
		}
		if (pt_oC.getS("TABEXPORT_JOBS_folder").trim().isEmpty()) {
			throw new UserException("Invalid output folder.");
		}
		pt_oC.putS("TABEXPORT_JOBS_job_name", name);
		pt_oC.putS("TABEXPORT_JOBS_folder", pt_oC.getS("TABEXPORT_JOBS_folder").trim());
		// The status is trimmed, so " S " becomes "S". Any other value, such as "s" or "X", is
		// stored as "", meaning the job has not ended.
		pt_oC.putS("TABEXPORT_JOBS_job_status", pt_oC.getS("TABEXPORT_JOBS_job_status").trim().equals("S") ? "S" : "");
	}
}
