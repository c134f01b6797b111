/*
 * Runs the editor page for report-export jobs stored in export_reports. The constructor registers
 * the table, the field prefix, the key column, a page size of 30 and the sort options with the
 * inherited paged editor. doRun binds the session's context, decoder and user, processes the
 * requested verb, and then adds the export type, orientation and period option lists to the
 * context. For the list view, PTSelectListSql leaves placeholder period and queue columns, which
 * PTImproveResultLtable fills in from each row's stored report. PTImproveResultLtable also flags
 * rows whose report is gone and publishes the cron jobs linked to the listed rows.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2;

import ch.garlevan.app.queuemetrics.reports.ReportsStorage;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Report;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.KA;
import it.garlevan.app.queuemetrics.caricamento.DataExporters.DataExporterFactory;
import it.garlevan.app.queuemetrics.configurazione.ReportsExportHelper;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ptReportsExport extends CacheAwarePagedTransactor implements TpfProcessorInterface 
{
	private static final Pattern emailPattern = Pattern.compile("^(.+)@(\\S+)\\..+$");
	
	/**
	 * Each row is a sort key followed by its ascending and descending ORDER BY clauses.
	 */
	public static final String [] [] SORTINGS = { 
		{ "idj", "ORDER BY id ASC", "ORDER BY id DESC" },
		{ "tit", "ORDER BY name ASC", "ORDER BY name DESC" },
		{ "rty", "ORDER BY report_id ASC", "ORDER BY report_id DESC" },
		{ "ema", "ORDER BY email_list ASC", "ORDER BY email_list DESC" },
		{ "ety", "ORDER BY export_type ASC", "ORDER BY export_type DESC" },
		{ "ori", "ORDER BY orientation ASC", "ORDER BY orientation DESC" }
	};

	public ptReportsExport() 
	{
		// Arguments are the table constant, the context field prefix (as in
		// TABREPORTS_EXPORT_name), the key column, the table name, the rows per page and the sort
		// options.
		PTSetup(   KA.TABELLA_REPORTS_EXPORT, 
				   "TABREPORTS_EXPORT", 
				   "id",	
				   "export_reports",
				   30,
				   SORTINGS
				);		
	}

	@Override
	public void doRun(HttpServletRequest req, ServletContext cfg, Connection pt_conn)
			throws UserException, OptiLockException,
			TechException {
		HttpSession ses = req.getSession();
		LContext pt_oC = (LContext)ses.getAttribute("TPF_CONTESTO");
		LDecoder dec  = (LDecoder)ses.getAttribute("TPF_DECODER");
		PTSetEnvironment(pt_oC, pt_conn, (LUser)ses.getAttribute("TPF_USER"), dec, FA.props(cfg));
		// The environment must be set first, because the hooks run while the verb is processed
		// read pt_oC, pt_conn and pt_oDec.
		PTProcessVerb();		
		
		// Fill the selectors for export type, orientation and period
		pt_oC.putLt("DATI_report_export_type",       populateExportTypeSelector(dec));
		pt_oC.putLt("DATI_report_export_orientation",  populateExportOrientationSelector(dec));
		pt_oC.putLt("DATI_report_export_periods",     populateAvailableExportPeriods(dec));
	}
	
	// page-specific 
	@Override
	public CacheAwarePagedTransactor.EditorLoggingInfo getLoggingConfiguration() {
		return CacheAwarePagedTransactor.EditorLoggingInfo.build(
				        4201,
				        4202,
				        "TABREPORTS_EXPORT_name");
	}

	@Override
	public List<String> requiredSecurityKeys() {
		return Str.iListOf( "USR_REPORTS_EXPORT_EDIT" );
	}

	public void PTSelectListSql (String bSearching, String query)
	throws TechException {
		// Column positions matter to PTImproveResultLtable: 0 is id, 2 and 3 are the placeholders
		// it overwrites, and 4 is report_id.
		String my_fields = 
				" id, " +
				"name, " +
				"'?' as period, " +
				"'?' as queue_id, " +
				"report_id,  " +
				"export_type, " + 
				"security_key, " +
				"email_list, " +
				"orientation";		
		
		String my_orders = "ORDER BY name ASC";

		// Filters only in WithQuery mode with non-empty text, e.g. "sales" gives name like
		// '%sales%' OR queue_id like '%sales%' against the table's own queue_id column; otherwise
		// the whole table is listed.
		if (bSearching.equalsIgnoreCase("WithQuery") && query.length() > 0) {
			String q = SQL.quoteString(query);
			String clause = " FROM export_reports " +
							" WHERE ( "+
							"name like '%"+q+"%' " +
						  "      OR queue_id like '%"+q+"%' "+
						")";
			PTSetPagedQuery("Restriction: "+query, my_fields, clause, my_orders);
		}
		else {
			PTSetPagedQuery("", my_fields, " FROM export_reports ", my_orders);
		}
	}

	@Override
	public LTable PTImproveResultLtable(LTable rs) throws TechException 
	{
		// With no rows the cron query would end in "( job_id =  )", so it is skipped and
		// export_jobs_with_cronjobs is not set.
		if (rs.numRows() > 0) 
		{
			// Builds an OR chain from column 0: ids 3 and 7 give "... AND ( job_id = 3 OR job_id =
			// 7 )".
			String qCronJobs = "SELECT cron_id, job_id FROM cron_jobs WHERE job_type = \"REPORTS\" AND ( job_id = " ;
			String cond="";
			
			for (int i = 0; i < rs.numRows(); i++) 
			{
				if (i == 0) 
				{
					cond = rs.getS(i, 0);
				}
				else 
				{
					cond += " OR job_id = "+ rs.getS(i, 0) ;
				}

				// Check that the reportID is still there
				String qChk = "SELECT item_id FROM qm_reports WHERE item_id = "+SQL.qq(rs.getS(i, 4));
				LTable tChk = SQL.selectLt(pt_conn, qChk);
				if (tChk.numRows() == 0) 
					rs.putS(i, 4, "-1");

			}

			qCronJobs += cond + " )";
			
			LTable t = SQL.selectLt(pt_conn, qCronJobs);
			
			pt_oC.putLt("export_jobs_with_cronjobs", t);
		}

		// Second pass over every row: it reads column 4 as an int and replaces the two
		// placeholders with the decoded period and queue names.
		for (int t = 0; t < rs.numRows(); t++) {
			int report_id = rs.getI(t, 4);
			DecodedNameAndPeriod d = loadReportInfo(report_id);
			rs.putS(t, 2, d.period);
			rs.putS(t, 3, d.queues);
		}
		return rs;
	}

	@Override
	public void PTValidateRecord() throws TechException, UserException
	{
		// The title must be non-empty after trimming; after the e-mail check, it must also not
		// already be used by another record.
		String name  		= pt_oC.getS("TABREPORTS_EXPORT_name").trim();

		if (name.length() == 0)
			throw new UserException ("Invalid Title.");
		
		String emailList = pt_oC.getS("TABREPORTS_EXPORT_email_list").trim();
		// Splits on "|", trims each address and matches it against the pattern; the first address
		// that fails is quoted in the error.
		List<String> addresses = Str.split(emailList, "|");
		for (String email: addresses)
		{
			Matcher m = emailPattern.matcher( email.trim() );
			if (!m.matches())
			{
				throw new UserException( pt_oDec.k( "reports_invalid_input" ) + " : '" + email + "'" );
			}
		}
		
		// Make sure the name is unique
		if (isFieldValueAlreadyPresent(pt_oC.getI("TABREPORTS_EXPORT_id"), "name", name))
			throw new UserException("The export name you entered is already present.");
	}

	@Override
	public void PTImproveLoadedRecord(int id_record) throws TechException, UserException 
	{
	}
	
	public void PTCloneThisRecord (int id_record) throws TechException, UserException
	{
		// Adjusts the name field of the record being cloned through the inherited
		// fixNewRecordName.
		fixNewRecordName("name");
	}
	
	@Override
	public void PTRecordJustCloned(int id_old_record, int id_new_record) throws TechException
	{
		super.PTRecordJustCloned(id_old_record, id_new_record);		
	}
		
	// Populate the type selector
	private LTable populateExportTypeSelector( LDecoder dec )
	{
		return DataExporterFactory.populateAvailableExportTypeSelector(dec);
	}
	
	// Populate the orientation selector
	private LTable populateExportOrientationSelector( LDecoder dec )
	{
		return DataExporterFactory.populateAvailableExportOrientationSelector(dec);
	}
	
	// Populate the period selector
	private LTable populateAvailableExportPeriods( LDecoder dec )
	{
		return ReportsExportHelper.populateAvailableExportPeriodSelector(dec);
	}
	
	/**
	 * Builds a ReportsStorage for each call. If exactly one report comes back, it returns the
	 * readable time range and the queue names; zero or several matches give "?" for both.
	 */
	private DecodedNameAndPeriod loadReportInfo(int reportId) throws TechException 
	{
		ReportsStorage rs = ReportsStorage.build(pt_conn, pt_oU, pt_props, pt_oC);
		List<Report> lr = rs.loadReportById(reportId);
		DecodedNameAndPeriod ret = new DecodedNameAndPeriod();
		ret.reportId = reportId;
		if (lr.size() == 1) 
		{
			Report r = lr.get(0);
			ret.period = r.getQuery().timeRange.inHumanReadableFormat(pt_oDec);
			ret.queues = allQueueNames( r.getQuery().queues );
		}
		else 
		{
			ret.period = "?";
			ret.queues = "?";
		}
		return ret;
	}
	
	/**
	 * Looks up the queue ids in code_possibili and joins the names, sorted, with ", ": ids naming
	 * "Sales" and "Alpha" give "Alpha, Sales".
	 */
	private String allQueueNames( List<String> queueIds ) throws TechException {
		String sql = "SELECT nome_coda  " +
				" FROM code_possibili " +
				" WHERE " + SQL.clauseIn("id_coda", queueIds) +
				" ORDER BY nome_coda ASC ";
		
		LTable lt = SQL.selectLtt(pt_conn, sql);		
		return Str.join( lt.getColumnS("nome_coda"), ", ");
	}
	
	/**
	 * Per-row result of loadReportInfo; only period and queues are copied into the list table.
	 */
	private static class DecodedNameAndPeriod {
		int reportId 	= 0;
		String queues 	= "";
		String period 	= "";
	}
}
