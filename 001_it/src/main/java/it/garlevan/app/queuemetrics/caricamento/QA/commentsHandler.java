/*
 * Handles QA comment actions on a call. doRun takes the context, decoder and user from the session
 * and keeps the request and servlet context; doRunExternal then switches on QAE_mode to add a
 * plain comment, add a comment tied to a form item, disable one comment or disable all of a call's
 * comments. For every mode it then reloads the call's active comments into QAE_Comments. Deletions
 * only set enabled to 0 and need the QA_REMOVE key. They log through SysLog with the stored
 * request and context, which stay null unless doRun has run on this instance.
 */
package it.garlevan.app.queuemetrics.caricamento.QA;

import it.garlevan.app.queuemetrics.autenticazione.SysLog;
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

public class commentsHandler implements TpfProcessorInterface {

    // Only for the syslog of the delete methods.
    private HttpServletRequest request;
    private ServletContext context;

    // Indici per le colonne di un LTable contenente i commenti associati a una chiamata:
    public static final int COMMENT_ID_COL = 0;
    public static final int COMMENT_VALUE = 1;
    public static final int COMMENT_CREATION_TIMESTAMP = 2;
    public static final int COMMENT_CREATION_USER_ID = 3;
    public static final int COMMENT_CREATION_USER_NAME = 4;
    public static final int COMMENT_QA_FORM_ID = 5; //ID del form sorgente per il commento
    public static final int COMMENT_QA_FORM_ITEM_CODE = 6; //codice item sorgente per il commento

    @Override
    public void doRun(HttpServletRequest request, ServletContext context, Connection con)
            throws  UserException, OptiLockException, TechException {

        HttpSession session = request.getSession();
        // The session attributes are cast without checks, so the session must already hold them.
        LContext l = (LContext) session.getAttribute("TPF_CONTESTO");
        LDecoder decoder = (LDecoder) session.getAttribute("TPF_DECODER");
        LUser u = (LUser) session.getAttribute("TPF_USER");

        // Only for the syslog of the delete methods.
        this.request = request;
        this.context = context;
        doRunExternal(l, u, decoder, context, con);

    }

    public void doRunExternal(LContext l, LUser u, LDecoder decoder, ServletContext context, Connection con)
            throws  UserException, OptiLockException, TechException {
        String callId = l.getS("QAE_astclid");

        // Lowercasing lets "C" and "c" match. Any other mode skips straight to the reload.
        switch (l.getS("QAE_mode").toLowerCase()) {
            case "c":
                addComment(con, callId, u, l.getS("QAE_comment") );
                // Clearing the field means a repeated request in mode c finds an empty text, and
                // addComment then inserts nothing.
                l.putS("QAE_comment", "");
                break;
            case "q":
                String commText = l.getS("QAE_itemCommentTextArea");
                addCommentForQAItem(con, callId, l.getS("QAE_formId"), l.getS("QAE_commentItemId"), u, commText);
                break;

            case "d":
                int commentId = l.getI("QAE_CommentId");
                deleteComment(con, commentId, u);
                break;
            case "e":
                deleteAllComments(con, callId, u);
                break;
        }

        // This runs for every mode, including unknown ones, so the context always holds the
        // current comment list.
        l.putLt("QAE_Comments", readComments(con, callId, l.getS("QAE_formId")) );
    }

    /**
     * Legge dal DB tutti i commenti attivi associati a una chiamata.
     *
     */
    public static LTable readComments(Connection con, String callId, String sFormId) throws TechException {

        LTable ltRes;
        ltRes = new LTable();

        // An empty call id returns an empty table without querying the database.
        if (callId.length() > 0) {

            // Crea l'LTable
            String query = "SELECT A.comment_id, A.form_comment, A.sys_dt_creazione, A.sys_user_creazione, U.login, A.qaform_id, A.item_code " +
                    "FROM qa_comments as A  LEFT JOIN arch_users AS U ON A.sys_user_creazione = U.user_id WHERE A.enabled = 1 AND A.call_id = " + SQL.qq(callId);

            // With no form id, or one that converts to 0, all comments come newest first.
            // Otherwise the selected form's comments come first and then those of other forms,
            // each group newest first. For example, with form 3 and comments on forms 3 and 0, the
            // form-3 rows precede the form-0 rows.
            if (sFormId.length() == 0 || U.cint(sFormId) == 0){
                ltRes = SQL.selectLt(con, query + " ORDER BY A.sys_dt_creazione DESC");
            }
            else {
                ltRes = SQL.selectLt(con, query +" AND A.qaform_id = " + U.cint(sFormId) + " ORDER BY A.sys_dt_creazione DESC");

                LTable comOtherForms = SQL.selectLt(con, query +" AND A.qaform_id != " + U.cint(sFormId) + " ORDER BY A.sys_dt_creazione DESC");

                ltRes.concat(comOtherForms);

            }


            // Tratta le righe che corrispondono ad utenti cancellati:
            for (int i = 0; i < ltRes.numRows(); i++){

                // Where the join found no login, the label becomes "#" plus the user id; for
                // example, user 42 shows as "#42".
                if (ltRes.getS(i, COMMENT_CREATION_USER_NAME).length() == 0){
                    int iUserId = ltRes.getI(i, COMMENT_CREATION_USER_ID);
                    ltRes.putS(i, COMMENT_CREATION_USER_NAME, "#" + iUserId);
                }
            }
        }

        return ltRes;
    }

