/*
 * Deletes a class record from arch_classes only after two requests in a row name the same id. The
 * first request stores its TPF_XPAR1 value in the session context under
 * DATI_id_temporaneo_cancellazione_classe and throws a UserException asking the user to press
 * Delete again. A second request with the same id runs the DELETE, logs the statement and clears
 * the stored id.
 */
package it.garlevan.app.helper.usradmin.classi;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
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

public class cancellaClasse implements TpfProcessorInterface {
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
		String xpar1 = contesto.getS("TPF_XPAR1");

		retVal = " ";
		// La cancellazione avviene solo alla seconda conferma sullo stesso ID
		if (xpar1.equalsIgnoreCase(contesto.getS("DATI_id_temporaneo_cancellazione_classe"))) {
			// The id is read again here through getI, the integer reading of the same TPF_XPAR1
			// parameter that was compared above as text.
			sql = "DELETE FROM arch_classes WHERE id_classe = '" + contesto.getI("TPF_XPAR1") + "'";
			SQL.execSql(connection,sql); 
			U.log(request,application,"SQL chiamato:" + sql);
			// Clearing the pending id means any further Delete on this class needs two presses
			// again.
			contesto.putS("DATI_id_temporaneo_cancellazione_classe", "");
		} else {
			contesto.putS("DATI_id_temporaneo_cancellazione_classe", xpar1);
			throw new UserException("To delete this class push Delete one more time");  
		}
}
}
