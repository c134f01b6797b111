package ch.garlevan.oss.slicedbread;

/**
 * Small helpers for processes.
 */
public class SbTools {

    /**
     * Sleeps ms milliseconds; an interruption ends the sleep early and is kept as the thread's
     * interrupted flag.
     */
    public static void sleep(int ms) {
        try {
            Thread.sleep(Math.max(ms, 0));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Repeats stopIfTrue() until it returns true or the time is over. stopIfTrue does its own
     * waiting (a receive with a timeout, a sleep...), as nothing waits between two calls.
     */
    public abstract static class BlockUntil {

        public abstract boolean stopIfTrue();

        /**
         * Calls stopIfTrue() at least once, then again while less than timeoutMs have passed.
         *
         * @return true if stopIfTrue() returned true, false if the time ran out
         */
        public boolean sync(long timeoutMs) {
            long end = System.currentTimeMillis() + timeoutMs;
            while (true) {
                if (stopIfTrue()) {
                    return true;
                }
                if (System.currentTimeMillis() >= end) {
                    return false;
                }
            }
        }
    }
}
