package ch.garlevan.app.queuemetrics.reports.filters;

import it.garlevan.tpf.Str;

import java.util.Collections;
import java.util.Set;

/**
 * A filter that looks at one property of a record, with its parameter (the value sought). The
 * validIf* methods record the parameter and turn a filter with no usable value into a pass-all,
 * so empty search fields restrict nothing.
 */
public abstract class PhysicalFilter extends SimpleFilter {

    /**
     * The value the filter was built with, as text; rewriters read it back (e.g. a group id).
     */
    public String parameters = "";

    public String getParameters() {
        return parameters;
    }

    public PhysicalFilter setParm(String p) {
        parameters = Str.s(p);
        return this;
    }

    /**
     * A blank (or null) value passes all.
     */
    public PhysicalFilter validIfExists(String s) {
        setParm(s);
        if (Str.isEmpty(s)) {
            invalidate(true);
        }
        return this;
    }

    /**
     * Zero or less passes all.
     */
    public PhysicalFilter validIfPositive(int i) {
        setParm(Integer.toString(i));
        if (i <= 0) {
            invalidate(true);
        }
        return this;
    }

    /**
     * Only a negative value passes all.
     */
    public PhysicalFilter validIfZeroOrPositive(int i) {
        setParm(Integer.toString(i));
        if (i < 0) {
            invalidate(true);
        }
        return this;
    }

    /**
     * A computing filter named cmd bounds records to its parameter; anything else is unbounded.
     */
    @Override
    public Set<String> boundaryFor(String cmd) {
        if (currentMode() == MODE.COMPUTE && getId().equals(cmd)) {
            return Collections.singleton(parameters);
        }
        return null;
    }

    @Override
    public String toString() {
        return "(" + getId() + " " + parameters + (isInvalid() ? " " + currentMode() : "") + ")";
    }
}
