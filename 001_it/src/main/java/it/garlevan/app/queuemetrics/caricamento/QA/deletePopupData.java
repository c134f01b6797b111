package it.garlevan.app.queuemetrics.caricamento.QA;

import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Removes saved QA form rows for good. Mode "D" identifies them by form, call, agent and queue;
 * mode "A" by qadata_id. Both need the QA_REMOVE key, and without it nothing happens.
 */
public class deletePopupData extends savePopupData {

    @Override
    public void doRun(HttpServletRequest request, ServletContext context, Connection con)
            throws  UserException, OptiLockException, TechException {

        HttpSession session = request.getSession();
        LContext l = (LContext) session.getAttribute("TPF_CONTESTO");
        LDecoder decoder = (LDecoder) session.getAttribute("TPF_DECODER");
        LUser u = (LUser) session.getAttribute("TPF_USER");


        String sMode = l.getS("QAE_mode");
        if (sMode.compareToIgnoreCase("D") == 0 && u.hasKey("QA_REMOVE")) {
            // estraggo il valore di agente, callid, form id e coda per individuare il form da cancellare

            String sAgent = l.getS("QAE_agent");
            String sCallId = l.getS("QAE_astclid");
            int iFormId = l.getI("QAE_formId");
            String sQueue = l.getS("QAE_queue");

            // Cancella solo se esiste gia un form salvato per i campi id_form, astcallid, agent e coda passati.
            if (checkIfAlreadyExists(con, u, iFormId, sCallId, sAgent, sQueue)) {
                deleteFormData(request, context,con, u, iFormId, sCallId, sAgent, sQueue);
            }

        }

        if(sMode.compareToIgnoreCase("A") == 0 && u.hasKey("QA_REMOVE")){

            // Estraggo il valore di deleteId dal contesto e lo utilizzo per rimuovere l'elemento
            int iDataId = l.getI("QAE_deleteId");
            if (iDataId > 0){
                if (checkIfAlreadyExists(con, u, iDataId)){
                    deleteFormData(request, context, con, u, iDataId);
                }
            }
            // Cleared even when nothing was deleted, so a later request does not pick up the same
            // id.
            l.putI("QAE_deleteId", 0);
        }


    }

    /**
     * Effettua la cancellazione di una form QA esistente (si cancellano proprio i dati).
     * @param request Oggetto richiesta
     * @param context Oggetto context
     * @param con connessione al DB
     * @param u utente che sta cancellando la form
     * @param iFormId id della form qa
     * @param sCallId call id
     * @param sAgent agent della call
     * @param sQueue coda di provenienza
     * @throws TechException
     */
    private void deleteFormData(HttpServletRequest request, ServletContext context,Connection con, LUser u, int iFormId, String sCallId,
                                String sAgent, String sQueue) throws TechException {
        // estraggo il contenuto del dato rimosso per poterlo memorizzare nel syslog
        LTable ltResult = SQL.selectLt(con, "SELECT * FROM `qa_data` WHERE `form_id` = '" + iFormId +
                "' AND `call_id` = '" + SQL.quoteString(sCallId) + "' AND `call_agent` = '" + SQL.quoteString(sAgent) + "' AND `call_queue` = '" + SQL.quoteString(sQueue) + "'");

        // Creo la stringa contenente il dato rimosso, concatenando i dati salvati in LTable con la virgola in mezzo
        StringBuffer sbDeletedData = new StringBuffer();

        // Only the first result row is logged, as column values each followed by a comma, e.g.
        // "5,abc,3,".
        for(int i=0; i < ltResult.nCols(); i++){
            sbDeletedData.append(ltResult.getS(0,i)).append(",");
        }

        // Storicizzazione del dato rimosso su syslog
        SysLog s = new SysLog();
        s.init(u, request, context);
        // The syslog entry is written before the DELETE, while the row content still exists.
        s.logQAFormDeletion(con, sbDeletedData.toString());

        // Every row matching the four values is removed, even though only the first one was
        // logged.
        SQL.execSql(con,"DELETE FROM `qa_data`  WHERE `form_id` = '" + iFormId +
                "' AND `call_id` = '" + SQL.quoteString(sCallId) + "' AND `call_agent` = '" + SQL.quoteString(sAgent) + "' AND `call_queue` = '" + SQL.quoteString(sQueue) + "'");
    }


    /**
     * Elimina il form salvato indicato dal parametro iDataId
     * @param request Oggetto richiesta
     * @param con connessione al DB
     * @param u utente che sta cancellando la form
     * @param iDataId id del dato del form da cancellare
     * @throws TechException
     */
    private void deleteFormData(HttpServletRequest request, ServletContext context, Connection con, LUser u, int iDataId) throws TechException {
        // estraggo il contenuto del dato rimosso per poterlo memorizzare nel syslog
        LTable ltResult = SQL.selectLt(con, "SELECT * FROM `qa_data` WHERE `qadata_id` = '" + iDataId + "'");

        // Creo la stringa contenente il dato rimosso, concatenando i dati salvati in LTable con la virgola in mezzo
        StringBuilder sb = new StringBuilder();

        for(int i=0; i < ltResult.nCols(); i++){
            sb.append(ltResult.getS(0,i)).append(",");
        }

        // Storicizzazione del dato rimosso su syslog
        SysLog s = new SysLog();
        s.init(u, request, context);
        s.logQAFormDeletion(con, sb.toString());

        SQL.execSql(con,"DELETE FROM `qa_data`  WHERE `qadata_id` = '" + iDataId + "'");

    }


}
