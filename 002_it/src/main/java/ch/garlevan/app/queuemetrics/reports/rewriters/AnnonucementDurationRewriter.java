/*
 * Shortens each call's wait in input.tc by a fixed duration, never below zero, and hands that same
 * list on as output.tc.
 */
package ch.garlevan.app.queuemetrics.reports.rewriters;

import ch.garlevan.app.queuemetrics.reports.QlogRewriter;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;

/**
 * Reduce wait length by subtracting the announcement duration
 */

public class AnnonucementDurationRewriter extends QlogRewriter {

    public static AnnonucementDurationRewriter build(int inDurationTemp) {

        AnnonucementDurationRewriter rewriter = new AnnonucementDurationRewriter();
        rewriter.inDurationTemp = inDurationTemp;
        return rewriter;
    }

    int inDurationTemp = 0;

    @Override
    public void rewrite() {
        for (TakenCall call : input.tc) {
            // With a duration of 20, a wait of 30 becomes 10, while 12 gives -8 and is set to 0;
            // the call objects are changed in place.
            int wait = call.getWaitLen() - inDurationTemp;
            if (wait >= 0) {
                call.setWaitLen(wait);
            } else {
                call.setWaitLen(0);
            }
        }
        output.tc = input.tc;
    }
}
