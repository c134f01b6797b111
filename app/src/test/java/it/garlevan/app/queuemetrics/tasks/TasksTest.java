/*
 * Exercises task persistence against the database at TestApp.JDBC_URI, with SENDER and AGENT as
 * users 7001 and 7002, ids the rows carry as from and to. Each test opens its own connection.
 * Tasks are built either from JSON through Jackson, where typeId selects the subclass, or
 * directly. They are then saved and read back through TaskFactory and QATask.
 */
package it.garlevan.app.queuemetrics.tasks;

import com.fasterxml.jackson.databind.ObjectMapper;
import it.garlevan.app.queuemetrics.TestApp;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Tasks in qm_tasks: the JSON of the memo page picks the subtype by typeId, a save inserts then
 * updates, a load gives each row its subtype, a status change is told to the sender, a QA task
 * points to its form, and only the courses the user may see are selectable.
 */
class TasksTest {

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final LUser SENDER = new LUser("7001", "s", "Sender", "", "2", "", "", "0");
    private static final LUser AGENT = new LUser("7002", "a", "Agent", "", "2", "", "", "0");

    @BeforeAll
    static void db() throws Exception {
        // Runs once before the tests open connections to TestApp.JDBC_URI, as the helpers in Api
        // also call it before touching the database.
        TestApp.base();
    }

    @Test
    void savedTaskLoadsBackAsItsType() throws Exception {
        // typeId 7 selects no subclass, so the base type itself comes back.
        assertEquals(BasicTask.class, JSON.readValue("{\"typeId\":7}", BasicTask.class).getClass());
        BasicTask t = JSON.readValue("{\"typeId\":102,\"title\":\"Course\",\"userTo\":7002}", BasicTask.class);
        assertInstanceOf(TrainingTask.class, t);
        try (Connection c = DriverManager.getConnection(TestApp.JDBC_URI)) {
            // The first save inserts a row and returns its new id; the second, after the notes
            // change, must update that row and return the same id rather than insert another.
            int id = t.saveTask(c, SENDER);
            t.setNotes("seen");
            assertEquals(id, t.saveTask(c, SENDER));

            // Read back as AGENT: the stored type brings back TrainingTask, and userFrom is 7001,
            // the saver's id, not the reader's.
            BasicTask back = TaskFactory.loadTask(c, null, AGENT, id);
            assertInstanceOf(TrainingTask.class, back);
            assertEquals("Course", back.getTitle());
            assertEquals("seen", back.notes);
            assertEquals(7001, back.getUserFrom());
            assertNotNull(back.getCreatedOn());
            // A missing id such as -1 ends in TechException rather than a null result.
            assertThrows(TechException.class, () -> TaskFactory.loadTask(c, null, AGENT, -1));
        }
    }

    @Test
    void statusChangeIsToldToTheSenderOnly() throws Exception {
        try (Connection c = DriverManager.getConnection(TestApp.JDBC_URI)) {
            BasicTask t = new TodoTask();
            t.userTo = 7002;
            int id = t.saveTask(c, SENDER);
            t.setTaskStatus(2);
            // Only the call made as AGENT leaves a note; the call made as SENDER, the task's
            // creator, adds none, so the one note runs from 7002 back to 7001.
            t.notifyTaskStatus(c, null, SENDER);
            t.notifyTaskStatus(c, null, AGENT);

            // The where clause is passed as raw SQL; related_to ties the note to the task id.
            BasicTask[] n = TaskFactory.loadTasks(c, null, SENDER, "related_to = " + id);
            assertEquals(1, n.length);
            assertInstanceOf(NotesTask.class, n[0]);
            assertEquals(7001, n[0].getUserTo());
            assertEquals(7002, n[0].getUserFrom());
        }
    }

    @Test
    void qaTaskPointsToItsForm() throws Exception {
        try (Connection c = DriverManager.getConnection(TestApp.JDBC_URI)) {
            QATask qa = new QATask();
            qa.pID = "42";
            NotesTask note = new NotesTask();
            note.pID = "42";
            // pID 42 on a QA task comes back as its QA data id; the same pID on a note gives 0.
            assertEquals(42, QATask.loadQadataIdByTakId(c, null, AGENT, qa.saveTask(c, SENDER)));
            assertEquals(0, QATask.loadQadataIdByTakId(c, null, AGENT, note.saveTask(c, SENDER)));
        }
    }

    @Test
    void selectableCoursesFollowKeyAndEnabled() throws Exception {
        // A per-run prefix keeps courses from earlier runs out of the result.
        String n = "cbt" + System.nanoTime();
        try (Connection c = DriverManager.getConnection(TestApp.JDBC_URI); Statement st = c.createStatement()) {
            // Three courses: a is open to all and enabled, b sits behind a key AGENT lacks, and c
            // is open but disabled.
            st.execute("INSERT INTO qm_cbts (cbt_name, visibility_key, enabled) VALUES ('" + n + "a', '', 1), ('"
                    + n + "b', 'NOSUCHKEY', 1), ('" + n + "c', '', 0)");
            // true keeps only enabled courses; false adds disabled ones, yet b stays out either
            // way, so the second result is a then c in row order.
            assertEquals(n + "a", names(CBTPersister.getSelectableCBTs(c, AGENT, true), n));
            assertEquals(n + "a" + n + "c", names(CBTPersister.getSelectableCBTs(c, AGENT, false), n));
        }
    }

    /**
     * Concatenates, in row order, the column 1 values that start with the prefix; e.g. rows x-a,
     * y, x-c with prefix x- give x-ax-c.
     */
    private static String names(LTable lt, String prefix) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lt.numRows(); i++) {
            if (lt.getS(i, 1).startsWith(prefix)) {
                sb.append(lt.getS(i, 1));
            }
        }
        return sb.toString();
    }
}
