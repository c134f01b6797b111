/*
 * Declares CompareLogRuns, an empty class with only a no-argument constructor.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers;

public class CompareLogRuns {

    
 public CompareLogRuns() {
        super();
    }

}
