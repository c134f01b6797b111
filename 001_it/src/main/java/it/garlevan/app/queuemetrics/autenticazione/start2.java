/*
 * Request processor that prepares the session's context objects and then records in the context,
 * under SYS_DESTINAZIONE, whether the session belongs to a logged-in user: "USER" when the user id
 * is positive, an empty string otherwise.
 */
package it.garlevan.app.queuemetrics.autenticazione;

import it.garlevan.app.queuemetrics.jdbcTester.dbUpdater;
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

public class start2 implements TpfProcessorInterface{

    @Override
    public void doRun(HttpServletRequest request, ServletContext context, Connection aCon)
            throws UserException, OptiLockException, TechException {
        HttpSession session=request.getSession();
        // Called first, with the Accept-Language header of the request, so its work on the session
        // comes before the attribute reads below.
        start.initOggettiContesto(session, context, request.getHeader("Accept-Language"));
        LContext jCont=(LContext)session.getAttribute("TPF_CONTESTO");
        LDecoder jDec=(LDecoder)session.getAttribute("TPF_DECODER");
        LUser jUS=(LUser)session.getAttribute("TPF_USER");

        dbUpdater.getMaximumUpdateVersion();
        // U.cint turns the user id into an int; only a positive id counts as a known user, while
        // zero or a negative id leaves the destination empty.
        if( U.cint(jUS.getUserId())>0 ) {
            jCont.putS("SYS_DESTINAZIONE", "USER");
        }
        else
            jCont.putS("SYS_DESTINAZIONE", "");
    }
}
