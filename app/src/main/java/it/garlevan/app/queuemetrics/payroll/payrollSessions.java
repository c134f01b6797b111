/*
 * Builds the payroll tables from the agent sessions that the report loader left in the session
 * context. Sessions are sorted by agent and start, then each is written as a detail row followed
 * by its pauses. Meanwhile, per-agent counts and times are summed in an insertion-ordered map,
 * which becomes the aggregate table. Every detail row carries the queue_log partition taken from
 * the report source, and the report's period is copied alongside.
 */
package it.garlevan.app.queuemetrics.payroll;

import ch.garlevan.app.queuemetrics.Props;
import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtObjectList;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentPause;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentSession;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Type: transaction
 * <p/>
 * The payroll tables of the agent sessions that the report loader (caricaCodaFast) found
 * (CODA_ltAgenti): PAYROLL_AgentSessionDetails, each session followed by its pauses, by agent and
 * time, as payrollEngineMover reads it (the queue_log partition from the source of the report,
 * CODA_file "sql:partition"); PAYROLL_AgentSessions_Agg, one row per agent: 0 agent, 1 sessions,
 * 2 session time, 3 pauses, 4 pause time, 5 notes flag (see updatePayrollNoteFlags); and the
 * period, PAYROLL_dtInizio / PAYROLL_dtFine.
 */
public class payrollSessions implements TpfProcessorInterface {

    @Override
    public void doRun(HttpServletRequest request, ServletContext application, Connection conn)
            throws UserException, OptiLockException, TechException {
        LContext ctx = (LContext) request.getSession().getAttribute("TPF_CONTESTO");
        String source = ctx.getS("CODA_file").trim();
        if (source.isEmpty()) {
            source = Props.defaultQueueLogFile(FA.props(application));
        }
        // Only an "sql:" source (any case) gives a partition: the text after the prefix up to the
        // first "|", so "sql:P01|x" gives "P01"; a file source gives "".
        String partition = source.toLowerCase().startsWith("sql:") ? source.substring(4).split("\\|")[0] : "";

        List<AgentSession> sessions = new ArrayList<>();
        LTable lta = ctx.getLt("CODA_ltAgenti");
        // Any other kind of table adds no sessions, and both payroll tables come out empty.
        if (lta instanceof LtObjectList) {
            for (Object o : ((LtObjectList<?>) lta).getArrayList()) {
                if (o instanceof AgentSession) sessions.add((AgentSession) o);
            }
        }
        // Sorting keeps each agent's sessions together and in time order, so the map below meets
        // agents in sorted order.
        sessions.sort(Comparator.comparing((AgentSession s) -> s.getAgent()).thenComparingInt(AgentSession::getTstStart));

        LTable det = new LTable();
        Map<String, int[]> agg = new LinkedHashMap<>();
        for (AgentSession s : sessions) {
            int sr = det.numRows();
            // sr, the session's own row, goes into column 6 of the session and of each of its
            // pauses, linking the pauses back to their session.
            row(det, sr, s.getAgent(), payrollEngineMover.SESSION, s.getTstStart(), s.getTstEnd(), "", sr, partition);
            // Slots: 0 sessions, 1 session seconds, 2 pauses, 3 pause seconds; they become columns
            // 1 to 4.
            int[] a = agg.computeIfAbsent(s.getAgent(), k -> new int[4]);
            a[0]++;
            a[1] += s.getDuration();
            if (s.getPauses() != null) {
                for (AgentPause p : s.getPauses().getPauseList()) {
                    // A pause with no end is closed at the session's end: start 1000, session end
                    // 1600 gives 600 seconds.
                    int end = p.getTstEnd() > 0 ? p.getTstEnd() : s.getTstEnd();
                    row(det, det.numRows(), s.getAgent(), payrollEngineMover.PAUSE, p.getTstStart(), end,
                            p.getPauseCode() == null ? "" : p.getPauseCode(), sr, partition);
                    a[2]++;
                    a[3] += end - p.getTstStart();
                }
            }
        }
        LTable lt = new LTable();
        for (Map.Entry<String, int[]> e : agg.entrySet()) {
            int r = lt.numRows();
            lt.putS(r, 0, e.getKey());
            for (int i = 0; i < 4; i++) {
                lt.putI(r, i + 1, e.getValue()[i]);
            }
            // Starts at 0, the flag payrollNotesEngine gives an agent with no notes.
            lt.putI(r, payrollNotesEngine.COL_NOTES_FLAG, 0);
        }
        ctx.putLt("PAYROLL_AgentSessionDetails", det);
        ctx.putLt("PAYROLL_AgentSessions_Agg", lt);
        ctx.putS("PAYROLL_dtInizio", ctx.getS("CODA_dtInizio"));
        ctx.putS("PAYROLL_dtFine", ctx.getS("CODA_dtFine"));
    }

    /**
     * Columns: 0 agent, 1 type, 2 start, 3 end, 4 seconds, 5 pause code, 6 session row, 15
     * partition; 7 to 14 are not set.
     */
    private static void row(LTable lt, int r, String agent, String type, int start, int end, String code, int session,
                            String partition) {
        lt.putS(r, 0, agent);
        lt.putS(r, 1, type);
        lt.putI(r, 2, start);
        lt.putI(r, 3, end);
        lt.putI(r, 4, end - start);
        lt.putS(r, 5, code);
        lt.putI(r, 6, session);
        lt.putS(r, 15, partition);
    }
}
