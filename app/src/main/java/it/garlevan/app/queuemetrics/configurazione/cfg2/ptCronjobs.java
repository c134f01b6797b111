package it.garlevan.app.queuemetrics.configurazione.cfg2;

import ch.garlevan.app.queuemetrics.backend.threads.CronJobThread;
import ch.garlevan.app.queuemetrics.backend.threads.cron.CronFactory;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.KA;
import it.garlevan.app.queuemetrics.configurazione.CronjobsHelper;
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
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Edits the scheduled jobs (table cron_jobs) that the cron task (CronJobThread) runs.
 * <p>
 * Besides the columns, the form posts TABCRONJOBS_job_name (the job's surrogate key, "REPORTS/12",
 * which gives job_type and job_id) and the time: TABCRONJOBS_hour_fixed (the time of day of a job
 * that is not recurring) or TABCRONJOBS_hour_every (the interval of a recurring one), both as
 * "HHMMSS"; the one that applies becomes hour, unless an hour is given that differs from the one
 * loaded into them (as the JSON editor posts it). dow and dom are lists of days (see CronRule).
 * Each change asks the cron task to read the rules again.
 */
public class ptCronjobs extends CacheAwarePagedTransactor implements TpfProcessorInterface {

	public static final String[][] SORTINGS = {
		{ "idj", "ORDER BY cron_id ASC", "ORDER BY cron_id DESC" },
		{ "des", "ORDER BY description ASC", "ORDER BY description DESC" },
		{ "lre", "ORDER BY last_run_end ASC", "ORDER BY last_run_end DESC" }
	};

	/** The hour of the record as it was loaded into the form (state, not a field). */
	static final String HOUR_LOADED = "TABCRONJOBS__hourLoaded";

	public ptCronjobs() {
		PTSetup(KA.TABELLA_CRONJOBS, "TABCRONJOBS", "cron_id", "cron_jobs", 30, SORTINGS);
	}

	@Override
	public void doRun(HttpServletRequest req, ServletContext cfg, Connection pt_conn)
			throws UserException, OptiLockException, TechException {
		HttpSession ses = req.getSession();
		LContext oC = (LContext) ses.getAttribute("TPF_CONTESTO");
		LDecoder dec = (LDecoder) ses.getAttribute("TPF_DECODER");
		LUser oU = (LUser) ses.getAttribute("TPF_USER");
		PTSetEnvironment(oC, pt_conn, oU, dec, FA.props(cfg));
		PTProcessVerb();

		// The drop-downs of the form
		oC.putLt("DATI_cronjobs_jobs", CronjobsHelper.populateAvailableCronjobsSelector(dec, pt_conn));
		oC.putLt("DATI_cronjobs_hours", CronjobsHelper.populateCronjobsAvailableHours());
		oC.putLt("DATI_cronjobs_every", CronjobsHelper.populateCronjobAvailableEvery());
		oC.putLt("DATI_cronjobs_dow", CronjobsHelper.populateCronjobDaysOfWeek(dec));
		oC.putLt("DATI_cronjobs_dom", CronjobsHelper.populateCronjobDaysOfMonth());
		oC.putLt("DATI_cronjobs_users", CronjobsHelper.populateAvailableUsers(pt_conn, oU.getNumericUserId(),
				oC.getI("TABCRONJOBS_as_user")));
	}

	@Override
	public EditorLoggingInfo getLoggingConfiguration() {
		return EditorLoggingInfo.build(4221, 4222, "TABCRONJOBS_description");
	}

	@Override
	public List<String> requiredSecurityKeys() {
		return Str.iListOf("USR_CRONJOBS_EDIT");
	}

	public void PTSelectListSql(String bSearching, String query) throws TechException {
		String fields = " C.cron_id, C.description, '?' AS job, C.job_type, C.job_id, C.is_recurring, C.hour, C.dow, C.dom, "
				+ "C.is_enabled, U.login AS as_user, C.is_running, C.last_run_end, C.last_run_state ";
		String from = " FROM cron_jobs C LEFT JOIN arch_users U ON U.user_id = C.as_user ";
		String order = "ORDER BY C.description ASC";
		if (bSearching.equalsIgnoreCase("WithQuery") && query.length() > 0) {
			PTSetPagedQuery("Restriction: " + query, fields,
					from + " WHERE " + SQL.smartLikeFields(new String[] { "C.description", "C.job_type" }, query), order);
		} else {
			PTSetPagedQuery("", fields, from, order);
		}
	}

	/**
	 * Column 2 gets the name of the job each rule runs.
	 */
	@Override
	public LTable PTImproveResultLtable(LTable rs) throws TechException {
		for (int i = 0; i < rs.numRows(); i++) {
			CronFactory.PossibleJob j = new CronFactory.PossibleJob(rs.getS(i, 3), rs.getI(i, 4));
			rs.putS(i, 2, j.computeNames(pt_conn).fullDescription.decode(pt_oDec));
		}
		return rs;
	}

	@Override
	public void PTSetEmptyRecord() throws TechException {
		pt_oC.putS("TABCRONJOBS_enabled", "1");
		pt_oC.putS("TABCRONJOBS_is_recurring", "0");
		pt_oC.putI("TABCRONJOBS_as_user", pt_oU.getNumericUserId());
		pt_oC.putS("TABCRONJOBS_job_name", "");
		pt_oC.putS("TABCRONJOBS_hour_fixed", "");
		pt_oC.putS("TABCRONJOBS_hour_every", "");
		pt_oC.putLt("CRONJOBS_last_runs", new LTable());
	}

