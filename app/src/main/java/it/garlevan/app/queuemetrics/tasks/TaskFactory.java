/*
 * Reads rows of qm_tasks into task objects. loadTask and loadTasks both add a condition to the
 * shared SELECT and pass it to load. load runs it as a prepared statement and gets the subclass
 * for each row from build. It then copies every column, turning null texts into "" and unset or
 * unreadable dates into null. Each task gets the caller's decoder, so its type and status can
 * later be shown in the user's language.
 */
package it.garlevan.app.queuemetrics.tasks;

import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reads tasks from qm_tasks, each as the subclass of its task_type (100 NotesTask, 101 QATask,
 * 102 TrainingTask, 103 MeetingTask, 104 FlagTask, 105 RecallTask, 106 TodoTask; any other type
 * a plain BasicTask). Who may see a task is up to the callers.
 */
public class TaskFactory {

    /**
     * Ends with "WHERE " so callers append only the condition; sys_user_creazione and
     * sys_dt_creazione supply the sender and creation time.
     */
    private static final String SELECT = "SELECT task_id, task_type, task_status, to_user, to_class, title, message, notes,"
            + " valid_from, expires_on, pFamily, pID, related_to, sys_user_creazione, sys_dt_creazione FROM qm_tasks WHERE ";

    /**
     * The task with the id.
     *
     * @throws TechException when there is none
     */
    public static BasicTask loadTask(Connection conn, LDecoder dec, LUser user, int taskId) throws TechException {
        BasicTask[] t = load(conn, dec, SELECT + "task_id = ?", taskId);
        // No row means no task has that id; otherwise the first row is returned.
        if (t.length == 0) {
            throw new TechException("Specified task ID not valid: " + taskId);
        }
        return t[0];
    }

    /**
     * The tasks matching the SQL condition, which may end with a LIMIT clause.
     */
    public static BasicTask[] loadTasks(Connection conn, LDecoder dec, LUser user, String whereSql) throws TechException {
        // whereSql is joined into the statement text as it is, not bound as a parameter, so it
        // must be valid SQL after WHERE.
        return load(conn, dec, SELECT + whereSql);
    }

    private static BasicTask[] load(Connection conn, LDecoder dec, String sql, Object... params) throws TechException {
        List<BasicTask> out = new ArrayList<>();
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // typeId is set again from the column so a task of an unknown type keeps it:
                    // type 107 gives a plain BasicTask with typeId 107, not 0.
                    BasicTask t = build(rs.getInt("task_type"));
                    t.taskId = rs.getInt("task_id");
                    t.typeId = rs.getInt("task_type");
                    t.taskStatus = rs.getInt("task_status");
                    t.userTo = rs.getInt("to_user");
                    t.classTo = rs.getInt("to_class");
                    t.title = nn(rs.getString("title"));
                    t.message = nn(rs.getString("message"));
                    t.notes = nn(rs.getString("notes"));
                    t.validFrom = date(rs.getString("valid_from"));
                    t.expiresOn = date(rs.getString("expires_on"));
                    t.pFamily = nn(rs.getString("pFamily"));
                    t.pID = nn(rs.getString("pID"));
                    t.relatedTo = rs.getInt("related_to");
                    // The row's creator becomes the sender, matching how saveTask sets userFrom on
                    // insert.
                    t.userFrom = rs.getInt("sys_user_creazione");
                    t.createdOn = date(rs.getString("sys_dt_creazione"));
                    // The decoder field is transient and skipped in JSON, so only tasks loaded
                    // here can produce translated type names.
                    t.decoder = dec;
                    out.add(t);
                }
            }
        } catch (SQLException e) {
            throw new TechException("Cannot load tasks: " + e.getMessage() + " - SQL: " + sql, e);
        }
        return out.toArray(new BasicTask[0]);
    }

    private static BasicTask build(int type) {
        switch (type) {
            case 100:
                return new NotesTask();
            case 101:
                return new QATask();
            case 102:
                return new TrainingTask();
            case 103:
                return new MeetingTask();
            case 104:
                return new FlagTask();
            case 105:
                return new RecallTask();
            case 106:
                return new TodoTask();
            default:
                return new BasicTask();
        }
    }

    private static String nn(String s) {
        return s == null ? "" : s;
    }

    /** A DATETIME as read from the database; null when unset. */
    private static Date date(String s) {
        // NO_DATE, which saveTask writes for a null date, reads back as null, so an unset date is
        // null on both save and load.
        if (s == null || s.startsWith("0000")) {
            return null;
        }
        try {
            return new SimpleDateFormat(BasicTask.DATE_FORMAT).parse(s);
        } catch (ParseException e) {
            // A text outside DATE_FORMAT is treated as unset instead of failing the whole load.
            return null;
        }
    }
}
