/*
 * Request processor that runs the CryFeatIniter verification unless the licman.overrideCry
 * property is set to true. It logs the override flag before the check. The success line is logged
 * only after verify returns, and never when the check is skipped.
 */
package it.garlevan.app.queuemetrics.autenticazione;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;
import it.garlevan.tpf.transaction.cs.CryFeatIniter;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class testNLicMod implements TpfProcessorInterface{

    @Override
    public void doRun(HttpServletRequest request, ServletContext context, Connection aCon)
            throws UserException, OptiLockException, TechException {
        HttpSession session=request.getSession();
        LContext jCont=(LContext)session.getAttribute("TPF_CONTESTO");
        LDecoder jDec=(LDecoder)session.getAttribute("TPF_DECODER");
        LUser jUS=(LUser)session.getAttribute("TPF_USER");

        // Only the text "true", in any letter case, turns on the override. A missing property
        // falls back to "false", so by default the check runs.
        boolean isOverride = FA.props(context).getS("licman.overrideCry", "false").equalsIgnoreCase("true");
        U.log( request, context, "Checking CryFeatIniter... Override?" + isOverride);
        
        if ( !isOverride ) {
            CryFeatIniter cf = new CryFeatIniter();
            cf.verify();
            U.log( request, context, "Check Completed OK");
        }
        
    }
}
