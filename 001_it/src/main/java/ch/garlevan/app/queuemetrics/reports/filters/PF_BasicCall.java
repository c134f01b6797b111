/*
 * Builds record filters on numeric and text fields shared by taken and lost calls. Each static
 * factory captures its argument in an anonymous subclass whose flt tests one field. It then passes
 * the new filter through validIfPositive, validIfZeroOrPositive or validIfExists and returns it.
 * The f overloads send lost, taken and basic calls to the same flt, while info records are
 * rejected outright.
 */
package ch.garlevan.app.queuemetrics.reports.filters;

import ch.garlevan.app.queuemetrics.reports.ComposableFilter;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;

/**
 * Physical filters applied to basic call records (general characteristics
 * of a taken or lost call).
 */
public abstract class PF_BasicCall extends PhysicalFilter {

    /**
     * Receives lost and taken calls as well as basic ones, so both call types must be assignable
     * to BasicCall.
     */
    public abstract boolean flt(BasicCall tc);

    @Override public boolean f(LostCall lc) { return flt(lc); }
    @Override public boolean f(BasicCall bc) { return flt(bc); }
    /**
     * Info records never pass a filter of this family, whatever flt would say.
     */
    @Override public boolean f(InfoRecord ir) { return false; }
    @Override public boolean f(TakenCall tc) { return flt(tc); }



    /**
     * Bounds are inclusive: wait_min(30) and wait_max(30) both keep a call whose wait length is
     * exactly 30.
     */
    public static ComposableFilter wait_min(int sec) {
        return new PF_BasicCall() {
            @Override public boolean flt(BasicCall b) {
                return b.getWaitLen() >= sec;
            }
        }.validIfPositive(sec);
    }

    public static ComposableFilter wait_max(int sec) {
        return new PF_BasicCall() {
            @Override public boolean flt(BasicCall b) {
                return b.getWaitLen() <= sec;
            }
        }.validIfPositive(sec);
    }

    /**
     * The bound is compared with getoPos. Unlike the wait filters, the argument goes through
     * validIfZeroOrPositive, so zero is checked differently.
     */
    public static ComposableFilter enter_min(int sec) {
        return new PF_BasicCall() {
            @Override public boolean flt(BasicCall b) {
                return b.getoPos() >= sec;
            }
        }.validIfZeroOrPositive(sec);
    }

    public static ComposableFilter enter_max(int sec) {
        return new PF_BasicCall() {
            @Override public boolean flt(BasicCall b) {
                return b.getoPos() <= sec;
            }
        }.validIfZeroOrPositive(sec);
    }

    /**
     * The minimum uses validIfPositive while attempts_max uses validIfZeroOrPositive, so a zero
     * argument is checked differently by the two.
     */
    public static ComposableFilter attempts_min(int i) {
        return new PF_BasicCall() {
            @Override public boolean flt(BasicCall b) {
                return b.getAttempts() >= i;
            }
        }.validIfPositive(i);
    }

    public static ComposableFilter attempts_max(int i) {
        return new PF_BasicCall() {
            @Override public boolean flt(BasicCall b) {
                return b.getAttempts() <= i;
            }
        }.validIfZeroOrPositive(i);
    }

    public static ComposableFilter duration_min(int sec) {
        return new PF_BasicCall() {
            @Override public boolean flt(BasicCall b) {
                return b.getCallLen() >= sec;
            }
        }.validIfPositive(sec);
    }

    public static ComposableFilter duration_max(int sec) {
        return new PF_BasicCall() {
            @Override public boolean flt(BasicCall b) {
                return b.getCallLen() <= sec;
            }
        }.validIfPositive(sec);
    }

    /**
     * The matcher is built once here and shared by every evaluation. Matching is a
     * case-insensitive substring test on getComplCode, unless the code starts with ^, which makes
     * it a regular expression.
     */
    public static ComposableFilter outcome(String code) {
        final StringMatcher sm = StringMatcher.build(code);
        return new PF_BasicCall() {
            @Override public boolean flt(BasicCall b) {
                return sm.match(b.getComplCode());
            }
        }.validIfExists(code);
    }

    public static ComposableFilter agent(String txt) {
        final StringMatcher sm = StringMatcher.build(txt);
        return new PF_BasicCall() {
            @Override public boolean flt(BasicCall b) {
                return sm.match(b.getAgent());
            }
        }.validIfExists(txt);
    }


}
