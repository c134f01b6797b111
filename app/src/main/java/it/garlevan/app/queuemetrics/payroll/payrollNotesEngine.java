package it.garlevan.app.queuemetrics.payroll;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The payroll notes (table prl_notes) of the agents of the session list.
 */
public class payrollNotesEngine {

    /** The column of PAYROLL_AgentSessions_Agg that holds the notes flag (see payrollSessions). */
    public static final int COL_NOTES_FLAG = 5;

    /**
     * Sets the notes flag of each agent of lt (column 0, the agent): the number of their notes
     * on days of the period dtInizio..dtFine ("yyyy-MM-dd..."); with none there, -1 if they have
     * older notes; else 0.
     */
    public void updateSessionsInfoWithNotesFlag(LTable lt, String dtInizio, String dtFine, Connection conn)
            throws TechException {
        String from = day(dtInizio);
        String to = day(dtFine);
        String sql = "SELECT SUM(note_date BETWEEN ? AND ?), SUM(note_date < ?) FROM prl_notes WHERE agent = ?";
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int r = 0; lt != null && r < lt.numRows(); r++) {
                ps.setString(1, from);
                ps.setString(2, to);
                ps.setString(3, from);
                ps.setString(4, lt.getS(r, 0));
                int inPeriod = 0, older = 0;
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        inPeriod = rs.getInt(1);
                        older = rs.getInt(2);
                    }
                }
                lt.putI(r, COL_NOTES_FLAG, inPeriod > 0 ? inPeriod : (older > 0 ? -1 : 0));
            }
        } catch (SQLException e) {
            throw new TechException("Cannot read the payroll notes: " + e.getMessage());
        }
    }

    /**
     * The notes of one agent (0 date "yyyy-MM-dd", 1 text), by date: those on days of the period
     * dtInizio..dtFine, or with older those before it (the two flags of the session list).
     */
    public LTable notesOf(String agent, String dtInizio, String dtFine, boolean older, Connection conn)
            throws TechException {
        String sql = older ? "SELECT note_date, note_text FROM prl_notes WHERE agent = ? AND note_date < ? ORDER BY note_date, id"
                : "SELECT note_date, note_text FROM prl_notes WHERE agent = ? AND note_date BETWEEN ? AND ? ORDER BY note_date, id";
        LTable lt = new LTable();
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, agent);
            ps.setString(2, day(dtInizio));
            if (!older) {
                ps.setString(3, day(dtFine));
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    int r = lt.numRows();
                    lt.putS(r, 0, rs.getString(1));
                    lt.putS(r, 1, rs.getString(2));
                }
            }
        } catch (SQLException e) {
            throw new TechException("Cannot read the payroll notes: " + e.getMessage());
        }
        return lt;
    }

    private static String day(String dt) {
        String s = dt == null ? "" : dt.trim();
        return s.length() >= 10 ? s.substring(0, 10) : "1970-01-01";
    }
}
