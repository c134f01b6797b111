/*
 * Builds a realtime agent query from the current request's query string and stores it in the
 * session's LContext under REALTIME_AGENT_QUERY. The query's end time is pinned to a timestamp
 * kept in that context, so repeated calls against the same context share one end time.
 */
package ch.garlevan.app.queuemetrics.svc.reports;

import ch.garlevan.app.queuemetrics.reports.dataStructures.Query;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.Calendar;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Processor that builds the realtime agent query from the request and stores it in the session context.
 */
public class RealtimeThrowAway implements TpfProcessorInterface {
    private static final Logger logger = LoggerFactory.getLogger(RealtimeThrowAway.class);

    public RealtimeThrowAway() {
    }

    public void doRun(HttpServletRequest request, ServletContext application, Connection con) throws UserException, OptiLockException, TechException {
        HttpSession session = request.getSession();
        LContext oc = (LContext) session.getAttribute("TPF_CONTESTO");
        LDecoder decoder = (LDecoder) session.getAttribute("TPF_DECODER");
        LUser user = (LUser) session.getAttribute("TPF_USER");
        String parms = request.getQueryString();
        LProperties props = FA.props(application);
        // The query string gets report=-2 appended before the recipe is parsed, and the Query is
        // taken from the recipe result's query field.
        Query rawQuery = Query.buildQueryFromRecipe(parms + "&report=" + -2, props).query;
        // REALTIME_NOW is written only when the context lacks it, as the current time in
        // milliseconds turned into a string; later calls reuse it.
        if (!oc.defined("REALTIME_NOW")) {
            Calendar calendar = Calendar.getInstance();
            oc.putS("REALTIME_NOW", "" + calendar.getTimeInMillis());
        }

        // The range end comes from that stored string, not from the clock at this call.
        rawQuery.timeRange.setTo(oc.getS("REALTIME_NOW"));
        oc.put("REALTIME_AGENT_QUERY", rawQuery);
    }
}
