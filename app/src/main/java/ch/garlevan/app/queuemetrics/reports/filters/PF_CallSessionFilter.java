package ch.garlevan.app.queuemetrics.reports.filters;

import ch.garlevan.app.queuemetrics.reports.ComposableFilter;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentSession;

/**
 * Physical filters that apply both to calls and to agent sessions, so that the sessions of the
 * agents filtered out are dropped too (with the calls they handled).
 */
public abstract class PF_CallSessionFilter extends PhysicalFilter {

    public abstract boolean flt(BasicCall bc);

    public abstract boolean flt(AgentSession as);

    @Override public boolean f(TakenCall tc) { return flt(tc); }
    @Override public boolean f(LostCall lc) { return flt(lc); }
    @Override public boolean f(BasicCall bc) { return flt(bc); }
    /**
     * Info records have no agent, so they never pass.
     */
    @Override public boolean f(InfoRecord ir) { return false; }

    @Override
    public Boolean sessionVerdict(AgentSession as) {
        switch (currentMode()) {
            case PASS_ALL:  return Boolean.TRUE;
            case PASS_NONE: return Boolean.FALSE;
            default:        return flt(as);
        }
    }

    /**
     * The calls and sessions of exactly this agent, ignoring case (e.g. "agent/101" matches
     * "Agent/101" but not "Agent/1010"). A blank agent passes all.
     */
    public static ComposableFilter agent(String agentCode) {
        final String a = agentCode == null ? "" : agentCode.trim();
        return new PF_CallSessionFilter() {
            @Override public boolean flt(BasicCall bc) {
                return a.equalsIgnoreCase(bc.getAgent());
            }
            @Override public boolean flt(AgentSession as) {
                return a.equalsIgnoreCase(as.getAgent());
            }
        }.validIfExists(a);
    }
}
