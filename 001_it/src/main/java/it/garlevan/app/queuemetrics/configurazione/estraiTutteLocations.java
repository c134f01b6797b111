package it.garlevan.app.queuemetrics.configurazione;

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

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Extract the list of all the locations <br>
 * 
 * Location attributes are
 * <ul>
 * <li>{@code id_location} - location unique identifier
 * <li>{@code loc_name} - name of the location
 * <li>{@code loc_description} - description
 * <li>{@code n_agenti} - number of agents in the location
 * <li>{@code read_key} - key needed to read the location
 * </ul>
 */
public class estraiTutteLocations implements TpfProcessorInterface {

	/**
	 * Lists all locations ordered by name and fills in an agent count for each one.
	 */
	public void doRun(HttpServletRequest request, ServletContext application, Connection db) throws UserException,
	OptiLockException, TechException {

		/** get the stuff from session */
		HttpSession s = request.getSession();
		LContext ctx = (LContext) s.getAttribute("TPF_CONTESTO");
		LDecoder dec = (LDecoder) s.getAttribute("TPF_DECODER");
		LUser usr = (LUser) s.getAttribute("TPF_USER");

		// Column 3 (n_agenti) is read as 0 and overwritten for each row below.
		LTable tpeLoc = SQL.selectLt(db, "SELECT `id_location`, `loc_name`, "
				+ "`loc_description`, 0 as 'n_agenti', read_key FROM `locations` " + "ORDER BY loc_name");

		// qui riempio il numero di agenti per location
		for (int i = 0; i < tpeLoc.numRows(); ++i) {
			int id_location = tpeLoc.getI(i, 0);
			// One count query per location, matching agents on the location id. A location with no
			// agents keeps 0.
			int n = U.cint(SQL
					.selectScalare(db, "SELECT Count(*) FROM agenti_noti WHERE location = '" + id_location + "'"));
			tpeLoc.putI(i, 3, n);
		}

		ctx.putLt("DATI_locations", tpeLoc);

	}

}
///~
