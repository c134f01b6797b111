package it.garlevan.app.queuemetrics.payroll;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.caricamento.AnalisiCoda;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * A queue analysis run on a context of its own, so that a page can look calls up without
 * touching the search of the session: the caller fills the CODA_* keys of the search (values,
 * or items copied from the session's context), runs it and reads the result tables (CODA_ltOK,
 * CODA_ltKO...; see caricaCodaFast).
 */
public class internalDataAnalysis {

    private final Connection con;
    private final HttpServletRequest request;
    private final ServletContext context;
    private final LContext session;
    private final LContext analysis = new LContext();

    public internalDataAnalysis(Connection con, HttpServletRequest request, ServletContext context) {
        this.con = con;
        this.request = request;
        this.context = context;
        this.session = (LContext) request.getSession().getAttribute("TPF_CONTESTO");
    }

    public void addStringValueOnContext(String value, String key) {
        analysis.putS(key, value);
    }

    /** The session's value of fromKey, under toKey. */
    public void addStringItemOnContext(String fromKey, String toKey) {
        analysis.putS(toKey, session.getS(fromKey));
    }

    /** The session's table fromKey, under toKey. */
    public void addLtItemOnContext(String fromKey, String toKey) {
        analysis.putLt(toKey, session.getLt(fromKey));
    }

    public void runAnalysis() throws UserException, TechException {
        HttpSession s = request.getSession();
        AnalisiCoda.runDataAnalysis(analysis, con, (LUser) s.getAttribute("TPF_USER"), (LDecoder) s.getAttribute("TPF_DECODER"),
                request, context, FA.props(context));
    }

    public LTable getLtResult(String key) {
        return analysis.getLt(key);
    }
}
