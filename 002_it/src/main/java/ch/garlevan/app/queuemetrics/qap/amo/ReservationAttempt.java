/*
 * Three possible results of a reservation attempt, with no database label.
 */
package ch.garlevan.app.queuemetrics.qap.amo;

public enum ReservationAttempt {
    NUMBER_RESERVED,
    CANNOT_RESERVE,
    TERMINATED
}