	@Override
	public void PTImproveLoadedRecord(int id_record) throws TechException, UserException {
		pt_oC.putS("TABCRONJOBS_job_name",
				new CronFactory.PossibleJob(pt_oC.getS("TABCRONJOBS_job_type"), pt_oC.getI("TABCRONJOBS_job_id")).createSurrogateKey());
		boolean recurring = pt_oC.getI("TABCRONJOBS_is_recurring") == 1;
		pt_oC.putS("TABCRONJOBS_hour_fixed", recurring ? "" : pt_oC.getS("TABCRONJOBS_hour"));
		pt_oC.putS("TABCRONJOBS_hour_every", recurring ? pt_oC.getS("TABCRONJOBS_hour") : "");
		pt_oC.putS(HOUR_LOADED, pt_oC.getS("TABCRONJOBS_hour"));
		pt_oC.putLt("CRONJOBS_last_runs", CronjobsHelper.getLastRuns(pt_conn, id_record));
	}

	@Override
	public void PTValidateRecord() throws TechException, UserException {
		if (pt_oC.getS("TABCRONJOBS_description").trim().isEmpty()) {
			throw new UserException("Invalid description.");
		}

		// The job: its surrogate key, else the type and id as they are
		String jobName = pt_oC.getS("TABCRONJOBS_job_name").trim();
		CronFactory.PossibleJob job = jobName.isEmpty()
				? new CronFactory.PossibleJob(pt_oC.getS("TABCRONJOBS_job_type").trim(), pt_oC.getI("TABCRONJOBS_job_id"))
				: CronFactory.fromSurrogateKey(jobName);
		if (job == null || !isAvailable(job)) {
			throw new UserException("Unknown job: '" + (jobName.isEmpty() ? pt_oC.getS("TABCRONJOBS_job_type") : jobName) + "'");
		}
		pt_oC.putS("TABCRONJOBS_job_type", job.jobType);
		pt_oC.putI("TABCRONJOBS_job_id", job.jobId);

		// The time: an hour given other than the one loaded, else the field of the kind of job,
		// else hour as it is
		boolean recurring = pt_oC.getS("TABCRONJOBS_is_recurring").trim().equals("1");
		String given = pt_oC.getS("TABCRONJOBS_hour").trim();
		String h = pt_oC.getS(recurring ? "TABCRONJOBS_hour_every" : "TABCRONJOBS_hour_fixed").trim();
		if (h.isEmpty() || (!given.isEmpty() && !given.equals(pt_oC.getS(HOUR_LOADED).trim()))) {
			h = given;
		}
		String hour = normalizeHour(h);
		if (hour == null || (recurring && hour.equals("000000"))) {
			throw new UserException("Invalid time: '" + h + "'");
		}
		pt_oC.putS("TABCRONJOBS_hour", hour);
		pt_oC.putS("TABCRONJOBS_is_recurring", recurring ? "1" : "0");
		pt_oC.putS("TABCRONJOBS_enabled", pt_oC.getS("TABCRONJOBS_enabled").trim().equals("0") ? "0" : "1");
		pt_oC.putS("TABCRONJOBS_dow", days(pt_oC.getS("TABCRONJOBS_dow"), 0, 6));
		pt_oC.putS("TABCRONJOBS_dom", days(pt_oC.getS("TABCRONJOBS_dom"), 1, 31));
		if (pt_oC.getI("TABCRONJOBS_as_user") <= 0) {
			pt_oC.putI("TABCRONJOBS_as_user", pt_oU.getNumericUserId());
		}
	}

	/**
	 * After a save or a delete, the cron task reads the rules again.
	 */
	@Override
	protected void PTRecordChanged(int id, boolean deleted, LContext record) throws TechException {
		super.PTRecordChanged(id, deleted, record);
		CronJobThread.askForReloadDb();
	}

	private boolean isAvailable(CronFactory.PossibleJob job) throws TechException {
		for (CronFactory.PossibleJob j : CronFactory.getCronJobsList(pt_conn)) {
			if (j.createSurrogateKey().equals(job.createSurrogateKey())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * "HHMMSS" from "HH:MM", "H:MM:SS", "HHMM", "HHMMSS"...; null when it is no time of day.
	 */
	static String normalizeHour(String s) {
		String d = s.trim();
		if (d.contains(":")) {
			StringBuilder sb = new StringBuilder();
			for (String p : d.split(":")) {
				sb.append(p.trim().length() == 1 ? "0" + p.trim() : p.trim());
			}
			d = sb.toString();
		}
		if (d.length() == 4) {
			d = d + "00";
		} else if (d.length() == 5) {
			d = "0" + d;
		}
		if (!d.matches("\\d{6}") || Integer.parseInt(d.substring(0, 2)) > 23 || Integer.parseInt(d.substring(2, 4)) > 59
				|| Integer.parseInt(d.substring(4, 6)) > 59) {
			return null;
		}
		return d;
	}

	/**
	 * The days of the list (any separator) as "1,3,5"; a day out of min...max is refused.
	 */
	private static String days(String list, int min, int max) throws UserException {
		List<String> l = new ArrayList<>();
		for (String s : list.split("\\D+")) {
			if (!s.isEmpty()) {
				int n = Integer.parseInt(s);
				if (n < min || n > max) {
					throw new UserException("Invalid day: " + n);
				}
				if (!l.contains("" + n)) {
					l.add("" + n);
				}
			}
		}
		return Str.join(l, ",");
	}
}
