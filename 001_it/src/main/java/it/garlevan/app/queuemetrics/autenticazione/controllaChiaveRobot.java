package it.garlevan.app.queuemetrics.autenticazione;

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
 * For Timed Reporting, an user must be holding the ROBOT key
 */
public class controllaChiaveRobot implements TpfProcessorInterface {
    /**
    *  Main method: For Timed Reporting, an user must be holding the ROBOT key
    *
    */
    @Override
    public void doRun(HttpServletRequest request, ServletContext ac, Connection conn) throws UserException, OptiLockException, TechException {

        // --- 1: Setup the processor
        HttpSession sess = request.getSession();
        LContext cx = (LContext) sess.getAttribute("TPF_CONTESTO");
        LDecoder dec = (LDecoder) sess.getAttribute("TPF_DECODER");
        // The session must already hold TPF_USER. Without it, the key check below throws a
        // NullPointerException instead of the TechException.
        LUser us = (LUser) sess.getAttribute("TPF_USER");

        // --- 2: Key check
        if (!us.hasKey("ROBOT")) {
            // Holding ROBOT is the only requirement checked, and a user without it is rejected
            // whatever page was requested.
            throw new TechException("The user must be holding the key ROBOT in order to access the report mode");
        }

    }
}
