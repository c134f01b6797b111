/*
 * Builds filters on fields that only taken or lost calls carry. The base rejects basic calls and
 * info records, and each factory supplies the taken and lost tests in an anonymous subclass.
 * PF_TakenLost_Permissive instead accepts everything, so a subclass restricts only one call type.
 */
package ch.garlevan.app.queuemetrics.reports.filters;

import ch.garlevan.app.queuemetrics.reports.ComposableFilter;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.tpf.Str;

/**
 * Physical filters for those filter criteria that apply to either
 * "taken" or "lost" calls.
 */
public abstract class PF_TakenLost extends PhysicalFilter {

    @Override public boolean f(BasicCall bc) { return false; }
    @Override public boolean f(InfoRecord ir) { return false; }

    /**
     * disc is uppercased and must be two characters. The first is O for taken calls, checked
     * against getReasonOk, or K for lost calls, checked against getReasonKo; the second is the
     * reason code. Example: oa keeps taken calls with reason A and drops all lost calls. Another
     * length passes everything; another first letter passes nothing.
     */
    public static ComposableFilter disconnection(String disc) {
        final String code = disc.toUpperCase();
        if (code.length() != 2) {
            return Fixed.passAll("");
        }

        final String codeToFind = String.valueOf(code.charAt(1));
        final char mode = code.charAt(0);

        if (mode == 'O') {
            return new PF_TakenLost() {
                @Override public boolean f(LostCall lc) { return false; }
                @Override public boolean f(TakenCall tc) { return codeToFind.equals(tc.getReasonOk()); }
            }.setParm(disc).setDescription("#disc# = " + disc);
        } else if (mode == 'K') {
            return new PF_TakenLost() {
                @Override public boolean f(LostCall lc) { return codeToFind.equals(lc.getReasonKo()); }
                @Override public boolean f(TakenCall tc) { return false; }
            }.setParm(disc).setDescription("#disc# = " + disc);
        }

        return Fixed.passNone("Unknown disconnection");
    }


    /**
     * The agent code is lowercased once, and each call answers through its own hasLostAttemptFor.
     */
    public static ComposableFilter havingLostAttemptTo(String agent) {
        final String lcAgentCode = Str.lc(agent);
        return new PF_TakenLost() {
            @Override public boolean f(LostCall lc) { return lc.hasLostAttemptFor(lcAgentCode); }
            @Override public boolean f(TakenCall tc) { return tc.hasLostAttemptFor(lcAgentCode); }
        }.setParm(lcAgentCode).validIfExists(lcAgentCode).setDescription("#lostAttemptFor# = " + agent);
    }

    public static class PF_TakenLost_Permissive extends PF_TakenLost {
        @Override public boolean f(TakenCall tc) { return true; }
        @Override public boolean f(LostCall lc) { return true; }
        @Override public boolean f(BasicCall bc) { return true; }
        @Override public boolean f(InfoRecord ir) { return true; }
    }


    /**
     * Only lost calls are restricted. shortWait(5) drops lost calls that waited 5 or less, while
     * every taken call passes.
     */
    public static ComposableFilter shortWait(final int sec) {
        return new PF_TakenLost_Permissive() {
            @Override public boolean f(LostCall lc) { return lc.getWaitLen() > sec; }
        }.validIfZeroOrPositive(sec);
    }

    /**
     * Mirror of shortWait for taken calls: those with a call length not above sec are dropped, and
     * all lost calls pass.
     */
    public static ComposableFilter shortTalk(final int sec) {
        return new PF_TakenLost_Permissive() {
            @Override public boolean f(TakenCall tc) { return tc.getCallLen() > sec; }
        }.validIfZeroOrPositive(sec);
    }
}
