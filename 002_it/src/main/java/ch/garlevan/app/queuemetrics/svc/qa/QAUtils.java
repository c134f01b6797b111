/*
 * Records the call being graded in the session context under QAE_ keys, which QAHelper later reads
 * into each form. The status code's description is looked up in call_status.
 */
package ch.garlevan.app.queuemetrics.svc.qa;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QAUtils {

    private static final Logger logger = LoggerFactory.getLogger(QAUtils.class);

    /**
     * Agent, timestamp, queue and status code are stored exactly as given. The caller is stored as
     * FA.bonificaCallerPerQA returns it.
     */
    public static void setupQACallInfo(String agent, String tst, String queue, String caller, String statusCode,
                                       LContext currentContext, Connection c) throws TechException {
        currentContext.putS("QAE_agent", agent);
        currentContext.putS("QAE_call_tst", tst);
        currentContext.putS("QAE_queue", queue);
        currentContext.putS("QAE_caller", FA.bonificaCallerPerQA(caller));

        currentContext.putS("QAE_stcode", statusCode);
        currentContext.putS("QAE_stcodeDesc", getStatusCodeDescription(statusCode, c));
    }

    private static String getStatusCodeDescription(String statusCode, Connection c) throws TechException {
        String sql = "SELECT status_descr " +
                "  FROM call_status" +
                "  WHERE status_code = '" + SQL.quoteString(statusCode) + "'";

        String retval = SQL.selectScalare(c, sql);
        // When the lookup yields null, the raw code is shown instead, so an unknown "XYZ" is
        // displayed as "XYZ".
        if (retval == null) {
            retval = statusCode;
        }

        return retval;
    }

}
