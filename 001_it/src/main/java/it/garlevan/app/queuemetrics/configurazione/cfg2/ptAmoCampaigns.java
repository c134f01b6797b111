/*
 * Lists the queues with amo_enabled = 1 as a paged, searchable table, one row per queue with
 * counts drawn from its amo_lists rows. A request follows the session to doRunExternal path, then
 * setup, environment and verb processing. Context setup loads nothing, result rows pass through
 * unchanged, and asking for the logging configuration throws.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.KA;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Transactor for the list of AMO campaigns
 * 
 */
public class ptAmoCampaigns extends CacheAwarePagedTransactor implements TpfProcessorInterface {
	static final Logger logger = LoggerFactory.getLogger(ptAmoCampaigns.class);

	/**
	 * Only one sort key, "id", is offered.
	 */
	public static final String[][] SORTINGS = new String[][] { { "id", "ORDER BY id ASC", "ORDER BY id DESC" } };

	public ptAmoCampaigns() {
		PTSetup(KA.TABELLA_CASES, "TABAMOCAMPAIGNS", "---id", "--qm_cases", 30, SORTINGS);
	}

	@Override
	public void doRun(HttpServletRequest prmRequest, ServletContext aContext, Connection aConn) throws UserException, OptiLockException, TechException {
		HttpSession sess = prmRequest.getSession();
		LContext lcx = (LContext) sess.getAttribute("TPF_CONTESTO");
		LDecoder dec = (LDecoder) sess.getAttribute("TPF_DECODER");

		doRunExternal(lcx, aConn, (LUser) sess.getAttribute("TPF_USER"), dec, FA.props(aContext));

	}

	public void doRunExternal(LContext vStdOc, Connection vStdConn, LUser vStdOu, LDecoder vStdC, LProperties vStdConfig) throws TechException, UserException,
			OptiLockException {
		setupTabelleContesto(vStdConn, vStdOc, vStdC);
		PTSetEnvironment(vStdOc, vStdConn, vStdOu, vStdC, vStdConfig);
		PTProcessVerb();
	}

	@Override
	public List<String> requiredSecurityKeys() {
		return Str.iListOf(new String[] { "USR_AMO" });
	}

	private void setupTabelleContesto(Connection vStdConn, LContext lcx, LDecoder vStdC) throws TechException {
	}

	@Override
	public EditorLoggingInfo getLoggingConfiguration() {
		// Any call throws, since this transactor defines no logging configuration.
		throw new IllegalArgumentException("Undefined");
	}

	public void PTSelectListSql(String aSType, String aSLocalSearch) throws TechException {
		// The LEFT JOIN keeps queues that have no lists: n_lists is then 0 and the sums and
		// last_pull are NULL.
		String vStdFlds = "  C.id_coda, C.nome_coda, C.amo_dlr_state, count(amo_list_id) as n_lists, \n"
				+ "   sum(dlr_numbers_added) as num_added, sum(dlr_numbers_completed) as num_completed, max(dlr_last_pull) as last_pull\n ";

		String vStdOrder = "ORDER BY C.nome_coda ASC";

		String vStdQuery = " FROM code_possibili C\n" + "LEFT JOIN amo_lists L ON C.id_coda = L.queue_id \n";
		
		// Grouping by queue id collapses every joined list row into one row per queue.
		String vS2Query = "group by C.id_coda";

		// Searching only matches the queue name through SQL.smartLikeFields, and both branches
		// keep the amo_enabled = 1 filter.
		if (aSType.equalsIgnoreCase("WithQuery") && aSLocalSearch.length() > 0) {
			String query = SQL.smartLikeFields(new String[] { "C.nome_coda" }, aSLocalSearch);
			PTSetPagedQuery("Restriction: " + aSLocalSearch, vStdFlds, vStdQuery + " WHERE amo_enabled = 1 AND " + query + vS2Query, vStdOrder);
		} else {
			PTSetPagedQuery("", vStdFlds, vStdQuery + " WHERE amo_enabled = 1 " + vS2Query, vStdOrder);
		}

	}

	@Override
	public LTable PTImproveResultLtable(LTable aLtMaster) throws TechException {
		// Rows are returned exactly as the paged query produced them.
		return aLtMaster;
	}

	
}
