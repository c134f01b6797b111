/*
 * Builds the list of QA forms the session user may report on. It reads every form ordered by name
 * and keeps only those whose seckey_report value is a key the user holds. The filtered table goes
 * into QAR_ltFormsReports, and a UserException is raised when no form remains.
 */
package it.garlevan.app.queuemetrics.caricamento.QA;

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

public class findPossibleQAForms implements TpfProcessorInterface {
    @Override
    public void doRun(HttpServletRequest request, ServletContext context, Connection con)
            throws UserException, OptiLockException, TechException {

        HttpSession session = request.getSession();
        LContext l = (LContext)session.getAttribute("TPF_CONTESTO");
        LDecoder decoder = (LDecoder)session.getAttribute("TPF_DECODER");
        LUser formUser = (LUser)session.getAttribute("TPF_USER");

        LTable lt = SQL.selectLt(con,"SELECT `form_id`, `nome_form`, `seckey_report`   " +
                "FROM `qa_forms`  " +
                "ORDER BY nome_form ");

        // Ora includi nella lista dei form disponibili SOLO QUELLI abilitati per questo utente:
        LTable ltnew = new LTable();

        // Column 2 is seckey_report. For example, forms keyed A and B seen by a user who holds
        // only A leave one row.
        for (int n = 0; n < lt.numRows(); n++){
            if (formUser.hasKey( lt.getS(n, 2) )){
                ltnew.addLtRow(lt, n);
            }
        }

        l.putLt("QAR_ltFormsReports", ltnew);

        // The filtered table is already in the context, so on this error the context holds an
        // empty list.
        if (ltnew.numRows() == 0){
            throw new UserException("No QA forms available for this user.");
        }

    }
}
