/*
 * Writes the user form back to arch_users, using the column-to-key pairs of KA.TABELLA_USERS.
 * TABUSERS_user_id picks the operation. A positive id updates that row, with the #OPTILOCK# marker
 * in the WHERE clause next to the key. Id 0 inserts a row and stores the value returned by
 * SQL.insertContext in TPF_XPAR1. After either branch, TPF_XPAR1 holds the id of the saved record,
 * the key caricaUtente reads to load a user. A negative id writes nothing.
 */
package it.garlevan.app.helper.usradmin;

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

/**
 * Salva i dati nella tabella utenti
 **/  
// =================================================================================================

public class salvaUtente implements TpfProcessorInterface {

  @Override
  public void doRun(HttpServletRequest request, ServletContext context, Connection conn) throws UserException, OptiLockException, TechException  {

    // Recupera i gestori di container
    HttpSession session = request.getSession();
    LContext contesto = (LContext) session.getAttribute("TPF_CONTESTO");
    LDecoder decoder = (LDecoder) session.getAttribute("TPF_DECODER");
    LUser user = (LUser) session.getAttribute("TPF_USER");

    // Carica i dati
    String KK[][] = null;  
    String blank = "";
    String xx = "";
    
    KK = KA.TABELLA_USERS;
    String tabella = "arch_users";
    String campoChiave = "user_id";
    
    // Per sapere se fare insert o update
    int user_id = contesto.getI("TABUSERS_user_id");
    // Id 0 comes from caricaUtente clearing the TABUSERS_ fields for a new user; a positive id
    // comes from loading an existing one.
    if (user_id>0) {
      // ordina di fare update
      SQL.updateContext(conn, "UPDATE "+ tabella + " SET #VALORI# " +
                                    " WHERE "+campoChiave+" = '"+user_id+"'  AND #OPTILOCK# ",
              user, contesto, KK );
      // The update branch stores the id as an int and the insert branch as a string, both under
      // TPF_XPAR1.
      contesto.putI("TPF_XPAR1", user_id);

    } else if (user_id==0) {
      // ordina di fare insert e ritorna il codice
      xx = SQL.insertContext(conn, "INSERT INTO "+ tabella+ " ( #COLONNE# ) VALUES ( #VALORI# )",
              user, contesto, KK ); 
      
      //ritorna il codice univoco del record
      contesto.putS("TPF_XPAR1",xx);
    }
    
  }




}
