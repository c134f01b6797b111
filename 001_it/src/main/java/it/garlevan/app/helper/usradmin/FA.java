/*
 * Turns the audit columns already loaded into a context under a table prefix into display strings.
 * For creation and for the last change, it joins the user's login and id with the date, rewritten
 * from "yyyy-MM-dd HH:mm:ss" to "dd/MM/yyyy, H:mm". The results go under prefix_nomedata_insert
 * and prefix_nomedata_update. decodeNomeUtente builds the "login [id]" part from arch_users.
 * Callers must load the prefixed fields first, as caricaUtente does with TABUSERS.
 */
package it.garlevan.app.helper.usradmin;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.Date;

// _________________________________________________________________________________________________

public class FA {
  
  /** Interpreta i dati tecnici*/
  public static void decodeDatiTecnici(Connection conn, LContext contesto, String prefissoTabella) throws TechException  {
    // Decodifica utenti creazione e aggiornamento
    String campoIdUtenteCreazione = prefissoTabella + "_sys_user_creazione";
    // With prefix "TABUSERS" this reads TABUSERS_sys_user_creazione; a creator id of 0 gives "-"
    // without a query.
    int idUtenteCreazione = contesto.getI(campoIdUtenteCreazione);
    String nomeUtenteCreazione = decodeNomeUtente(conn,idUtenteCreazione);

    String campoDataCreazione = prefissoTabella + "_sys_dt_creazione";
    String dtCreazioneString = contesto.getS(campoDataCreazione);
    Date dataCreazione = U.stringToDate(dtCreazioneString, "yyyy-MM-dd HH:mm:ss");
    String dataCreazioneDecodificata = U.gtData( "dd/MM/yyyy, H:mm", dataCreazione);
    // For login admin and id 3, the stored value is "admin [3], " followed by the formatted
    // creation date.
    contesto.putS(prefissoTabella + "_nomedata_insert", nomeUtenteCreazione + ", " + dataCreazioneDecodificata);

    // Aggiornamento
    String campoIdUtenteAggiornamento = prefissoTabella + "_sys_user_modifica";
    int idUtenteAggiornamento = contesto.getI(campoIdUtenteAggiornamento);
    // An id of zero or less means no change was ever recorded; the update key is then overwritten
    // with an empty string, so no value from an earlier record stays in the context.
    if (idUtenteAggiornamento > 0) {

      String nomeUtenteAggiornamento = decodeNomeUtente(conn,idUtenteAggiornamento);

      String campoDataAggiornamento = prefissoTabella + "_sys_dt_modifica";
      String dtAggiornamentoString = contesto.getS(campoDataAggiornamento);
      Date dataAggiornamento = U.stringToDate(dtAggiornamentoString, "yyyy-MM-dd HH:mm:ss");
      String dataAggiornamentoDecodificata = U.gtData( "dd/MM/yyyy, H:mm", dataAggiornamento);
      contesto.putS(prefissoTabella + "_nomedata_update", nomeUtenteAggiornamento + ", " + dataAggiornamentoDecodificata);
    } else {
      // non sono mai stati aggiornati
      contesto.putS(prefissoTabella + "_nomedata_update", "");
    }

  }

  public static String decodeNomeUtente(Connection conn, int idUtente) throws TechException {
    // Id 0 returns "-" without a query; any other id, negative ones included, queries arch_users
    // and yields "login [id]".
    if (idUtente==0) { 
      return "-";
    } else {
      String nomeUtente = SQL.selectScalare(conn, "SELECT login FROM arch_users WHERE user_id = '"+idUtente+"'");
      return nomeUtente + " [" + idUtente + "]";
    }
  }
}
