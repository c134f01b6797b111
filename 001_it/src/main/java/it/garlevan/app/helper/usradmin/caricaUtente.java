/*
 * Loads one user into the context for the edit form, keyed by the id in TPF_XPAR1. A positive id
 * selects the columns listed in KA.TABELLA_USERS from arch_users, then FA adds the display strings
 * for creation and change. Id 0 means a new user, so every TABUSERS_ field is removed and the form
 * starts empty. A negative id leaves the context as it is.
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
 * Legge la scheda utente, la decodifica e la mette in sessione.
 **/  
// =================================================================================================

public class caricaUtente implements TpfProcessorInterface {

  @Override
  public void doRun(HttpServletRequest request, ServletContext context, Connection conn) throws UserException, OptiLockException, TechException  {

    // Recupera i gestori di container
    HttpSession session = request.getSession();
    LContext contesto = (LContext) session.getAttribute("TPF_CONTESTO");
    LDecoder decoder = (LDecoder) session.getAttribute("TPF_DECODER");
    LUser user = (LUser) session.getAttribute("TPF_USER");
    
    // Lettura parametri passati in chiamata
    int users_id = contesto.getI("TPF_XPAR1");

    if (users_id>0) {
      // Each KA.TABELLA_USERS row pairs a column name with its TABUSERS_ context key, for example
      // user_id with TABUSERS_user_id.
      SQL.selectContext(conn, "select #CAMPI# from arch_users WHERE user_id = '"+users_id+"' ", contesto, KA.TABELLA_USERS);
      // Must follow the select, because FA reads the TABUSERS_sys_ keys that the select has just
      // put in the context.
      FA.decodeDatiTecnici(conn, contesto, "TABUSERS");
      
    } else if (users_id==0) {
      // nuovo utente: elimina i campi della tabella dal contesto
      contesto.eliminaPrefisso("TABUSERS_");
    }
  }




}
