/*
 * Returns the pause codes that a named agent's own user account may read. It first checks that the
 * name exists both as a known agent and as a user login. It then authenticates that user through a
 * LogOn built from the application properties, so the user's keys can be tested. Each pause code,
 * in description order, is kept only if the user holds its read key, and the kept rows go into the
 * Response block of the session context.
 */
package it.garlevan.app.queuemetrics.xmlrpc.getInfo;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.LogonException;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;
import it.garlevan.tpf.transaction.user.LogOn;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Returns the pause codes available to an agent
 *
 */
public class PauseCodesForAgent implements TpfProcessorInterface {

	/** Attributi in ingresso */
	public static final String ATTR_AGENT_NAME = "Agent_Name";

	/** Blocchi in uscita */
	public static final String BLK_RESPONSE = "Response";

	@Override
	public void doRun(HttpServletRequest req, ServletContext config, Connection c) throws UserException, OptiLockException, TechException {
		HttpSession ss = req.getSession();
		LContext contesto = (LContext) ss.getAttribute("TPF_CONTESTO");
		LDecoder d = (LDecoder) ss.getAttribute("TPF_DECODER");
		LUser utente = (LUser) ss.getAttribute("TPF_USER");

		String nomeAgente = contesto.getS(ATTR_AGENT_NAME);
		LProperties props = FA.props(config);

		// Make sure this agent exists, and he has a user as well
		if (SQL.selectInt(c, "select id_agente from agenti_noti where nome_agente = '" + SQL.quoteString(nomeAgente) + "'") == 0)
			throw new TechException("Unknown agent " + nomeAgente);

		// Both lookups must return a non-zero id, and the same name string is used for the agent
		// and for the user login.
		if (SQL.selectInt(c, "select user_id from arch_users where login = '" + SQL.quoteString(nomeAgente) + "'") == 0)
			throw new TechException("Unknown user " + nomeAgente);

		LogOn logon = FA.buildLogOn(c, props);
		LUser utenteAgente = null;
		try {
			// The agent's user is needed so hasKey can be tested below; a LogonException is
			// rewrapped as a TechException, which stops the call before any output is stored.
			utenteAgente = logon.autenticaUser(nomeAgente, "x", false, true);
		} catch (LogonException l) {
			throw new TechException("Could not log on " + nomeAgente + " - " + l.toString());
		}

		// Carico i dati
		LTable result = new LTable();

		// Quali codici di pausa può usare l'agente?
		LTable ltPauseCodes = SQL.selectLt(c, "select pcode, pcode_desc, read_key, isBillable, isPayable from pause_codes order by pcode_desc");
		for (int xq = 0; xq < ltPauseCodes.numRows(); xq++) {
			// Column 2 is read_key, following the order of the select list above.
			String readKey = ltPauseCodes.getS(xq, 2);
			// L'utente dell'agente ha la chiave di lettura?
			if (utenteAgente.hasKey(readKey)) {
				int r = result.numRows();
				// LTW: agente
				result.putS(r, 0, nomeAgente);
				// DHC: codice
				result.putS(r, 1, ltPauseCodes.getS(xq, 0));
				// LW: descrizione
				result.putS(r, 2, ltPauseCodes.getS(xq, 1));
				// DHC: billable / payable
				result.putS(r, 3, mkCode(ltPauseCodes.getI(xq, 4), ltPauseCodes.getI(xq, 3)));
			}
		}

		contesto.putLt(BLK_RESPONSE, result);
	}

	/**
	 * Any value above zero counts as set, so billable 1 and payable 0 gives "BNP", and both zero
	 * gives "NBNP".
	 */
	private String mkCode(int isPayable, int isBillable) {
		String ret = "";
		if (isBillable > 0)
			ret += "B";
		else
			ret += "NB";

		if (isPayable > 0)
			ret += "P";
		else
			ret += "NP";

		return ret;
	}
}
