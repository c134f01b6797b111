package ch.garlevan.app.queuemetrics.backend;

import it.garlevan.app.queuemetrics._tpf_staging.ErrorTrackerThread;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Error tracker for the service side; the licensee is set per instance by notifyError before
 * relaying, and stays "?" otherwise.
 */
public class QmErrorTracker extends ErrorTrackerThread {

    private static final Logger logger = LoggerFactory.getLogger(QmErrorTracker.class); // Our own logger
    private String licensee = "?";

    @Override
    public String application() {
        return "QueueMetrics/Svc";
    }

    @Override
    public String version() {
        return Str.str( "26.01.1" , " " , "4 - 2026.01.16-15:58 - 3e6e47e1263@rel_26_01_m" );
    }

    @Override
    public Logger logger() {
        return logger;
    }

    @Override
    public String licensee() {
        return licensee;
    }


    @Override
    public String errorValve(ErrorTrackerThread.ErrorMessage message) {
        return super.errorValve(message);
    }


    // #################################################

    /**
     * Logs and relays an exception.
     * @param t
     * @param c
     */
    public static void notifyError( Throwable t , LContext c ) {
        notifyError(t, "", c);
    }

    /**
     * Logs and relays an exception, with optional details.
     * @param t
     * @param details
     * @param c
     */
    public static void notifyError( Throwable t , String details , LContext c ) {
        String stackTrace = U.stringifyException(t);
        // An empty details string selects the log line without the quoted detail.
        if ( Str.isEmpty(details) )
            logger.error("Error raised in svc - will relay.", t);
        else
            logger.error("Error raised in svc for '{}' - will relay.", details, t);
        notifyError(stackTrace, c);
    }

    /**
     * Relays an error message, tagged with the licensee data found in the context.
     * @param m
     * @param c
     */
    public static void notifyError( String m , LContext c ) {

        String lic = c.getS("SYS_LIC_user");
        // A missing licensee user does not stop the relay: it goes out tagged "?" instead.
        if ( lic.isEmpty() ) {
            logger.error("Licensee must be present in oC - cannot notify correctly the error to server");
            lic = "?";
        }

        // Licensee tag is user/keys/scad, e.g. "u1", "K", "S" give "u1/K/S"; a missing user gives
        // "?/K/S".
        lic = Str.str(lic,"/",c.getS("SYS_LIC_keys"),"/",c.getS("SYS_LIC_scad"));

        QmErrorTracker qet = new QmErrorTracker();
        qet.licensee = lic;
        qet.notify(m);
    }

    // ====

    /**
     * Errors handled "the Java way" contain the exception text directly.
     * UserErrors contain a string with #xyzzy, which need reprocessing.
     * This simple method turns an exception into a message that can be
     * displayed to the user.
     *
     * @param decoder
     * @param message
     * @param thrown
     * @return
     */
    public static String errorAsMessage( LDecoder decoder , String message , Exception thrown ) {
        String errMsg = thrown.getMessage();
        if ( errMsg == null ) errMsg=thrown.toString();
        if ( errMsg.startsWith("#")) {
            // we have an unprocessed error
            errMsg=decoder.k(Str.sub(errMsg, 1, 9999));
        }
        return decoder.k(message) + ": " + errMsg;
    }
}
