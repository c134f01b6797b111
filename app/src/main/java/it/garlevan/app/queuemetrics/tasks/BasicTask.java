package it.garlevan.app.queuemetrics.tasks;

import it.garlevan.tpf.SqlHelper;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.Serializable;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * A task (memo) of table qm_tasks: sent by a user (the creator of the row) to a user
 * (to_user), to a class of users (to_class) or to all users (to_user 0). Its status is 0 while
 * it is outstanding; the agent page moves it to 1..4.
 * <p>
 * The memo page exchanges tasks as JSON: typeId (100..106) tells which subtype a task read
 * from JSON becomes; any other type gives a plain BasicTask, which the memo services do not
 * save.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "typeId",
        visible = true, defaultImpl = BasicTask.class)
@JsonSubTypes({
        @JsonSubTypes.Type(value = NotesTask.class, name = "100"),
        @JsonSubTypes.Type(value = QATask.class, name = "101"),
        @JsonSubTypes.Type(value = TrainingTask.class, name = "102"),
        @JsonSubTypes.Type(value = MeetingTask.class, name = "103"),
        @JsonSubTypes.Type(value = FlagTask.class, name = "104"),
        @JsonSubTypes.Type(value = RecallTask.class, name = "105"),
        @JsonSubTypes.Type(value = TodoTask.class, name = "106")
})
public class BasicTask implements Serializable {

    /** How the DATETIME columns are written and read */
    static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /** What an unset DATETIME column holds */
    static final String NO_DATE = "0000-00-00 00:00:00";

    protected int taskId = 0;
    protected int typeId = 0;
    protected int taskStatus = 0;
    /** The addressee; 0 = all users */
    protected int userTo = 0;
    protected int classTo = 0;
    /** The sender: the user who created the row */
    protected int userFrom = 0;
    protected String title = "";
    protected String message = "";
    protected String notes = "";
    protected Date validFrom = null;
    protected Date expiresOn = null;
    protected Date createdOn = null;
    /** The object the task is about (family and id), e.g. the QA form of a QA task */
    protected String pFamily = "";
    protected String pID = "";
    /** The task this one answers (0: none) */
    protected int relatedTo = 0;

    /** The decoder of the session that loaded the task, for its texts */
    @JsonIgnore
    protected transient LDecoder decoder = null;

    public int getTaskId() {
        return taskId;
    }

    public int getTypeId() {
        return typeId;
    }

    public int getUserTo() {
        return userTo;
    }

    public int getClassTo() {
        return classTo;
    }

    public int getUserFrom() {
        return userFrom;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    public String getTitle() {
        return title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setTaskStatus(int taskStatus) {
        this.taskStatus = taskStatus;
    }

    /**
     * The name of the task's type in the user's language ("" for a task not loaded from the
     * database).
     */
    public String getTypeString() {
        return decoder == null ? "" : decoder.k("tsk_type_" + typeId);
    }

    /**
     * The short text shown for the task in the agent's notifications: its title, or its message
     * when it has no title.
     */
    public String getMessageForIcon() {
        return Str.isEmpty(title) ? Str.s(message) : title;
    }

    /**
     * Tells the sender that the user has moved the task to its current status: a note addressed
     * to the sender, answering this task. Nothing is sent when the user is the sender, or when
     * the sender is unknown.
     */
    public void notifyTaskStatus(Connection conn, LContext ctx, LUser user) throws TechException, OptiLockException {
        if (userFrom == 0 || userFrom == user.getNumericUserId()) {
            return;
        }
        NotesTask n = new NotesTask();
        n.userTo = userFrom;
        n.relatedTo = taskId;
        n.title = title;
        n.message = (decoder == null ? Integer.toString(taskStatus) : decoder.k("tsk_status_" + taskStatus))
                + " - " + user.getRealName();
        n.saveTask(conn, user);
    }

    /**
     * Writes the task: a new row when it has no id yet (the user becomes its sender), else an
     * update of its row. Returns the task's id.
     */
    public int saveTask(Connection conn, LUser user) throws TechException, OptiLockException {
        int id = new SqlHelper().setTable("qm_tasks").addKey("task_id", taskId)
                .addField("task_type", typeId)
                .addField("task_status", taskStatus)
                .addField("to_user", userTo)
                .addField("to_class", classTo)
                .addField("title", Str.s(title))
                .addField("message", Str.s(message))
                .addField("notes", Str.s(notes))
                .addField("valid_from", dbDate(validFrom))
                .addField("expires_on", dbDate(expiresOn))
                .addField("pFamily", Str.s(pFamily))
                .addField("pID", Str.s(pID))
                .addField("related_to", relatedTo)
                .withSysFields(user)
                .commit(conn);
        if (taskId == 0) {
            taskId = id;
            userFrom = user.getNumericUserId();
            createdOn = new Date();
        }
        return taskId;
    }

    private static String dbDate(Date d) {
        return d == null ? NO_DATE : new SimpleDateFormat(DATE_FORMAT).format(d);
    }
}
