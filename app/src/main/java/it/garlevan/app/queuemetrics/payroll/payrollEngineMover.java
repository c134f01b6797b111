package it.garlevan.app.queuemetrics.payroll;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.PreparedStatement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Moves the start (index 0) or the end (index 1) of an item of an agent's time, a session or a
 * pause, by rewriting the time of its queue_log rows.
 * <p>
 * ltSessionDetails (PAYROLL_AgentSessionDetails, see payrollSessions) has the sessions and pauses
 * of the agents: 0 agent, 1 type ("S" session, "P" pause), 2 start, 3 end, 4 duration, 5 pause
 * code, 6 the row of the session the item belongs to, 15 the queue_log partition.
 * <p>
 * ltMoveInfo (PAYROLL_EDT_ItemToMoveInfo) has one row for the start and one for the end: 0 label,
 * 1 the time the item has now, 2 and 3 the earliest and latest time it may take, 4 a message,
 * 5 and 6 the date ("yyyy-MM-dd") and time ("HH:mm:ss") it is to take; empty: where it is.
 */
public abstract class payrollEngineMover {

    private static final Logger logger = LoggerFactory.getLogger(payrollEngineMover.class);

    static final String SESSION = "S";
    static final String PAUSE = "P";

    protected LTable ltSessionDetails;
    protected LTable ltMoveInfo;
    protected LDecoder oDec;
    protected Connection conn;
    protected LUser logged;

    protected int pivotSessionRow = 0;
    protected int pivotPauseRow = -1;

    public void init(LTable ltSessionDetails, LTable ltMoveInfo, int pivotSessionRow, LDecoder oDec, Connection conn,
                     HttpServletRequest request, ServletContext ctx, LUser logged) throws UserException, TechException {
        this.ltSessionDetails = ltSessionDetails == null ? new LTable() : ltSessionDetails;
        this.ltMoveInfo = ltMoveInfo;
        this.pivotSessionRow = pivotSessionRow;
        this.oDec = oDec;
        this.conn = conn;
        this.logged = logged;
    }

    // ---------------------------------------------------------------- the pivot session

    public int getPivotSessionStartTime() {
        return ltSessionDetails.getI(pivotSessionRow, 2);
    }

    public int getPivotSessionEndTime() {
        return ltSessionDetails.getI(pivotSessionRow, 3);
    }

    /** The start may go back to the end of the agent's session before (or any time before). */
    public int getPivotSessionMinStartTime() {
        int min = 0;
        for (int r = 0; r < ltSessionDetails.numRows(); r++) {
            if (isSessionOfPivotAgent(r) && ltSessionDetails.getI(r, 3) <= getPivotSessionStartTime()) {
                min = Math.max(min, ltSessionDetails.getI(r, 3));
            }
        }
        return min;
    }

    /** The start may go on up to the first pause of the session, or its end. */
    public int getPivotSessionMaxStartTime() {
        int max = getPivotSessionEndTime();
        for (int r = 0; r < ltSessionDetails.numRows(); r++) {
            if (isPauseOf(r, pivotSessionRow)) {
                max = Math.min(max, ltSessionDetails.getI(r, 2));
            }
        }
        return max;
    }

    /** The end may go back to the end of the last pause of the session, or its start. */
    public int getPivotSessionMinEndTime() {
        int min = getPivotSessionStartTime();
        for (int r = 0; r < ltSessionDetails.numRows(); r++) {
            if (isPauseOf(r, pivotSessionRow)) {
                min = Math.max(min, ltSessionDetails.getI(r, 3));
            }
        }
        return min;
    }

    /** The end may go on up to the start of the agent's next session, or now. */
    public int getPivotSessionMaxEndTime() {
        int max = (int) (System.currentTimeMillis() / 1000);
        for (int r = 0; r < ltSessionDetails.numRows(); r++) {
            if (isSessionOfPivotAgent(r) && ltSessionDetails.getI(r, 2) >= getPivotSessionEndTime() && r != pivotSessionRow) {
                max = Math.min(max, ltSessionDetails.getI(r, 2));
            }
        }
        return max;
    }

    private boolean isSessionOfPivotAgent(int r) {
        return SESSION.equals(ltSessionDetails.getS(r, 1))
                && ltSessionDetails.getS(r, 0).equalsIgnoreCase(ltSessionDetails.getS(pivotSessionRow, 0));
    }

