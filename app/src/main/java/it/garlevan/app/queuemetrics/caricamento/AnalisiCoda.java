package it.garlevan.app.queuemetrics.caricamento;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * The queue analysis as the services run it (the report page's query, the QA grader search):
 * on a context holding the CODA_* keys of a search, it leaves CODA_ltOK, CODA_ltKO, CODA_ltIR
 * and CODA_ltAgenti there, as caricaCodaFast describes.
 */
public class AnalisiCoda {

    public static void runDataAnalysis(LContext ctx, Connection conn, LUser user, LDecoder dec,
                                       HttpServletRequest request, ServletContext sc, LProperties props)
            throws UserException, TechException {
        caricaCodaFast.analizza(ctx, conn, user, dec, props);
    }
}
