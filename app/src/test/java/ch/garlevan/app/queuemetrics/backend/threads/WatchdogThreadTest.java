/*
 * Tests WatchdogThread, the supervisor. The app starts one at launch. A subclass given one
 * loadable task class and one missing class starts only the loadable one, tells its parent which
 * tasks started, and stops that child when it is stopped itself.
 */
package ch.garlevan.app.queuemetrics.backend.threads;

import ch.garlevan.app.queuemetrics.backend.QmTracker;
import ch.garlevan.app.queuemetrics.backend.Task;
import ch.garlevan.app.queuemetrics.backend.sbread.BaseTask;
import ch.garlevan.app.queuemetrics.backend.sbread.TaskCreator;
import ch.garlevan.oss.slicedbread.MessagingConsole;
import ch.garlevan.oss.slicedbread.containers.PID;
import ch.garlevan.oss.slicedbread.messages.Msg;

import it.garlevan.app.queuemetrics.TestApp;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static org.junit.jupiter.api.Assertions.*;

class WatchdogThreadTest {

    /**
     * A task that does nothing, so the test sees only its start and its stop.
     */
    public static class Idle extends BaseTask {
        public Logger logger() { return LoggerFactory.getLogger(Idle.class); }
        public void setup() {}
        public void onMsg(Msg m) {}
        public void shutdown() {}
    }

    /** The app's listener (web.xml) has started the supervisor. */
    @Test
    void appStartsTheSupervisor() throws Exception {
        TestApp.base();
        assertNotNull(MessagingConsole.getConsole().findByDescription(Task.WATCHDOG));
    }

    /** Starts the tasks whose class is there, says so to its parent, and stops them on stop. */
    @Test
    void startsItsTasksAndStopsThem() {
        MessagingConsole mc = MessagingConsole.getConsole();
        PID me = mc.registerExistingThread("TEST/wd-parent");
        // tasks() is overridden so that this watchdog starts the test's tasks instead of the
        // app's.
        mc.register(me, "TEST/wd", new WatchdogThread() {
            protected List<TaskCreator> tasks() {
                // no.such.TaskClass cannot be loaded, so it is left out of the list of started
                // tasks.
                return Arrays.asList(byClassName("TEST/wd-idle", Idle.class.getName()),
                        byClassName("TEST/wd-none", "no.such.TaskClass"));
            }
        });

        // The parent receives the started-tasks message; 3000 bounds how long it waits.
        Msg m = mc.receive(me, 3000);
        assertEquals("MsgTasksStarted: [TEST/wd-idle]", String.valueOf(m));
        assertNotNull(mc.findByDescription("TEST/wd-idle"));

        // Stopping the watchdog also stops its child: both are gone from the console afterwards.
        assertTrue(QmTracker.stopThread(me, "TEST/wd", 3000));
        assertNull(mc.findByDescription("TEST/wd-idle"));
        assertNull(mc.findByDescription("TEST/wd"));
    }
}
