/*
 * Runs the paged editor for the agenti_noti table of known agents, wiring the table, the
 * context-key prefix "TABAGENTI_NOTI" and the sort options into the base transactor. A request
 * reads the context, decoder and user from the session, loads lookup tables into the context, sets
 * the environment and lets the base class process the verb. Saving normalizes and validates the
 * agent code, then writes a group-change history entry and clears alias caches. Loading a record
 * attaches the queues that list the agent, each with its role. Static helpers search queue rows
 * for an agent by splitting the pipe-separated member columns.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2;

import ch.garlevan.app.queuemetrics.reports.settings.BasicSettings;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.KA;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.AliasCache;
import it.garlevan.app.queuemetrics.configurazione.AgentHistory;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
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

public class ptAgents extends CacheAwarePagedTransactor implements TpfProcessorInterface {
	static final Logger logger = LoggerFactory.getLogger(ptAgents.class);

	/**
	 * Each row holds a sort key, then its ascending clause, then its descending clause; keys such
	 * as "sup", "loc" and "agp" sort on joined columns, which PTSelectListSql always joins.
	 */
	public static final String[][] SORTINGS = new String[][] { { "agc", "ORDER BY nome_agente ASC", "ORDER BY nome_agente DESC" },
			{ "agd", "ORDER BY descr_agente ASC", "ORDER BY descr_agente DESC" },
			{ "ter", "ORDER BY current_terminal ASC", "ORDER BY current_terminal DESC" },
			{ "vnc", "ORDER BY vnc_url ASC", "ORDER BY vnc_url DESC" },
			{ "sup", "ORDER BY arch_users.login ASC", "ORDER BY arch_users.login DESC" },
			{ "loc", "ORDER BY locations.loc_name ASC", "ORDER BY locations.loc_name DESC" },
			{ "agp", "ORDER BY agent_groups.group_name ASC", "ORDER BY agent_groups.group_name DESC" },
			{ "xmp", "ORDER BY xmpp_address ASC", "ORDER BY xmpp_address DESC" },
			{ "key", "ORDER BY chiave_agente ASC", "ORDER BY chiave_agente DESC" } };

	public ptAgents() {
		PTSetup(KA.TABELLA_AGENTI_NOTI, "TABAGENTI_NOTI", "id_agente", "agenti_noti", 30, SORTINGS);
	}

	@Override
	public void doRun(HttpServletRequest prmRequest, ServletContext aContext, Connection aConn) throws UserException, OptiLockException, TechException {
		HttpSession sess = prmRequest.getSession();
		// Both the context and the decoder come from fixed session attributes, so the session must
		// already hold them before this transactor runs.
		LContext lcx = (LContext) sess.getAttribute("TPF_CONTESTO");
		LDecoder dec = (LDecoder) sess.getAttribute("TPF_DECODER");

		doRunExternal(lcx, aConn, (LUser) sess.getAttribute("TPF_USER"), dec, FA.props(aContext));

	}

	public void doRunExternal(LContext vStdOc, Connection vStdConn, LUser vStdOu, LDecoder vStdC, LProperties vStdConfig) throws TechException, UserException,
			OptiLockException {
		// Lookup tables go into the context before PTSetEnvironment and PTProcessVerb, so they are
		// present whatever verb is processed.
		setupTabelleContesto(vStdConn, vStdOc);
		PTSetEnvironment(vStdOc, vStdConn, vStdOu, vStdC, vStdConfig);
		PTProcessVerb();

	}

	@Override
	public EditorLoggingInfo getLoggingConfiguration() {
		return EditorLoggingInfo.build(4021, 4022, "TABAGENTI_NOTI_nome_agente");
	}

	@Override
	public List<String> requiredSecurityKeys() {
		return Str.iListOf(new String[] { "USR_AGENT" });
	}

	private void setupTabelleContesto(Connection vStdConn, LContext lcx) throws TechException {
		// Loads the lookup tables used by the editor into the context
		LTable lt;

		// All locations
		String selectLocationSql1 = "SELECT id_location, loc_name from locations WHERE id_location = -1 ";
		// The union puts any location with id -1 first, then a row with id 0 and name '-', then
		// every real location sorted by name.
		String selectLocationSql2 = "SELECT 0 as id_location, '-' as loc_name ";
		String selectLocationSql3 = "SELECT id_location, loc_name from locations order by loc_name ";
		lt = FA.makeSqlUnionLt(vStdConn, new String[] { selectLocationSql1, selectLocationSql2, selectLocationSql3 }, "");
		lcx.putLt("DATI_locations_agenti", lt);

		// Same three-part union as for locations, with an id 0 row named '-' and empty icon and
		// read key ahead of the groups sorted by name.
		String selectAgentGroupsSql1 = "SELECT `id_group`, `group_name`, `group_icon`, `read_key` FROM `agent_groups` WHERE `id_group` = -1 ";
		String selectAgentGroupsSql2 = "SELECT 0 as `id_group`, '-' as `group_name`, '' as `group_icon`, '' as `read_key`";
		String selectAgentGroupsSql3 = "SELECT `id_group`, `group_name`, `group_icon`, `read_key` FROM `agent_groups` ORDER BY `group_name` ";
		lt = FA.makeSqlUnionLt(vStdConn, new String[] { selectAgentGroupsSql1, selectAgentGroupsSql2, selectAgentGroupsSql3 }, "");
		lcx.putLt("DATI_agentgroups_agenti", lt);

		lt = FA.caricaSupervisori(vStdConn);
		lcx.putLt("DATI_supervisors", lt);

	}

	public void PTSelectListSql(String aSType, String aSLocalSearch) throws TechException {
		// A current_terminal of 0 is shown as an empty string instead of the number.
		String vStdFlds = " id_agente, nome_agente , descr_agente , location , group_by, "
				+ " if (current_terminal=0, '' , current_terminal) as current_terminal, "
				+ " vnc_url , supervised_by ,  locations.loc_name, arch_users.real_name, xmpp_address, chiave_agente, agent_groups.group_name, agent_groups.group_icon, payroll_code ";

		String vStdOrder = "ORDER BY nome_agente ASC";
		// Filtering happens only for the "WithQuery" type with non-empty text; the quoted text is
		// matched as a substring of agent code, description, location name, supervisor login and
		// supervisor real name.
		if (aSType.equalsIgnoreCase("WithQuery") && aSLocalSearch.length() > 0) {
			String curSrch = SQL.quoteString(aSLocalSearch);
			PTSetPagedQuery("Restriction: " + aSLocalSearch,
					vStdFlds,
					" FROM agenti_noti "
					+ " LEFT JOIN locations ON agenti_noti.location = locations.id_location "
					+ " LEFT JOIN agent_groups ON agenti_noti.group_by = agent_groups.id_group "
					+ " LEFT JOIN arch_users ON agenti_noti.supervised_by = arch_users.user_id "
					+ " WHERE ( nome_agente like '%" + curSrch + "%' "
					+ "      OR descr_agente like '%" + curSrch + "%' "
					+ "      OR locations.loc_name like '%" + curSrch + "%' "
					+ "      OR arch_users.login like '%" + curSrch + "%' "
					+ "      OR arch_users.real_name like '%" + curSrch + "%' )", vStdOrder);
		} else {
			PTSetPagedQuery("", vStdFlds,
					" FROM agenti_noti "
					+ " LEFT JOIN locations ON agenti_noti.location = locations.id_location "
					+ " LEFT JOIN agent_groups ON agenti_noti.group_by = agent_groups.id_group "
					+ " LEFT JOIN arch_users ON agenti_noti.supervised_by = arch_users.user_id " , vStdOrder);
		}

	}

	@Override
	public void PTValidateRecord() throws TechException, UserException {
		// validate agent code
		String cod = pt_oC.getS("TABAGENTI_NOTI_nome_agente");
		String des = pt_oC.getS("TABAGENTI_NOTI_descr_agente");
		int id = pt_oC.getI("TABAGENTI_NOTI_id_agente");

		// The normalized code is written back before any check, so both the length limits and the
		// uniqueness test see it; " Agent/101 " is stored as "agent/101", while the description is
		// neither trimmed nor lowercased.
		cod = cod.toLowerCase().trim();
		pt_oC.putS("TABAGENTI_NOTI_nome_agente", cod);

		// Both code and description must be 2 to 50 characters long, and the longer limits are
		// checked first.
		if (cod.length() > 50) {
			throw new UserException(cod + "\nThe agent code cannot be more than 50 characters long");
		}
		if (des.length() > 50) {
			throw new UserException(des + "\nThe agent description cannot be more than 50 characters long");
		}
		if (cod.length() < 2) {
			throw new UserException("The agent code must be at least two characters long");
		}
		if (des.length() < 2) {
			throw new UserException("The agent description must be at least two characters long");
		}

		// Also, be sure that the code is not already present
		if (isFieldValueAlreadyPresent(id, "nome_agente", cod)) {
			throw new UserException("The agent code you entered is already present.");
		}

	}

	@Override
	public void PTAfterRecordSaved(int id) throws TechException {
		// Add the information in the history table
		int groupId = pt_oC.getI("TABAGENTI_NOTI_group_by");
		try {
			AgentHistory ah = new AgentHistory(pt_conn, pt_oU);
			ah.addAgentGroupChange(id, groupId, "");
		} catch (OptiLockException e) {
			// The OptiLockException is rethrown as a TechException because this method declares
			// only TechException.
			throw new TechException(e.getMessage());
		}

		// Reset the alias cache!
		pt_oC.eliminaPrefisso("DATI_aliases");
		AliasCache.getInstance().reset();

	}

	@Override
	public void PTImproveLoadedRecord(int id) throws TechException, UserException {
		// The agent code is read back by id, and the queue list built from it is stored under the
		// key that PTSetEmptyRecord also fills.
		String nomeAgente = SQL.selectScalare(pt_conn, "SELECT nome_agente   FROM agenti_noti  WHERE id_agente = '" + id + "'");
		LTable lt = getAllKnownQueuesForAgent(pt_conn, nomeAgente);
		pt_oC.putLt("TABAGENTI_NOTI_ltCodeAssociate", lt);
	}

	@Override
	public void PTSetEmptyRecord() throws TechException {
		// When creating a new record, we initialize
		// the list of associations with an empty table
		pt_oC.putS("TABAGENTI_NOTI_current_terminal", "");
		pt_oC.putLt("TABAGENTI_NOTI_ltCodeAssociate", new LTable());
	}

	public void PTCloneThisRecord(int id) throws TechException, UserException {
		// Both the code and the description go through fixNewRecordName when a record is cloned.
		fixNewRecordName("nome_agente");
		fixNewRecordName("descr_agente");
	}

	@Override
	public void PTRecordJustCloned(int newId, int origId) throws TechException {
		// Nothing to do here
	}

	public static LTable getAllKnownQueuesForAgent(Connection vCurC2, String agent) throws TechException {
		// The LIKE clauses only narrow the rows; "agent/10" also matches a queue listing
		// "agent/101", so isMemberOfQ below does the exact check.
		String qAgent = SQL.quoteString(agent);
		LTable lt1 = SQL.selectLt(vCurC2, "SELECT q_direction, nome_coda, " + "       agenti_membri , " + "       agenti_spilloff_1 , "
				+ "       agenti_spilloff_2,  " + "       composizione_coda    FROM code_possibili  WHERE agenti_membri     LIKE '%" + qAgent + "%' "
				+ "    OR agenti_spilloff_1 LIKE '%" + qAgent + "%' " + "    OR agenti_spilloff_2 LIKE '%" + qAgent + "%' "
				+ " ORDER BY nome_coda ASC ");

		// Now scan the list to see where our agent actually is
		LTable lt2 = new LTable();
		for (int g = 0; g < lt1.numRows(); g++) {
			String role = "";
			String ncrl = lt1.getS(g, 5);
			// Later matches overwrite earlier ones, so an agent in both agenti_membri and
			// agenti_spilloff_2 gets "Spill"; a queue where no exact match is found is dropped.
			if (isMemberOfQ(agent, lt1.getS(g, 2))) {
				role = "Main";
			}
			if (isMemberOfQ(agent, lt1.getS(g, 3))) {
				role = "Wrap";
			}
			if (isMemberOfQ(agent, lt1.getS(g, 4))) {
				role = "Spill";
			}

			if (role.length() > 0) {
				int rNum = lt2.numRows();
				// Output columns are direction, queue name, role and queue composition.
				lt2.putS(rNum, 0, lt1.getS(g, 0));
				lt2.putS(rNum, 1, lt1.getS(g, 1));
				lt2.putS(rNum, 2, role);
				lt2.putS(rNum, 3, ncrl);
			}
		}

		return lt2;
	}

	/**
	 * Get all the queues visible to a user satisfying an agent criterium<br>
	 * A queue is visible if it satisfies some restriction and if the target queue name is not a wildcard.
	 */
	public static LTable getAllVisibleQueuesForUser(Connection vCurC2, String agent, HttpServletRequest prmRequest) throws TechException {
		// With user keys "A B" the loop builds ("A","B"); split always yields at least one
		// element, so there is always a trailing comma to delete.
		LUser uUIP = (LUser) prmRequest.getSession().getAttribute("TPF_USER");
		String vCuK[] = uUIP.getChiaviUtente().split(" ");

		StringBuilder luK = new StringBuilder();

		luK.append("(");
		for (String key : vCuK) {
			luK.append("\"" + key + "\",");
		}
		luK.deleteCharAt(luK.lastIndexOf(","));
		luK.append(")");

		// lt1 holds every queue, and lt2 holds only queues whose visibility key is in the user's
		// list or is empty.
		LTable lt1 = SQL.selectLt(vCurC2, "SELECT q_direction, nome_coda, " + "       agenti_membri , " + "       agenti_spilloff_1 , "
				+ "       agenti_spilloff_2, " + "      composizione_coda, " + "        visibility_key " + " FROM code_possibili ");

		LTable lt2 = SQL.selectLt(vCurC2, "SELECT q_direction, nome_coda, " + "       agenti_membri , "
				+ "       agenti_spilloff_1 , " + "       agenti_spilloff_2, " + "      composizione_coda, " + "        visibility_key " + " FROM code_possibili "
				+ " WHERE visibility_key IN " + luK + " OR visibility_key = \"\";");

		LTable lt3 = new LTable();

		String _main = "", _wrap = "", _spill = "";

		// Scan queues and check each one of them to see if the agent is in it
		// Add the queue to the result
		for (int g = 0; g < lt1.numRows(); g++) {
			boolean found = false;
			_main = "";
			_wrap = "";
			_spill = "";
			// The pipe is escaped because String.split takes a regular expression; matching here
			// is exact and case-sensitive, unlike isMemberOfQ.
			String mainLst[] = lt1.getS(g, 2).split("\\|");
			String wrapLst[] = lt1.getS(g, 3).split("\\|");
			String spillLst[] = lt1.getS(g, 4).split("\\|");

			// The found flag stops all later loops, so each queue that lists the agent is copied
			// into lt3 at most once.
			for (int i = 0; !found && i < mainLst.length; i++) {
				if (agent.equals(mainLst[i])) {
					found = true;
					lt3.addLtRow(lt1, g);
				}
			}
			for (int i = 0; !found && i < wrapLst.length; i++) {
				if (agent.equals(wrapLst[i])) {
					found = true;
					lt3.addLtRow(lt1, g);
				}
			}
			for (int i = 0; !found && i < spillLst.length; i++) {
				if (agent.equals(spillLst[i])) {
					found = true;
					lt3.addLtRow(lt1, g);
				}
			}
		}

		// le aggiungo a mano!
		for (int rc = 0; rc < lt3.numRows(); rc++) {
			// Queues are matched by name (column 1), and only lt3 queues not already in lt2 are
			// appended.
			boolean rcfound = false;
			for (int rcI = 0; rcI < lt2.numRows(); rcI++) {
				if (lt2.getS(rcI, 1).equals(lt3.getS(rc, 1)))
					rcfound = true;
			}
			if (!rcfound) {
				lt2.addLtRow(lt3, rc);
			}
		}

		LTable resultTable = new LTable();

		for (int g = 0; g < lt2.numRows(); g++) {
			String role = "";
			String ncrl = lt2.getS(g, 5);
			// Wildcards in the queue composition are expanded for the session user before the
			// result row is built.
			ncrl = BasicSettings.espansioneWildcardNomiCodaAsString(vCurC2, ncrl, (LUser) prmRequest.getSession().getAttribute("TPF_USER"));

			int rNum = resultTable.numRows();
			// Aggiungiamo i dati alla tabella risultato
			if (!ncrl.contains("|")) {
				resultTable.putS(rNum, 0, lt2.getS(g, 0));
				resultTable.putS(rNum, 1, lt2.getS(g, 1));
				resultTable.putS(rNum, 2, role);
				resultTable.putS(rNum, 3, ncrl);
			}

		}

		return resultTable;
	}

	private static boolean isMemberOfQ(String agent, String qlist) {
		// Both sides are lowercased and the list is split on "|", so "Agent/101" matches the entry
		// "agent/101" but not "agent/1011".
		return U.split(qlist.toLowerCase(), "|").contains(agent.toLowerCase());
	}

}
