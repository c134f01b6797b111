package it.garlevan.tpf.common.debug;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Looks inside the running JVM, for the health pages.
 */
public final class DebugTools {

    private DebugTools() {
    }

    /**
     * A snapshot of one thread: its identity and its stack, one frame a line, innermost first.
     * The fields are public so the snapshot turns into JSON as it is.
     */
    public static class LThreadInfo {
        public long id;
        public String name = "";
        public String state = "";
        public boolean daemon;
        public List<String> stackTrace = new ArrayList<>();

        public LThreadInfo() {
        }

        /**
         * The same thread with only the frames of classes whose names start with one of the
         * prefixes: trim(new String[]{"it.garlevan."}) keeps the application's own frames.
         */
        public LThreadInfo trim(String[] classPrefixes) {
            LThreadInfo t = new LThreadInfo();
            t.id = id;
            t.name = name;
            t.state = state;
            t.daemon = daemon;
            for (String frame : stackTrace) {
                for (String p : classPrefixes) {
                    if (frame.startsWith(p)) {
                        t.stackTrace.add(frame);
                        break;
                    }
                }
            }
            return t;
        }
    }

    /**
     * All the live threads of the JVM, ordered by id.
     */
    public static List<LThreadInfo> allThreads() {
        List<LThreadInfo> l = new ArrayList<>();
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            Thread th = e.getKey();
            LThreadInfo t = new LThreadInfo();
            t.id = th.getId();
            t.name = th.getName();
            t.state = th.getState().name();
            t.daemon = th.isDaemon();
            for (StackTraceElement st : e.getValue()) {
                // written from the class name on (no module or loader prefix), so trim() can match it
                t.stackTrace.add(st.getClassName() + "." + st.getMethodName()
                        + "(" + (st.getFileName() == null ? "?" : st.getFileName()) + ":" + st.getLineNumber() + ")");
            }
            l.add(t);
        }
        l.sort(Comparator.comparingLong(t -> t.id));
        return l;
    }
}
