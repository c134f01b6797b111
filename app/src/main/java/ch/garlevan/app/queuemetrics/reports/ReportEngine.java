package ch.garlevan.app.queuemetrics.reports;

import ch.garlevan.app.queuemetrics.reports.rewriters.AnalyzingRewriter;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.AnalizzaLog;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtObjectList;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.vars.VariableDecoder;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.ArrayList;
import java.util.List;

/**
 * Glue between the queue_log analyser and the report data: runs an analyser and turns what it
 * found into a QlogResult, and keeps the variable decoder of the last report analysis in the
 * session.
 */
public class ReportEngine {

    /**
     * Context key of the VariableDecoder (cases and clients of the calls) of the last report
     * analysis; set by caricaCodaFast.
     */
    public static final String CTX_VARIABLE_DECODER = "CODA_variableDecoder";

    /**
     * Loads the analyser (already set up) and returns an AnalyzingRewriter run on its results:
     * its getResult() holds the records, its sets the agents with calls.
     *
     * @param qlogVer passed to loadLogInfo: if positive, what is still open at that epoch second
     *                is closed then; 0 leaves it open (realtime)
     */
    public static AnalyzingRewriter runLogParser(AnalizzaLog f, int qlogVer) throws TechException {
        f.loadLogInfo(qlogVer);
        AnalyzingRewriter ar = new AnalyzingRewriter();
        ar.process(readResults(f));
        return ar;
    }

    /**
     * The records of a loaded analyser: taken and lost calls (after its agent filter), calls in
     * progress at its current time, info records, closed and open agent sessions.
     */
    public static QlogResult readResults(AnalizzaLog al) {
        QlogResult r = QlogResult.buildEmpty();
        r.tc = objects(al.getChiamateOK());
        r.lc = objects(al.getChiamateKO());
        r.bc = objects(al.getRealTime());
        r.ir = objects(al.getInfoRecords());
        r.as = objects(al.getAgenti());
        r.cb = objects(al.getAgentiLoggatiViaCallback());
        return r;
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> objects(LTable lt) {
        if (lt instanceof LtObjectList) {
            return new ArrayList<>(((LtObjectList<T>) lt).getArrayList());
        }
        return new ArrayList<>();
    }

    /**
     * The variable decoder the last report analysis left in the context; an empty one when
     * there is none.
     */
    public static VariableDecoder readVariableDecoder(LContext ctx) {
        Object o = ctx.get(CTX_VARIABLE_DECODER);
        return (o instanceof VariableDecoder) ? (VariableDecoder) o : VariableDecoder.build();
    }
}
