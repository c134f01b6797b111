/*
 * Searches users by a substring of login or real name, optionally narrowed to one class. The
 * result goes under USRADMIN_lista_utenti. A readable summary of the criteria is stored under
 * STAMPA_stringa_ricerca. Class names for the summary come from the table that classiPerRicerca
 * stored. So when a class is chosen, that table must already be in the context.
 */
package it.garlevan.app.helper.usradmin;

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

// =================================================================================================

public class ricercaUtenti implements TpfProcessorInterface {

  @Override
  public void doRun(HttpServletRequest request, ServletContext context, Connection conn) throws UserException, OptiLockException, TechException  {

    // Recupera i gestori di container
    HttpSession session = request.getSession();

    LContext contesto = (LContext) session.getAttribute("TPF_CONTESTO");
    LDecoder decoder = (LDecoder) session.getAttribute("TPF_DECODER");
    LUser user = (LUser) session.getAttribute("TPF_USER");

    // Parametri di chiamata
    String blank = "";
    String users_string = contesto.getS("I_cerca_nome");
    int users_classe = contesto.getI("TABUSERS_cerca_classe");
    LTable classi = contesto.getLt( "ADM2_CLASSI_carica_combo_ricerca");
    
    // creo la query in base ai parametri
    String users_string_sql = users_string.replace("\\", "\\\\").replace("'", "''");
    // The join on U.classe = C.id_classe lists only users whose class exists in arch_classes. An
    // empty text gives '%%', which matches any non-null login or name.
    String sql = "SELECT U.user_id, U.login, U.real_name, U.abilitato, U.classe, U.chiavi_utente, C.nome_classe  " +
      " FROM arch_users AS U, arch_classes AS C " +
      " WHERE U.classe = C.id_classe "+
      "AND ( U.login like '%"+ users_string_sql+"%' OR U.real_name like '%"+ users_string_sql+"%' )";
    // Class 0 is the "All" row, so no class condition is added.
    if (users_classe !=0) sql += " AND C.id_classe  like '"+ users_classe+"' ";
    
     
    // esegue la query
    LTable lista_utenti = SQL.selectLt(conn, sql+" ORDER BY U.login");
    contesto.putLt("USRADMIN_lista_utenti",lista_utenti);  
    
    // Prepara stringa di riepilogo ricerca
    String stringaRicerca = "";
    String riepilogoRicerca = "";
    if (users_string.length()>0) {
      // la stessa stringa viene usata per la stampa
      stringaRicerca = " substring '"+ users_string +"' ";
      // esporta come parametro per la stampa
      contesto.putS("STAMPA_stringa_ricerca",stringaRicerca );
    }
    if (users_classe!=0) {
      String nomeClasse = "";
      String filterSpace = "";
      nomeClasse = decodificaClasse(classi,users_classe);
      if (stringaRicerca.length()>0) stringaRicerca = stringaRicerca + " -  ";
      stringaRicerca = stringaRicerca + "class '"+nomeClasse+"' ";
    }else{
      stringaRicerca = stringaRicerca + blank;
      // esporta come parametro per la stampa
      contesto.putS("STAMPA_stringa_ricerca",stringaRicerca );
    }
    // Example: text "ro" and class 2 named Admin give " substring 'ro'  -  class 'Admin' ", stored
    // as "Search by:  " plus that. With no text and class 0 the summary stays empty.
    if (stringaRicerca.length()>0) riepilogoRicerca = "Search by:  "+ stringaRicerca;
    
    contesto.putS("STAMPA_stringa_ricerca",riepilogoRicerca);
    
    
    
  }

  
  /**
   * Scans every row and compares column 0, passed through U.cint, with the id. A later match
   * overwrites an earlier one, and no match returns an empty string.
   */
  private String decodificaClasse(LTable classi, int users_classe){
    String FilterSpace = "", nomeClasse = "";
    int rowClassi =  classi.numRows();
    for( int i = 0 ; i<rowClassi;i++){
      if (U.cint(classi.getS(i, 0)) == users_classe){
        nomeClasse = classi.getS(i, 1);
      }
    }
    return nomeClasse;
  }
  
}
