/*
 * Base for filters that run in one of three modes. In COMPUTE mode a record is evaluated through
 * the abstract f overloads, while PASS_ALL and PASS_NONE turn every filter call into true or false
 * without reading the record. It also carries the id and description reported through
 * ComposableFilter, and optimize returns the filter itself.
 */
package ch.garlevan.app.queuemetrics.reports.filters;

import ch.garlevan.app.queuemetrics.reports.ComposableFilter;
import ch.garlevan.app.queuemetrics.reports.filters.parser.TokenizedFilter;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;

import java.util.Calendar;

public abstract class SimpleFilter implements ComposableFilter {

    /**
     * Starts in COMPUTE, so a new filter evaluates records until invalidate or setMode changes it.
     */
    private MODE mode = MODE.COMPUTE;
    private String description = "?";
    public String name = "?";

    /**
     * invalidate(true) makes the filter pass everything, and invalidate(false) makes it pass
     * nothing.
     */
    public void invalidate(boolean always_true) {
        mode = always_true ? MODE.PASS_ALL : MODE.PASS_NONE;
    }    

    @Override
    public ComposableFilter optimize() {
        return this;
    }

    @Override
    public MODE currentMode() {
        return mode;
    }

    public void setMode(MODE m) {
        this.mode = m;
    }
    
    /**
     * True for both fixed modes, so it does not tell pass-all from pass-none; currentMode does.
     */
    public boolean isInvalid() {
        return mode != MODE.COMPUTE;
    }

    public abstract boolean f(TakenCall tc);
    public abstract boolean f(LostCall lc);
    public abstract boolean f(BasicCall bc);
    public abstract boolean f(InfoRecord ir);

    @Override
    public boolean filter(TakenCall tk) {
        // In COMPUTE mode the call goes to the matching f overload; the fixed modes never call f.
        switch(mode) {
            case PASS_ALL:  return true;
            case PASS_NONE: return false;
            default: return f(tk);
        }
    }

    @Override
    public boolean filter(LostCall lk) {
        switch(mode) {
            case PASS_ALL:  return true;
            case PASS_NONE: return false;
            default: return f(lk);
        }
    }

    @Override
    public boolean filter(BasicCall bk) {
        switch(mode) {
            case PASS_ALL:  return true;
            case PASS_NONE: return false;
            default: return f(bk);
        }
    }

    @Override
    public boolean filter(InfoRecord ir) {
        switch(mode) {
            case PASS_ALL:  return true;
            case PASS_NONE: return false;
            default: return f(ir);
        }
    }

    @Override
    public ComposableFilter setDescription(String d) {
        description = d;
        return this;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getId() {
        return name;
    }
 
    public void setId(String i) {
        name = i;
    }

    @Override
    public void build(TokenizedFilter f, Calendar timezone) {
        this.name = f.getName();
    }

    /**
     * Copies name, description and mode, but no state that subclasses hold.
     */
    public void copyStateFrom(SimpleFilter sf) {
        name = sf.name;
        description = sf.description;
        mode = sf.mode;
    }

}
