/*
 * Prepares the detail data for one class, using the integer TPF_XPAR1 from the session context as
 * its id. For a positive id it counts the users whose classe column matches that id. It stores the
 * count both as a display sentence and as the bare value. It then loads the class row into the
 * context through SQL.selectContext and runs FA.decodeDatiTecnici on the TABCLASSES entries. An id
 * of 0 removes every TABCLASSES_ entry so the form starts empty for a new class. A negative id
 * leaves the context unchanged.
 */
package it.garlevan.app.helper.usradmin.classi;

import it.garlevan.app.helper.usradmin.FA;
import it.garlevan.app.helper.usradmin.KA;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class classeDett implements TpfProcessorInterface {
	@Override
	public void doRun(HttpServletRequest request, ServletContext application, Connection connection) throws UserException, OptiLockException, TechException {
		// Recupero il contesto della sessione ...
		HttpSession sessione = request.getSession();
		LContext contesto = (LContext)sessione.getAttribute("TPF_CONTESTO");
		LDecoder decoder  = (LDecoder)sessione.getAttribute("TPF_DECODER");
		LUser usr         = (LUser)   sessione.getAttribute("TPF_USER");

		String retVal = "";
		String sql = "";
 
		// Recupero i parametri di chiamata ...
		int    xpar1  = contesto.getI("TPF_XPAR1");
		 
		if (xpar1 > 0) {
			// Conto gli utenti collegati ....
			String gid = SQL.selectScalare(connection,"SELECT COUNT(*) FROM arch_users WHERE classe = '" + xpar1 + "'");
			contesto.putS("STAMPA_stringa_num_utenti","Number of users belonging to this class: '" + gid + "'");
			contesto.putS("STAMPA_num_utenti",gid);
			// Leggo l'oggetto dal disco ...
			sql = "select #CAMPI# from arch_classes WHERE id_classe = '" + xpar1 + "' ";
			SQL.selectContext(connection,sql, contesto, KA.TABELLA_CLASSES);
			FA.decodeDatiTecnici(connection, contesto, "TABCLASSES");
		} else if (xpar1 == 0) {
			// Dati nuovi ...
			contesto.eliminaPrefisso("TABCLASSES_");
		}
	}
}
