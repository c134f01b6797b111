/*
 * Lists the queues a named agent belongs to, with the level at which the agent serves each one.
 * After checking that the agent is known, a LIKE query narrows code_possibili to queues whose
 * member list or either spill-off list contains the name as a substring. Each candidate is then
 * rechecked with isKnownFor, an exact case-insensitive match. Only rows that pass go into the RSP
 * block.
 */
package it.garlevan.app.queuemetrics.xmlrpc.getInfo;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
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

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Returns the coupling queue/agent
 *
 */
public class QueuesForAgent implements TpfProcessorInterface {
	
	/** Attributi in ingresso*/
	public static final String ATTR_AGENT_NAME = "Agent_Name";
	
	/** Blocchi in uscita*/
	public static final String BLK_RESPONSE = "RSP";

	@Override
	public void doRun(HttpServletRequest req, ServletContext config, Connection c) throws UserException,OptiLockException,TechException {
		HttpSession ss = req.getSession();
		LContext contesto = (LContext) ss.getAttribute("TPF_CONTESTO");
		LDecoder d = (LDecoder) ss.getAttribute("TPF_DECODER");
		LUser utente = (LUser) ss.getAttribute("TPF_USER");
		
		String nomeAgente = contesto.getS(ATTR_AGENT_NAME);
		FA.props(config);
		
		// Make sure this agent exists
		if (SQL.selectInt(c, "select id_agente from agenti_noti where nome_agente = '" 
				+ SQL.quoteString( nomeAgente ) + "'") == 0)
			throw new TechException( "Unknown agent " + nomeAgente);
		
		// Carico i dati
		LTable result = new LTable();

		// L'agente conosce che code?
		LTable ltQueues = 
			SQL.selectLt(c, 
					"select id_coda, nome_coda, composizione_coda, agenti_membri, agenti_spilloff_1, agenti_spilloff_2 "
					+ "   from code_possibili "
					+ " where agenti_membri like '%" + SQL.quoteString(nomeAgente) + "%' "
					+ "     or agenti_spilloff_1 like '%" + SQL.quoteString(nomeAgente) + "%' "
					+ "     or agenti_spilloff_2 like '%" + SQL.quoteString(nomeAgente) + "%' "
					+ "  order by composizione_coda");
		for (int xq=0; xq<ltQueues.numRows(); xq++) {
			boolean knownFor = isKnownFor( nomeAgente, ltQueues.getS(xq, 3));
			boolean spillFor1 = isKnownFor( nomeAgente, ltQueues.getS(xq, 4));
			boolean spillFor2 = isKnownFor( nomeAgente, ltQueues.getS(xq, 5));
			
			// Priority is 0 for the member list, 1 for the first spill-off list and 2 for the
			// second, and the first matching list wins. Example: agent Agent/10 with agenti_membri
			// "agent/101|agent/2" passes LIKE, but with no exact match anywhere pri stays -1 and
			// the row is skipped.
			int pri = -1;
			if (knownFor) pri = 0;
			else
			if (spillFor1) pri = 1;
			else
			if (spillFor2) pri = 2;
			
			if (pri > -1) {
				int r = result.numRows();
				result.putS(r, 0, nomeAgente);
				// Output column 1 is composizione_coda and column 2 is nome_coda, the reverse of
				// their positions in the query.
				result.putS(r, 1, ltQueues.getS(xq, 2));
				result.putS(r, 2, ltQueues.getS(xq, 1));
				result.putS(r, 3, "" + pri);
			}
		}
		
		// Inserisco nel result
		contesto.putLt(BLK_RESPONSE, result);
	}
	
	/**
	 * Both strings are lower-cased before the list is split on "|" and searched, so case is
	 * ignored but a partial name never matches.
	 */
	private boolean isKnownFor(String agent, String knownAgents) {
		knownAgents = knownAgents.toLowerCase();
		agent = agent.toLowerCase();
		List<String> p = U.split(knownAgents, "|");
		return p.contains(agent);
	}
}
