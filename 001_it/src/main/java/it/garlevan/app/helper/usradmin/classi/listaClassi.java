/*
 * Builds the class list for the admin screen. One query reads id, name, description and chiavi
 * from every row of arch_classes, ordered by name. The result of SQL.selectLt is stored in the
 * session context under USRADMIN_lista_classi. The TPF_XPAR1 value, the decoder and the user taken
 * from the session have no part in the result.
 */
package it.garlevan.app.helper.usradmin.classi;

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

public class listaClassi implements TpfProcessorInterface {
	@Override
	public void doRun(HttpServletRequest request, ServletContext application, Connection connection) throws UserException, OptiLockException, TechException {
		// Recupero il contesto della sessione ...
		HttpSession sessione = request.getSession();
		LContext contesto = (LContext)sessione.getAttribute("TPF_CONTESTO");
		LDecoder decoder  = (LDecoder)sessione.getAttribute("TPF_DECODER");
		LUser usr         = (LUser)   sessione.getAttribute("TPF_USER");

		// Recupero i parametri di chiamata ...
		int xpar1 = contesto.getI("TPF_XPAR1"); 
		
		contesto.putLt("USRADMIN_lista_classi",
				SQL.selectLt(
						connection,
						"SELECT id_classe, nome_classe, des_classe, chiavi FROM arch_classes ORDER BY nome_classe "
					)
				);
	}
}