    private boolean isPauseOf(int r, int sessionRow) {
        return PAUSE.equals(ltSessionDetails.getS(r, 1)) && ltSessionDetails.getI(r, 6) == sessionRow;
    }

    // ---------------------------------------------------------------- the pivot pause

    /**
     * The pause to move: row iSelectedRow of the details, in the session of row pivotSessionRow.
     *
     * @throws UserException when the row is not a pause of that session
     */
    protected void setPivotPause(LTable ltSessionDetails, int iSelectedRow, int pivotSessionRow) throws UserException {
        this.ltSessionDetails = ltSessionDetails == null ? new LTable() : ltSessionDetails;
        this.pivotSessionRow = pivotSessionRow;
        if (iSelectedRow < 0 || iSelectedRow >= this.ltSessionDetails.numRows() || !isPauseOf(iSelectedRow, pivotSessionRow)) {
            throw new UserException(oDec.k("prl_invalid_pause"));
        }
        this.pivotPauseRow = iSelectedRow;
    }

    public int getPivotPauseStartTime() {
        return ltSessionDetails.getI(pivotPauseRow, 2);
    }

    public int getPivotPauseEndTime() {
        return ltSessionDetails.getI(pivotPauseRow, 3);
    }

    public String getPivotPauseAgentCode() {
        return ltSessionDetails.getS(pivotPauseRow, 0);
    }

    public String getPivotPausePartition() {
        return ltSessionDetails.getS(pivotPauseRow, 15);
    }

    public String getPivotPausePauseCode() {
        return ltSessionDetails.getS(pivotPauseRow, 5);
    }

    /** The start may go back to the end of the pause before in the session, or its start. */
    public int getPivotPauseMinStartTime() {
        int min = getPivotSessionStartTime();
        for (int r = 0; r < ltSessionDetails.numRows(); r++) {
            if (isPauseOf(r, pivotSessionRow) && r != pivotPauseRow && ltSessionDetails.getI(r, 3) <= getPivotPauseStartTime()) {
                min = Math.max(min, ltSessionDetails.getI(r, 3));
            }
        }
        return min;
    }

    public int getPivotPauseMaxStartTime() {
        return getPivotPauseEndTime();
    }

    public int getPivotPauseMinEndTime() {
        return getPivotPauseStartTime();
    }

    /** The end may go on up to the start of the next pause in the session, or its end. */
    public int getPivotPauseMaxEndTime() {
        int max = getPivotSessionEndTime();
        for (int r = 0; r < ltSessionDetails.numRows(); r++) {
            if (isPauseOf(r, pivotSessionRow) && r != pivotPauseRow && ltSessionDetails.getI(r, 2) >= getPivotPauseEndTime()) {
                max = Math.min(max, ltSessionDetails.getI(r, 2));
            }
        }
        return max;
    }

    // ---------------------------------------------------------------- the move

    /** The time the item has now at its start (0) or end (1). */
    protected long currentTime(int idx) {
        return U.clng(ltMoveInfo.getS(idx, 1));
    }

