package ch.garlevan.app.queuemetrics.reports.live;

import ch.garlevan.app.queuemetrics.reports.QlogRewriter;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentQSession;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentSession;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.tuples.Tuple2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 *
 * Bulk rewrite of the whole *analizzaLogResults* inner class, removing
 * calls, records and sessions on queues and agents that are not allowed.
 *
 */
public class RemoveWrongQueuesAndAgentsRewriter extends QlogRewriter {

    /**
     * When true, only bc, ir and cb are rewritten; tc, lc and as are not assigned by rewrite.
     */
    private boolean realtimeOnly = false;

    /**
     * An empty set means no restriction on that dimension.
     */
    private Set<String> allowedQueues = Collections.emptySet();
    private Set<String> allowedAgents = Collections.emptySet();

    /**
     * Build the rewriter and lowercase everything in the process
     * @param realtimeOnly
     * @param allowedQ
     * @param allowedA
     * @return
     */
    public static RemoveWrongQueuesAndAgentsRewriter build(boolean realtimeOnly, Set<String> allowedQ, Set<String> allowedA ) {
        RemoveWrongQueuesAndAgentsRewriter x = new RemoveWrongQueuesAndAgentsRewriter();
        x.realtimeOnly = realtimeOnly;
        x.allowedQueues = lowercaseAll(allowedQ);
        x.allowedAgents = lowercaseAll(allowedA);
        return x;
    }

    /**
     * The allowed sets are lowercased; names checked against them are lowercased as well.
     */
    private static Set<String> lowercaseAll( Set<String> i ) {
        return i.stream().map( s -> Str.lc(s) ).collect( Collectors.toSet() );
    }

    @Override
    public void rewrite() {
        // Calls need both an allowed agent and an allowed queue; records only an allowed queue.
        output.bc = input.bc.stream().filter(
            bc -> isGoodQueueAndAgent(bc)
        ).collect( Collectors.toList() );

        output.ir = input.ir.stream().filter(
                ir -> isGoodQueue(ir.getQueue())
        ).collect( Collectors.toList() );

        // -- we operate on agent sessions. These may spill over if an agent is working on multiple queues.
        // -- After rewriting, the sessions with open queues are kept as current sessions,
        // -- while the closed ones are moved among the agent sessions below.
        Tuple2<List<AgentSession>,List<AgentSession>> cbRows = separateOpenAndClosedSessions(rewriteAgentSessions(input.cb));
        // Only sessions still holding open queues stay current; the closed ones go to output.as,
        // or are dropped in realtime-only mode.
        output.cb = cbRows.first;

        if ( ! realtimeOnly ) {
            output.tc = input.tc.stream().filter(
                tc -> isGoodQueueAndAgent(tc)
            ).collect( Collectors.toList() );

            output.lc = input.lc.stream().filter(
                lc -> isGoodQueueAndAgent(lc)
            ).collect( Collectors.toList() );

            List<AgentSession> _as = rewriteAgentSessions(input.as);
            // The closed sessions split off above are merged in here.
            _as.addAll(cbRows.last);
            output.as = _as;
        }
    }

    protected List<AgentSession> rewriteAgentSessions( List<AgentSession> originalList ) {
        List<AgentSession> rew = new ArrayList<>();
        for ( AgentSession s : originalList ) {
            AgentSession rewritten = rewriteSession(s);
            if ( rewritten != null ) rew.add(rewritten);
        }
        return rew;
    }

    /**
     * Separate sessions that have open queues (first) from
     * closed sessions (last).
     * @param input
     * @return
     */
    protected Tuple2<List<AgentSession>,List<AgentSession>> separateOpenAndClosedSessions(List<AgentSession> input ) {
        List<AgentSession> opens = new ArrayList<>();
        List<AgentSession> closed = new ArrayList<>();
        for ( AgentSession a : input ) {
            // A session counts as open when nCodeAperte is positive.
            if (a.nCodeAperte() > 0) {
                opens.add(a);
            }
            else {
                closed.add(a);
            }
        }

        return new Tuple2<>( opens, closed );
    }

