package ch.garlevan.oss.slicedbread;

import ch.garlevan.oss.slicedbread.containers.PID;
import ch.garlevan.oss.slicedbread.containers.QueueInfo;
import ch.garlevan.oss.slicedbread.messages.Msg;
import ch.garlevan.oss.slicedbread.messages.common.MsgProcessEnded;
import ch.garlevan.oss.slicedbread.messages.error.MsgErrUndeliverable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The switchboard of the processes (one for the JVM, or for the webapp's class loader): it
 * gives out PIDs, keeps one message queue for each registered process and delivers messages
 * between them.
 * <p>
 * A name (description) points to the last process registered under it, while that process
 * lives. Tasks run on daemon threads, so a task that does not stop never holds the JVM up.
 */
public class MessagingConsole {

    private static final Logger logger = LoggerFactory.getLogger(MessagingConsole.class);

    private static final MessagingConsole console = new MessagingConsole();

    private final AtomicInteger lastId = new AtomicInteger(0);

    /** Live processes by PID id, in order of registration */
    private final Map<Integer, Proc> procs = new LinkedHashMap<>();

    /** Live processes by name */
    private final Map<String, PID> byName = new HashMap<>();

    private static class Proc {
        final PID pid;
        final PID parent;
        final LinkedBlockingQueue<Msg> queue = new LinkedBlockingQueue<>();

        Proc(PID pid, PID parent) {
            this.pid = pid;
            this.parent = parent;
        }
    }

    public static MessagingConsole getConsole() {
        return console;
    }

    /**
     * Gives the calling code (a thread the console did not start, e.g. a servlet's) a PID and a
     * queue under that name, so it can send and receive. It stays registered.
     */
    public synchronized PID registerExistingThread(String name) {
        return newProc(name, null).pid;
    }

    /**
     * The PID of the live process registered under that name, or null.
     */
    public synchronized PID registerExistingThreadByName(String name) {
        return byName.get(name);
    }

    /**
     * The PID of the live process registered under that name, or null.
     */
    public PID findByDescription(String name) {
        return registerExistingThreadByName(name);
    }

    /**
     * Registers the task under that name and runs it on a new daemon thread of the same name.
     * When its run() returns (or throws), its queue is dropped and the parent, if any, gets a
     * MsgProcessEnded from it.
     *
     * @param parent the process that starts it, or null
     * @return the task's PID
     */
    public synchronized PID register(PID parent, String name, TaskProcess task) {
        final Proc p = newProc(name, parent);
        task.bind(p.pid, parent);
        Thread t = new Thread(() -> runProc(p, task), name);
        t.setDaemon(true);
        t.start();
        return p.pid;
    }

    /**
     * Like register, unless a process of that name lives already: then its PID is returned and
     * the task is not started.
     */
    public synchronized PID registerIfNotRunning(PID parent, String name, TaskProcess task) {
        PID running = byName.get(name);
        if (running != null) {
            return running;
        }
        return register(parent, name, task);
    }

    /**
     * Queues the message for its recipient (getToPid()). If the recipient is not a live process
     * the sender, if it is one, gets a MsgErrUndeliverable back; otherwise the message is
     * dropped.
     */
    public synchronized void send(Msg m) {
        Proc to = find(m.getToPid());
        if (to != null) {
            to.queue.add(m);
            return;
        }

        Proc from = find(m.getFromPid());
        if (from != null && !(m instanceof MsgErrUndeliverable)) {
            from.queue.add(new MsgErrUndeliverable(m));
        } else {
            logger.warn("Message dropped, no recipient: {}", m);
        }
    }

    /**
     * The next message for that process, waiting up to ms milliseconds.
     *
     * @return the message, or null if none came in time
     * @throws IllegalStateException if the PID is not a live process, or the wait is interrupted
     */
    public Msg receive(PID pid, long ms) {
        Proc p;
        synchronized (this) {
            p = find(pid);
        }
        if (p == null) {
            throw new IllegalStateException("No such process: " + pid);
        }
        try {
            return p.queue.poll(ms, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while receiving on " + pid, e);
        }
    }

    /**
     * One QueueInfo for each live process, in order of registration.
     */
    public synchronized List<QueueInfo> list() {
        List<QueueInfo> l = new ArrayList<>();
        for (Proc p : procs.values()) {
            l.add(new QueueInfo(p.pid, p.parent, p.queue.size()));
        }
        return l;
    }

    private Proc newProc(String name, PID parent) {
        Proc p = new Proc(new PID(lastId.incrementAndGet(), name), parent);
        procs.put(p.pid.id, p);
        byName.put(name, p.pid);
        return p;
    }

    private Proc find(PID pid) {
        return pid == null ? null : procs.get(pid.id);
    }

    private void runProc(Proc p, TaskProcess task) {
        try {
            task.run();
        } catch (Throwable t) {
            logger.error("Process " + p.pid + " ended on error", t);
        } finally {
            synchronized (this) {
                procs.remove(p.pid.id);
                byName.remove(p.pid.description, p.pid);
                if (p.parent != null) {
                    MsgProcessEnded m = new MsgProcessEnded();
                    m.setRecipients(p.pid, p.parent);
                    send(m);
                }
            }
        }
    }
}