    /**
     * The time the start (0) or end (1) is to take: the date and time asked, or where it is;
     * -1 when they can't be read (no boundary holds it).
     */
    protected long newTime(int idx) {
        String d = ltMoveInfo.getS(idx, 5).trim();
        String t = ltMoveInfo.getS(idx, 6).trim();
        if (d.isEmpty() && t.isEmpty()) {
            return currentTime(idx);
        }
        try {
            SimpleDateFormat f = new SimpleDateFormat(t.length() == 5 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd HH:mm:ss");
            f.setLenient(false);
            return f.parse(d + " " + t).getTime() / 1000;
        } catch (ParseException e) {
            return -1;
        }
    }

    /** The new time of the start (0) or end (1) lies between its earliest and latest time. */
    protected boolean checkBoundary(int idx) {
        long t = newTime(idx);
        return t >= U.clng(ltMoveInfo.getS(idx, 2)) && t <= U.clng(ltMoveInfo.getS(idx, 3));
    }

    /** The new time of item a comes before the new time of item b. */
    protected boolean checkBoundary(int a, int b) {
        return newTime(a) < newTime(b);
    }

    /** The start (0) or end (1) is asked to move. */
    protected boolean checkIsToMove(int idx) {
        return newTime(idx) != currentTime(idx);
    }

    /** The item would last longer than it does now. */
    public boolean isItemGrowing() {
        return newTime(1) - newTime(0) > currentTime(1) - currentTime(0);
    }

    /**
     * The statements that put the rows back where they are, once moved by generateNewSQL.
     */
    protected String[] generateSQLForRollback(int idx, LTitledTable ltSQL) {
        return shift(ltSQL, newTime(idx) - currentTime(idx), true);
    }

    /**
     * The statements that move the rows by as much as the start (0) or end (1) moves; rows
     * after the start (a PAUSEREASON) keep their distance from it.
     */
    protected String[] generateNewSQL(int idx, LTitledTable ltSQL) {
        return shift(ltSQL, newTime(idx) - currentTime(idx), false);
    }

    /** The key columns of a moved row, bound in this order to the "?" of the statements of shift. */
    private static final String[] KEY_COLUMNS = {"partition", "call_id", "queue", "agent", "verb"};

    private static String[] shift(LTitledTable ltSQL, long delta, boolean back) {
        String[] out = new String[ltSQL.numRows()];
        for (int r = 0; r < ltSQL.numRows(); r++) {
            long from = ltSQL.getI(r, "time_id") + (back ? delta : 0);
            long to = ltSQL.getI(r, "time_id") + (back ? 0 : delta);
            out[r] = "UPDATE `queue_log` SET `time_id` = " + to
                    + " WHERE `partition` = ? AND `time_id` = " + from
                    + " AND `call_id` = ? AND `queue` = ? AND `agent` = ? AND `verb` = ?"
                    + " AND `unique_row_count` = " + ltSQL.getI(r, "unique_row_count");
        }
        return out;
    }

    /**
     * Runs the statements as one transaction; on an error nothing is changed and the result is
     * false. The statements that undo the change are logged with it.
     */
    protected boolean applyChanges(LTitledTable ltSQL, String[] rollbackSQLs, String[] queries) {
        boolean auto = true;
        try {
            auto = conn.getAutoCommit();
            conn.setAutoCommit(false);
            // The statements of shift take the key columns of row i of ltSQL as their parameters;
            // the others (the standardization of payrollEnginePauseMover) have none.
            for (int i = 0; i < queries.length; i++) {
                if (queries[i] == null) continue;
                try (PreparedStatement ps = conn.prepareStatement(queries[i])) {
                    int n = ps.getParameterMetaData().getParameterCount();
                    for (int k = 0; k < n; k++) {
                        ps.setString(k + 1, ltSQL.getS(i, KEY_COLUMNS[k]));
                    }
                    ps.executeUpdate();
                }
            }
            conn.commit();
            logger.info("Payroll change by {}: {} - undone by: {}", logged == null ? "" : logged.getLogin(),
                    String.join("; ", queries), String.join("; ", rollbackSQLs));
            return true;
        } catch (SQLException e) {
            logger.error("Payroll change failed, rolled back: {}", e.getMessage());
            try {
                conn.rollback();
            } catch (SQLException e2) {
                logger.error("Rollback failed: {}", e2.getMessage());
            }
            return false;
        } finally {
            try {
                conn.setAutoCommit(auto);
            } catch (SQLException e) {
                logger.error("Cannot restore autocommit: {}", e.getMessage());
            }
        }
    }

    /**
     * After a move of the start (0) or end (1), the item is where it was asked to go: that time
     * becomes its current one, and the date and time fields show it.
     */
    protected void updateInputTimeAndDate(int idx) {
        long t = newTime(idx);
        ltMoveInfo.putS(idx, 1, Long.toString(t));
        putDateAndTime(ltMoveInfo, idx, t);
    }

    /** Columns 5 and 6 of a move row: the date and time of t. */
    static void putDateAndTime(LTable lt, int row, long t) {
        Date d = new Date(t * 1000);
        lt.putS(row, 5, new SimpleDateFormat("yyyy-MM-dd").format(d));
        lt.putS(row, 6, new SimpleDateFormat("HH:mm:ss").format(d));
    }
}
