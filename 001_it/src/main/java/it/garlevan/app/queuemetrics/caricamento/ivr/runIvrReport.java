/*
 * Processor for the IVR report request: doRun takes the session from the request and reads the
 * context, decoder and user objects stored under the TPF_CONTESTO, TPF_DECODER and TPF_USER
 * attributes.
 */
package it.garlevan.app.queuemetrics.caricamento.ivr;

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

public class runIvrReport implements TpfProcessorInterface {
    @Override
    public void doRun(HttpServletRequest req, ServletContext ctx, Connection cx) throws UserException, OptiLockException, TechException {
        HttpSession ss = req.getSession();
        // A missing attribute yields null, and an attribute of another type makes the cast throw
        // ClassCastException.
        LContext oC = (LContext)ss.getAttribute("TPF_CONTESTO");
        LDecoder oDec = (LDecoder)ss.getAttribute("TPF_DECODER");
        LUser oU = (LUser)ss.getAttribute("TPF_USER");
    }

}
