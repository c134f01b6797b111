/*
 * Deletes a user from arch_users in two requests. The first call with an id from TPF_XPAR1 only
 * stores that id under DATI_id_temporaneo_cancellazione_user and throws a UserException asking for
 * a second press. A second call with the same id deletes the row, logs the statement and clears
 * the stored id. A call with a different id replaces the stored one and asks again.
 */
package it.garlevan.app.helper.usradmin;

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

/**
 * Esegue la cancellazione effettiva dell'utente,
 * prima chiedendo una conferma.
 **/  
// =================================================================================================

public class cancellaUtente implements TpfProcessorInterface {

  @Override
  public void doRun(HttpServletRequest request, ServletContext context, Connection conn) throws UserException, OptiLockException, TechException  {

    // Recupera i gestori di container
    HttpSession session = request.getSession();
    LContext contesto = (LContext) session.getAttribute("TPF_CONTESTO");
    LDecoder decoder = (LDecoder) session.getAttribute("TPF_DECODER");
    LUser user = (LUser) session.getAttribute("TPF_USER");
    
    // Lettura parametri di chiamata
    String users_id = contesto.getS("TPF_XPAR1");

    // Esegue l'operazione di cancellazione
    String blank = " ";
    String users_id_tmp = users_id;
    // The ids are compared ignoring case. Example: the first "12" finds a different stored value,
    // stores "12" and throws; the next "12" matches and deletes.
    if (!users_id.equalsIgnoreCase(contesto.getS("DATI_id_temporaneo_cancellazione_user"))){
      // Cancellazione non confermata
      contesto.putS("DATI_id_temporaneo_cancellazione_user", users_id_tmp);
      throw new UserException("To delete this user push Delete one more time");
    }else{
      // Cancellazione confermata  
      String sql = "DELETE FROM arch_users WHERE user_id = '"+users_id_tmp.replace("\\", "\\\\").replace("'", "''")+"'";
      SQL.execSql(conn, sql);
      U.log(request, context, "SQL chiamato:" + sql); 
      // Clearing the stored id makes a later press on the same user ask for confirmation again.
      contesto.putS("DATI_id_temporaneo_cancellazione_user","");

    }
  }
}
