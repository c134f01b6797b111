/*
 * Tests process registration and mailbox messaging on the console returned by
 * MessagingConsole.getConsole(). The test thread registers itself to get a PID, starts an Echo
 * task under that PID, and trades messages with it through send and receive with a timeout. Each
 * test registers under descriptions of its own ("TEST/mc-..."). Order matters: a process ends only
 * after a MsgPleaseStop, and once its MsgProcessEnded is received, its description no longer
 * resolves and later sends to it come back as MsgErrUndeliverable. A last test checks that
 * SbTools.BlockUntil gives up at its timeout.
 */
package ch.garlevan.oss.slicedbread;

import ch.garlevan.app.queuemetrics.backend.sbread.BaseTask;
import ch.garlevan.oss.slicedbread.containers.PID;
import ch.garlevan.oss.slicedbread.messages.Msg;
import ch.garlevan.oss.slicedbread.messages.MsgCommon;
import ch.garlevan.oss.slicedbread.messages.common.MsgPleaseStop;
import ch.garlevan.oss.slicedbread.messages.common.MsgProcessEnded;
import ch.garlevan.oss.slicedbread.messages.error.MsgErrUndeliverable;

import org.junit.jupiter.api.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static org.junit.jupiter.api.Assertions.*;

class MessagingConsoleTest {

    /**
     * A message type with no payload, so the reply can be told apart by instanceof from the system
     * messages checked below.
     */
    static class Ping extends MsgCommon {}

    /** Answers every message with a Ping to its sender. */
    static class Echo extends BaseTask {
        public Logger logger() { return LoggerFactory.getLogger(Echo.class); }
        public void setup() {}
        public void shutdown() {}
        /**
         * Replies with roles swapped: the Ping goes from this task's own PID to the sender of m,
         * so the test sees the Echo PID as the reply's sender.
         */
        public void onMsg(Msg m) {
            Ping p = new Ping();
            p.setRecipients(getOwnPid(), m.getFromPid());
            getConsole().send(p);
        }
    }

    final MessagingConsole mc = MessagingConsole.getConsole();

    @Test
    void deliversBetweenProcessesAndStopEndsTheProcess() {
        // The test thread needs a PID of its own to read replies with receive(me, ...), and that
        // PID is the parent passed to register.
        PID me = mc.registerExistingThread("TEST/mc-parent");
        PID echo = mc.register(me, "TEST/mc-echo", new Echo());
        assertSame(echo, mc.findByDescription("TEST/mc-echo"));

        Ping p = new Ping();
        p.setRecipients(me, echo);
        mc.send(p);
        Msg reply = mc.receive(me, 2000);
        assertTrue(reply instanceof Ping);
        assertSame(echo, reply.getFromPid());

        // Stopping is itself a message; the parent is notified by a MsgProcessEnded whose sender
        // is the ended process, and by then the lookup by description gives null.
        mc.send(MsgPleaseStop.build(me, echo));
        Msg end = mc.receive(me, 2000);
        assertTrue(end instanceof MsgProcessEnded);
        assertSame(echo, end.getFromPid());
        assertNull(mc.findByDescription("TEST/mc-echo"));

        // an ended process gets nothing: the sender is told, and its queue can't be read
        p = new Ping();
        p.setRecipients(me, echo);
        mc.send(p);
        assertTrue(mc.receive(me, 100) instanceof MsgErrUndeliverable);
        assertThrows(IllegalStateException.class, () -> mc.receive(echo, 10));
    }

    @Test
    void registerIfNotRunningKeepsTheRunningProcess() {
        PID me = mc.registerExistingThread("TEST/mc-parent2");
        // A second call with the same description returns the first PID, and list() holds a single
        // entry for it, so the second Echo is not registered.
        PID first = mc.registerIfNotRunning(me, "TEST/mc-single", new Echo());
        assertSame(first, mc.registerIfNotRunning(me, "TEST/mc-single", new Echo()));
        assertEquals(1, mc.list().stream().filter(q -> q.pid.description.equals("TEST/mc-single")).count());
        // Stops the process and waits for its end notice, so the description is freed.
        mc.send(MsgPleaseStop.build(me, first));
        assertTrue(mc.receive(me, 2000) instanceof MsgProcessEnded);
    }

    @Test
    void blockUntilGivesUpAfterTimeout() {
        long t0 = System.currentTimeMillis();
        // stopIfTrue never returns true and sleeps 20 ms per call, so sync(100) can end only by
        // its timeout: it returns false, and at least 100 ms have passed.
        boolean ok = new SbTools.BlockUntil() {
            public boolean stopIfTrue() { SbTools.sleep(20); return false; }
        }.sync(100);
        assertFalse(ok);
        assertTrue(System.currentTimeMillis() - t0 >= 100);
    }
}
