package ch.garlevan.app.queuemetrics.gwt.client;

/**
 * Converts the browser's clock to the server's: timestamps (seconds) differ by the offset measured
 * when the server's time was last received.
 */
public class TimeConverter {

    private static int offsetSec = 0;

    /**
     * Records the server's time (seconds) against the local clock.
     */
    public static void setServerTst(int serverTst) {
        offsetSec = serverTst - (int) (System.currentTimeMillis() / 1000);
    }

    public static int asServerTst(int localTst) {
        return localTst + offsetSec;
    }
}
