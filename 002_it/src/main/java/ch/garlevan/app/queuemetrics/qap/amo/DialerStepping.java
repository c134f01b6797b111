package ch.garlevan.app.queuemetrics.qap.amo;

import it.garlevan.tpf.common.interfaces.WithPersistentDatabaseValue;

public enum DialerStepping implements WithPersistentDatabaseValue {
    FIXED("fix"),
    LINEAR("lin"),
    EXPONENTIAL("exp");

    final String databaseLabel;

    DialerStepping(String s) {
        databaseLabel = s;
    }

    @Override
    public String toDatabaseValue() {
        return databaseLabel;
    }

    /**
     * Labels matching no constant yield the null fallback passed here.
     */
    public static DialerStepping buildFromDb( String s ) {
        return WithPersistentDatabaseValue.fromDatabaseValue(s, DialerStepping.values(), null);
    }


    /** Given a certain composing schema, computes the time to the next expected
     call attempt
     * @param index
     * @param retryAfter
     * @return
     */
    public int timeToNextReschedule( int index, int retryAfter) {
        switch( this ) {
            case FIXED:
                return retryAfter;
            case LINEAR:
                return retryAfter * ( 1 + index);
            case EXPONENTIAL:
                return retryAfter * dueAlla(index);
            default:
                throw new IllegalArgumentException("Unknown stepping: " + this);
        }
    }



    /**
     * Computes the exponential part
     * @param alla
     * @return
     */
    public int dueAlla(int alla) {
        // The exponent is capped at 16, so the multiplier never exceeds 65536 and the shift stays
        // positive.
        if ( alla > 16 ) alla = 16;
        return 1 << alla;
    }
}