    /**
     * Aggiunge un commento a una chiamata.
     *
     */
    public static void addComment(Connection con, String callId, int formId, LUser u,   String sComment) throws TechException, OptiLockException {

        // Nothing is stored when the call id or the text is empty. A negative form id is clamped,
        // so -1 is stored as 0.
        if (callId.length() != 0 && sComment.length() != 0) {
            // Crea il commento:
            if (formId < 0){
                formId = 0;
            }

            SQL.insertSql(con, "INSERT INTO qa_comments (call_id, qaform_id, form_comment, #INS_COLS#) " +
                    "VALUES ('" +
                    SQL.quoteString(callId) + "','" + formId + "','" + SQL.quoteString(sComment) +
                    "', #INS_VALS# )", u);
        }
    }

    /**
     * Plain comments are stored with form id 0, so they show among the other-form rows whenever a
     * form is selected.
     */
    private void addComment(Connection con, String callId, LUser u, String sComment)throws TechException, OptiLockException {
        addComment(con, callId, 0, u, sComment);
    }

    private void addCommentForQAItem(Connection con, String callId, String formId, String itemCode,  LUser u, String commText) throws TechException, OptiLockException{

        // Unlike addComment, the form id here is inserted as a quoted string with no clamping, and
        // only the call id and text are checked.
        if (callId.length() != 0 && commText.length() != 0) {
            // Crea il commento:
            String query ="INSERT INTO qa_comments (call_id, qaform_id, item_code, form_comment, #INS_COLS#) " +
                    "VALUES ('" +
                    SQL.quoteString(callId) + "','" + SQL.quoteString(formId) + "','" + SQL.quoteString(itemCode) + "','" + SQL.quoteString(commText) +
                    "', #INS_VALS# )";

            System.out.println(query);

            SQL.insertSql(con, query, u);
        }
    }


    /**
     * Rimuove un commento dal sistema.
     */
    private void deleteComment(Connection con, int commentId, LUser u) throws TechException, OptiLockException {

        // Without the key the method returns quietly without an exception, and the following
        // reload still lists the comment.
        if (!u.hasKey("QA_REMOVE")) {
            return; // Questione di sicurezza: serve la chiave utente QA_REMOVE
        }

        if (commentId == 0) {
            return;
        }

        // Recupera il valore per sys_optilock:
        int optiLock = SQL.selectInt(con, "SELECT `sys_optilock` FROM `qa_comments` WHERE `comment_id` = " + commentId);

        // Esegue l'update
        SQL.updateSql(con, "UPDATE `qa_comments` SET `enabled` =  '0', #UPD_FIELDS# " +
                "WHERE `comment_id` = '" + commentId + "' AND #OPTILOCK#", u, Integer.toString(optiLock));

        // Aggiorna il syslog
        SysLog s = new SysLog();
        // These are the request and context fields stored by doRun.
        s.init(u, request, context);
        s.logQACommentDeletion(con, commentId);
    }


    /**
     * Rimuove tutti i commenti associati alla chiamata indicata.
     */
    private void deleteAllComments(Connection con, String callId, LUser u) throws TechException, OptiLockException {

        if (!u.hasKey("QA_REMOVE")) {
            return; // Questione di sicurezza: serve la chiave utente QA_REMOVE
        }

        // Esegue l'update
        SQL.execSql(con, "UPDATE `qa_comments` SET `enabled` = '0', `sys_dt_modifica` = " + SQL.now() + ", " +
                "`sys_user_modifica` = '" + u.getUserId() + "', `sys_optilock` = sys_optilock+1 " +
                "WHERE call_id = '" + SQL.quoteString(callId) + "'");

        // Aggiorna il syslog
        SysLog s = new SysLog();
        s.init(u, request, context);
        s.logQACommentsDeletion(con, callId);

    }
}
