/*
 * Returns every row of the pause_codes table as an Rt3PauseCode pair of code and description in a
 * JSON reply. perform builds a PauseListResults, fills its entries from fetchPauseCodes and marks
 * it OK; the query has no user filter.
 */
package ch.garlevan.app.queuemetrics.svc.rt3;

import ch.garlevan.app.queuemetrics.gwt.server.BaseJsonDoService;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;
import ch.garlevan.app.queuemetrics.svc.rt3.json.Rt3PauseCode;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SvcFetchWbPauseCodes extends BaseJsonDoService {
    static final Logger logger = LoggerFactory.getLogger(SvcFetchWbPauseCodes.class);

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Object perform() throws TechException {
        PauseListResults results = new PauseListResults();

        // Pause Codes
        results.entries = fetchPauseCodes();
        // Status OK with a runtime of 0 ms; a TechException from the query is not caught here and
        // leaves perform without a reply object.
        results.setup(OutputReply.Status.OK, 0);

        return results;
    }


    /**
     * Builds one Rt3PauseCode per row in the order the database returns them, since the query has
     * no ORDER BY; an empty table yields an empty list, not null.
     */
    private ArrayList<Rt3PauseCode> fetchPauseCodes() throws TechException {
        oU.getUserId();

        ArrayList<Rt3PauseCode> codes = new ArrayList<>();

        // First, fetch all available pause codes...

        LTitledTable ltt = SQL.selectLtt(conn, "select pcode, pcode_desc from pause_codes");
        String pcode = ""; String pcode_desc = "";

        for (int i=0; i<ltt.numRows(); i++) {
            pcode = ltt.getS(i, "pcode");
            pcode_desc = ltt.getS(i, "pcode_desc");

            codes.add(new Rt3PauseCode(pcode, pcode_desc));
        }

        return codes;
    }

    public static class PauseListResults extends OutputReply implements Serializable {
        /**
         * Stays null until perform assigns the fetched list.
         */
        public List<Rt3PauseCode> entries = null;
    }
}
