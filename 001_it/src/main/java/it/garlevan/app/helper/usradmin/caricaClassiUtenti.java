/*
 * Prepares the class list for the user form. It first removes every TABUSERS_ field left in the
 * context, then reads id and name of each arch_classes row and stores that table under
 * ADM2_CLASSI_carica_combo. Unlike classiPerRicerca, it adds no "All" row, so only real classes
 * can be chosen.
 */
package it.garlevan.app.helper.usradmin;

import it.garlevan.tpf.SQL;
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

// =================================================================================================

public class caricaClassiUtenti implements TpfProcessorInterface {

  /** Legge le classi per la combo */
  @Override
  public void doRun(HttpServletRequest request, ServletContext context, Connection conn) throws UserException, OptiLockException, TechException  {

    // Recupera i gestori di container
    HttpSession session = request.getSession();

    LContext contesto = (LContext) session.getAttribute("TPF_CONTESTO");
    LDecoder decoder = (LDecoder) session.getAttribute("TPF_DECODER");
    LUser user = (LUser) session.getAttribute("TPF_USER");

    // Parametri di chiamata
    int users_id = contesto.getI("TPF_XPAR1");
    
    // elimino possibili residui
    contesto.eliminaPrefisso("TABUSERS_");
    
    // Recupero una lista di possibili classi per popolare combo 
    LTable combo;
    // Column 0 holds the class id and column 1 the name, sorted by name; this is the same shape
    // classiPerRicerca builds.
    combo = SQL.selectLt(conn,"SELECT id_classe, nome_classe FROM arch_classes ORDER BY nome_classe ");
    contesto.putLt( "ADM2_CLASSI_carica_combo",combo);
    
  }




}
