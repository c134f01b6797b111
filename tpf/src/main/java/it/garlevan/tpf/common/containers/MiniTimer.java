package it.garlevan.tpf.common.containers;

import org.slf4j.Logger;

/**
 * Times one operation from its creation, and logs it when it was slow.
 */
public class MiniTimer {

    /**
     * From this many milliseconds on, an operation counts as slow.
     */
    public static final long SLOW_MS = 1000;

    private final long start = System.currentTimeMillis();

    public MiniTimer() {
    }

    /**
     * Milliseconds since the timer was made.
     */
    public long durationMs() {
        return System.currentTimeMillis() - start;
    }

    /**
     * Logs the message (an slf4j pattern with its arguments) followed by the time taken: as a
     * warning when it took {@link #SLOW_MS} or more, else at debug level.
     */
    public void logSlow(Logger logger, String format, Object... args) {
        long ms = durationMs();
        Object[] all = new Object[args.length + 1];
        System.arraycopy(args, 0, all, 0, args.length);
        all[args.length] = ms;
        if (ms >= SLOW_MS) {
            logger.warn("SLOW: " + format + " - took {} ms", all);
        } else {
            logger.debug(format + " - took {} ms", all);
        }
    }
}
