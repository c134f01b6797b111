/*
 * Runs one ComposableFilter over every input list and writes new lists to output. Sessions in
 * input.as and input.cb go first, because each rejected session is handed to a
 * DeadSessionCallReaper. The three call lists then keep a call only if both the reaper and the
 * filter accept it, while info records face only the filter.
 */
package ch.garlevan.app.queuemetrics.reports.rewriters;

import ch.garlevan.app.queuemetrics.reports.ComposableFilter;
import ch.garlevan.app.queuemetrics.reports.QlogRewriter;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentSession;

import java.util.ArrayList;
import java.util.List;

public class ApplyFiltersRewriter extends QlogRewriter {

    /***
     * Apply filters to the various lists of reported events, copying filtered
     * records into the output object; so we rewrite input.lc into output.lc and so on
     */

    private ComposableFilter filter = null;

    /**
     * The filter stays null unless it is set here, so instances should come from build.
     */
    public static ApplyFiltersRewriter build(ComposableFilter filter){
        ApplyFiltersRewriter rewr = new ApplyFiltersRewriter();
        rewr.filter  = filter;
        return rewr;
    }

    @Override
    public void rewrite() {
        // Filter the sessions; the ones filtered out go to the reaper
        DeadSessionCallReaper reaper = new DeadSessionCallReaper();
        List<AgentSession> outAs = new ArrayList<>();
        for (AgentSession as : input.as) {
            // A rejected session becomes a time range for its agent; a session whose end is 0
            // stretches to Integer.MAX_VALUE.
            if (filter.filter(as)) {
                outAs.add(as);
            } else {
                reaper.add(as);
            }
        }
        List<AgentSession> outCb = new ArrayList<>();
        for (AgentSession cb : input.cb) {
            if (filter.filter(cb)) {
                outCb.add(cb);
            } else {
                reaper.add(cb);
            }
        }

        // Apply the filter to each set

        List<TakenCall> outTc = new ArrayList<>();
        for (TakenCall call : input.tc) {
            // The reaper judges an inbound call at tstEnter + waitLen and an outbound one at
            // tstEnter. For a rejected session from 1000 to 2000, an inbound call entering at 950
            // and waiting 100 lands at 1050 and is dropped. Calls with no agent always pass, and
            // so does every call when no session was rejected.
            if ( reaper.allows(call) && filter.filter(call)) {
                outTc.add(call);
            }
        }

        List<LostCall> outLc = new ArrayList<>();
        for (LostCall call : input.lc) {
            if ( reaper.allows(call) && filter.filter(call)) {
                outLc.add(call);
            }
        }

        List<BasicCall> outBc = new ArrayList<>();
        for (BasicCall call : input.bc) {
            if ( reaper.allows(call) && filter.filter(call)) {
                outBc.add(call);
            }
        }

        List<InfoRecord> outIr = new ArrayList<>();
        // Info records get no reaper check, only the filter.
        for (InfoRecord ir : input.ir) {
            if (filter.filter(ir)) {
                outIr.add(ir);
            }
        }

        // Place them all into output buffer

        output.tc = outTc;
        output.lc = outLc;
        output.bc = outBc;
        output.ir = outIr;
        output.as = outAs;
        output.cb = outCb;


    }
}
