/*
 * Paged list and editor for export_calls rows, built on CacheAwarePagedTransactor. doRun hands the
 * session's context, user and decoder plus the application properties to the transactor, then
 * PTProcessVerb dispatches the request. The transactor calls back PTSelectListSql to build the
 * listing query and PTValidateRecord to check a record's fields. Only users holding BATCH_ADM may
 * use it.
 */
package it.garlevan.app.queuemetrics.thirdparty.export;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.KA;
import it.garlevan.app.queuemetrics.configurazione.cfg2.CacheAwarePagedTransactor;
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Edits the calls of the export jobs (export_calls: the job, the call id), which the jobs list
 * as they export them.
 */
public class ptExportCalls extends CacheAwarePagedTransactor implements TpfProcessorInterface {

	/**
	 * Each entry holds a sort key, then its ascending and descending ORDER BY clauses. The clauses
	 * use the alias C, so they only fit queries that alias export_calls as C, as PTSelectListSql
	 * does.
	 */
	public static final String[][] SORTINGS = {
		{ "idc", "ORDER BY C.id ASC", "ORDER BY C.id DESC" },
		{ "cal", "ORDER BY C.call_id ASC", "ORDER BY C.call_id DESC" }
	};

	public ptExportCalls() {
		// The "TABEXPORT_CALLS" prefix matches the context keys read in PTValidateRecord, such as
		// TABEXPORT_CALLS_call_id.
		PTSetup(KA.TABELLA_EXPORT_CALLS, "TABEXPORT_CALLS", "id", "export_calls", 30, SORTINGS);
	}

	@Override
	public void doRun(HttpServletRequest req, ServletContext cfg, Connection conn)
			throws UserException, OptiLockException, TechException {
		HttpSession ses = req.getSession();
		// The environment must be set from the session before PTProcessVerb, which works on pt_oC
		// and pt_conn.
		LContext oC = (LContext) ses.getAttribute("TPF_CONTESTO");
		PTSetEnvironment(oC, conn, (LUser) ses.getAttribute("TPF_USER"), (LDecoder) ses.getAttribute("TPF_DECODER"),
				FA.props(cfg));
		PTProcessVerb();
	}

	@Override
	public EditorLoggingInfo getLoggingConfiguration() {
		return EditorLoggingInfo.build(4171, 4172, "TABEXPORT_CALLS_call_id");
	}

	@Override
	public List<String> requiredSecurityKeys() {
		return Str.iListOf("BATCH_ADM");
	}

	public void PTSelectListSql(String bSearching, String query) throws TechException {
		String fields = " C.id, J.job_name, C.call_id, C.sys_dt_creazione ";
		// The LEFT JOIN keeps calls whose job row no longer exists; their job_name is then null
		// rather than the row being dropped.
		String from = " FROM export_calls C LEFT JOIN export_jobs J ON J.job_id = C.job_id ";
		// The filter on call id and job name applies only when bSearching is "WithQuery" in any
		// case and the query is non-empty. Otherwise the full list is shown, in both cases newest
		// first.
		if (bSearching.equalsIgnoreCase("WithQuery") && query.length() > 0) {
			PTSetPagedQuery("Restriction: " + query, fields,
					from + " WHERE " + SQL.smartLikeFields(new String[] { "C.call_id", "J.job_name" }, query), "ORDER BY C.id DESC");
		} else {
			PTSetPagedQuery("", fields, from, "ORDER BY C.id DESC");
		}
	}

	@Override
	public void PTValidateRecord() throws TechException, UserException {
		// A blank or whitespace-only call id is rejected before any database access.
		if (pt_oC.getS("TABEXPORT_CALLS_call_id").trim().isEmpty()) {
			throw new UserException("Invalid call id.");
		}
		String sql = "SELECT job_id FROM export_jobs WHERE job_id = ?";
		try (PreparedStatement ps = pt_conn.prepareStatement(sql)) {
			// The job id must match an existing export_jobs row, so a call can only be stored
			// against a real job.
			ps.setInt(1, pt_oC.getI("TABEXPORT_CALLS_job_id"));
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					throw new UserException("Unknown export job: " + pt_oC.getS("TABEXPORT_CALLS_job_id"));
				}
			}
		} catch (SQLException e) {
			// The SQL text is added to the message so the failing statement shows in the error.
			throw new TechException("SQL error: " + e.getMessage() + " - SQL: " + sql, e);
		}
		// The trimmed call id is written back only after every check passes, so a stored id never
		// has surrounding spaces.
		pt_oC.putS("TABEXPORT_CALLS_call_id", pt_oC.getS("TABEXPORT_CALLS_call_id").trim());
	}
}
