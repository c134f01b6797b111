/*
 * Saves the class form held in the session context to arch_classes, choosing between update and
 * insert from the TABCLASSES_id_classe value. A positive id runs an UPDATE whose #VALORI# and
 * #OPTILOCK# placeholders are left for SQL.updateContext, then puts that id back in TPF_XPAR1. An
 * id of 0 runs an INSERT through SQL.insertContext and stores the value it returns in TPF_XPAR1.
 * Both calls receive the current user and KA.TABELLA_CLASSES as the table definition.
 */
package it.garlevan.app.helper.usradmin.classi;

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

public class salvaClasse implements TpfProcessorInterface {
	@Override
	public void doRun(HttpServletRequest request, ServletContext application, Connection connection) throws UserException, OptiLockException, TechException {
		// Recupero il contesto della sessione ...
		HttpSession sessione = request.getSession();
		LContext contesto = (LContext)sessione.getAttribute("TPF_CONTESTO");
		LDecoder decoder  = (LDecoder)sessione.getAttribute("TPF_DECODER");
		LUser usr         = (LUser)   sessione.getAttribute("TPF_USER");

		String sql = "";
		String[][] tabella = null;

		String retVal = "";
		String ris = "";
		
		String nomeTabella = "arch_classes";
		String nomeCampo   = "id_classe";
		
		// Definizione della tabella ...
		tabella = KA.TABELLA_CLASSES;
		// A negative id matches neither branch below, so nothing is written and TPF_XPAR1 keeps
		// its earlier value.
		int idCodice = contesto.getI("TABCLASSES_" + nomeCampo);
		
		// Valuto se devo fare UPD ...
		if (idCodice > 0) {
			// The #OPTILOCK# condition is joined to the id match with AND, so only the row with
			// this id can be changed, and the method declares OptiLockException.
			sql = "UPDATE " + nomeTabella 
					+ " SET #VALORI#  WHERE " + nomeCampo 
					+ " = '" + idCodice + "'"  
					+ "  AND #OPTILOCK# ";
			SQL.updateContext(connection, sql, usr, contesto, tabella);
			contesto.putI("TPF_XPAR1", idCodice);
		} else if (idCodice == 0) {
			// Valuto se devo fare INS ...
			sql = "INSERT INTO " + nomeTabella + " ( #COLONNE# ) VALUES ( #VALORI# )";
			retVal = SQL.insertContext(connection, sql, usr, contesto, tabella);
			// TPF_XPAR1 is the parameter classeDett reads its id from. After an insert it holds
			// whatever insertContext returned, stored as text.
			contesto.putS("TPF_XPAR1", retVal);
		}
	}
}