    /**
     * Check a single agent session to filter out queues; a session
     * with only some allowed queues is cloned and narrowed to them.
     * @param s
     * @return
     */
    protected AgentSession rewriteSession( AgentSession s ) {
        // -- first: check if the agent is allowed. We discard sessions without allowed agents
        if (!isGoodAgent(s.getAgent())) {
            return null;
        }

        // -- then we filter out sessions based on queue. If there are any spillover ones, then we
        // -- clone the session, set the only and good sub-sessions, then return
        List<AgentQSession> originalAgentCalls = s.detailOfAgentSessions();
        List<AgentQSession> narrowedAgentCalls = new ArrayList<>( originalAgentCalls.size() );
        for( AgentQSession ag : originalAgentCalls ) {
            if ( isGoodQueue(ag.getQueue()) ) {
                narrowedAgentCalls.add(ag);
            }
        }

        // -- we return the original session as there is no modification. This will prevent
        // -- unwanted memory allocations
        if ( narrowedAgentCalls.size() == originalAgentCalls.size() ) {
            return s;
        }

        // -- if the remaining valid sessions are none, then we discard the spillover agent session - it makes no sense :D
        if ( narrowedAgentCalls.isEmpty() ) {
            return null;
        }

        // -- now we create a clone with the valid sessions and recompute its start and end
        AgentSession sx = s.cloneMe();
        sx.setSessionsOnQueues( narrowedAgentCalls );
        sx.setTstStart( findMinimumStartTime(narrowedAgentCalls) );
        // 0 stands for an open end when any remaining sub-session is open; e.g. kept sub-sessions
        // 100–200 and 50–300 give start 50, end 300.
        sx.setTstEnd( findMaximumEndTimeOrOpen(narrowedAgentCalls) );
        return sx;
    }

    /**
     * Returns 0 for an empty list; rewriteSession only calls it with at least one sub-session.
     */
    private int findMinimumStartTime( List<AgentQSession> inp ) {
        AgentQSession minTime = inp.stream().min(
            Comparator.comparing( q -> q.getTstStart() )
        ).orElse(null);
        if (minTime == null) {
            return 0;
        }
        else {
            return minTime.getTstStart();
        }
    }

    private int findMaximumEndTime( List<AgentQSession> inp ) {
        AgentQSession maxTime = inp.stream().max(
            Comparator.comparing( q -> q.getTstEnd() )
        ).orElse( null );
        if ( maxTime == null ) {
            return 0;
        }
        else {
            return maxTime.getTstEnd();
        }
    }

    private int findMaximumEndTimeOrOpen( List<AgentQSession> inp ) {
        // -- if we have an open end session, then there is no closed time
        List<AgentQSession> openSessions = inp.stream()
            .filter( s -> s.isOpen() )
            .collect( Collectors.toList() );
        if ( openSessions.isEmpty() ) {
            return findMaximumEndTime(inp);
        }
        else {
            // 0 marks the end as open.
            return 0;
        }
    }

    private boolean isGoodQueueAndAgent(BasicCall bc) {
        return isGoodAgent(bc.getAgent()) && isGoodQueue(bc.getQueue());
    }

    private boolean isGoodAgent( final String agent ) {
        if (allowedAgents.isEmpty()) {
            return true;
        }
        else {
            // Case-insensitive lookup.
            return agent != null && allowedAgents.contains(Str.lc(agent));
        }
    }

    private boolean isGoodQueue( final String queue ) {

        if (allowedQueues.isEmpty()) {
            return true;
        }
        else {
            // With a restriction in place, items without a queue and those on "*ALL*" still pass.
            if ( queue == null )
                return true;

            if ( queue.equals("*ALL*") )
                return true;

           return allowedQueues.contains(Str.lc(queue));
        }
    }

}
