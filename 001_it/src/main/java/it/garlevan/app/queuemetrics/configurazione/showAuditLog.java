/*
 * Shows audit log entries one page at a time. doRun requires the user key USR_SYSLOG and fills in
 * a default date range if none was given. Mode N or P pages forward or back from the result table
 * the previous run stored in the context. Mode QALL builds a new paged query from the date range,
 * a free-text search and an action filter. Each run stores its page under SYSREP_ltLogs, so a QALL
 * run must come before N or P can page.
 */
package it.garlevan.app.queuemetrics.configurazione;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;
import it.garlevan.tpf.transaction.db.PagedQuery;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows the audit log, one page at a time.
 */
public class showAuditLog implements TpfProcessorInterface {

	/**
	 * Page size given to PagedQuery for each new query. N and P paging reads the table stored by
	 * the previous run.
	 */
	static final int ROWS_PER_TABLE = 50;
	private static final Logger logger = LoggerFactory.getLogger(showAuditLog.class);

	public void doRun(HttpServletRequest request, ServletContext application, Connection db) throws UserException,
	OptiLockException, TechException {

		/** get the stuff from session */
		HttpSession s = request.getSession();
		LContext ctx = (LContext) s.getAttribute("TPF_CONTESTO");
		LDecoder dec = (LDecoder) s.getAttribute("TPF_DECODER");
		LUser usr = (LUser) s.getAttribute("TPF_USER");

		if (!usr.hasKey("USR_SYSLOG"))
			throw new UserException("Key USR_SYSLOG required");

		// XPAR1 can be 'N', 'P', 'QALL'
		String MODE = ctx.getS("TPF_XPAR1");
		// An empty mode means a new query.
		if (MODE.length() == 0)
			MODE = "QALL";

		String LT_NAME = "SYSREP_ltLogs";

		FA.getJQueryComboDataOra("SYSREP_logDtStart", ctx);
		FA.getJQueryComboDataOra("SYSREP_logDtEnd", ctx);

		// With no start date set, this is treated as a first visit and the mode is forced to QALL,
		// so no paging is tried without a stored table.
		if (!ctx.defined("SYSREP_logDtStart")) {
			// by default, from one hour ago to one hour from now
			Date nu = new Date();
			// Example: at 10:00 the default window is 09:00 to 11:00.
			Date pl = FA.dateAdd(nu, Calendar.HOUR_OF_DAY, 1);

			ctx.putS("SYSREP_logDtStart", U.gtData("yyyy-MM-dd HH:mm:ss", FA.dateAdd(nu, Calendar.HOUR_OF_DAY, -1)));
			ctx.putS("SYSREP_logDtEnd", U.gtData("yyyy-MM-dd HH:mm:ss", pl));

			// set Mode to QALL
			MODE = "QALL";
		}

		PagedQuery pq = new PagedQuery();

		// go back and forth
		if (MODE.equalsIgnoreCase("N")) {
			// The table stored by the last run carries what pq needs to fetch the next page.
			LTable lt = ctx.getLt(LT_NAME);
			pq.setNextPageFromLTable(lt);

		} else if (MODE.equalsIgnoreCase("P")) {
			LTable lt = ctx.getLt(LT_NAME);
			pq.setPreviousPageFromLTable(lt);

		} else {
			String QFIELDS = "";
			QFIELDS = "L.sys_dt_creazione, U.login, L.session, L.action, L.text1, L.text2, L.text3, L.text4 ";

			String QBODY = "";
			String QSORT = "";
			QSORT += " ORDER BY L.sys_dt_creazione DESC, L.log_id DESC";

			// process the query
			String query = ctx.getS("SYSREP_query");

			// process the list of actions and implode it
			// ex. search_login,search_presence
			String actions_string = ctx.getS("SYSREP_filter");
			logger.warn("Mode: " + MODE + " Filter: '" + actions_string + "' - Search: '" + query + "'");

			// For example, "search_login,search_presence" becomes action IN ('search_login',
			// 'search_presence'), each value quoted by SQL.qq. With an empty list, axpp stays ( 1
			// = 1 ) and every action matches.
			List list = U.split(actions_string, ",");
			String axpp = " ( 1 = 1 ) ";
			if (list.size() > 0) {
				List lp = new ArrayList();
				for (String xx : (List<String>) list)
					lp.add(SQL.qq(xx));
				String axp = Str.join(lp, ", ");
				axpp = Str.str(" action IN (", axp, " ) ");
			}

			// compute QUERY to be searched into
			String querypp = " ( 1 = 1 ) ";
			// The term is wrapped in % and matched against the login, the session, the action and
			// text1 to text4.
			if (query.length() > 0) {
				String qq = SQL.qq(Str.str("%", query, "%"));
				querypp = Str.str("( U.login like ", qq, " OR          L.session like ", qq,
						"  OR          L.action like ", qq, "  OR         L.text1 like ", qq,
						"  OR         L.text2 like ", qq, "  OR         L.text3 like ", qq,
						"  OR         L.text4 like ", qq, "  )");
			}

			// generic query
			if (MODE.equalsIgnoreCase("QALL")) {
				// re-build the query
				QBODY = "  FROM arch_syslog AS L " + "  LEFT JOIN arch_users U ON L.sys_user_creazione = U.user_id "
						+ "  WHERE  (L.sys_dt_creazione BETWEEN "
						+ SQL.qq(ctx.getS("SYSREP_logDtStart"))
						+ "                  AND              "
						+ SQL.qq(ctx.getS("SYSREP_logDtEnd"))
						+ " )" + "    AND  " + querypp
						+ " AND " + axpp;

			} else {
				// Any mode other than N, P or QALL stops here.
				throw new TechException("showAuditLog.java: unknown mode: '" + MODE + "'");
			}

			logger.warn("Query: " + QFIELDS + QBODY + QSORT);
			pq.setFields(QFIELDS);
			pq.setBody(QBODY);
			pq.setSort(QSORT);
			// A new query always starts at page 1.
			pq.setPage(1);
			pq.setPageSize(ROWS_PER_TABLE);
			pq.setQueryDes("-");
		}

		LTable lt1 = pq.getData(db);
		// This replaces the stored table, and the next N or P run reads it.
		ctx.putLt(LT_NAME, lt1);
	}
}
///~
