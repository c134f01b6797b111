/*
 * Matches record text against a criterion fixed at build time, with both sides lowercased. A
 * criterion starting with ^ is a case-insensitive regular expression searched anywhere in the
 * text; any other is a substring or exact comparison.
 */
package ch.garlevan.app.queuemetrics.reports.filters;

import it.garlevan.tpf.Str;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class StringMatcher {

    String text = "";
    boolean exactMatch = false;
    boolean invalidated = false;
    boolean return_invalidated = true;

    boolean useRegexp = false;
    Pattern regP = null;

    /**
     * t must be non-null. An empty criterion, or one starting with ^ that fails to compile, leaves
     * the matcher returning true for every input.
     */
    private void setup(String t, boolean e) {
        text = t.toLowerCase();
        exactMatch = e;

        if (text.length() == 0)
            invalidate(true);

        if (text.startsWith("^")) {
            useRegexp = true;
            try {
                regP = Pattern.compile(text, Pattern.CASE_INSENSITIVE);
            } catch (PatternSyntaxException ex) {
                invalidate(true);
            }
        }
    }

    private void invalidate(boolean always_true) {
        invalidated = true;
        return_invalidated = always_true;
    }

    public boolean match(String what) {
        if (invalidated)
            return return_invalidated;

        String w = Str.s(what).toLowerCase();

        // Regular expressions use find, so ^abc matches text starting with abc, and the exactMatch
        // flag has no effect.
        if (useRegexp)
            return regP.matcher(w).find();

        if (exactMatch)
            return w.equals(text);

        // Plain text is a substring test, both sides lowercased. With exactMatch the whole
        // string must be equal instead.
        return w.indexOf(text) > -1;        
    }

    public static StringMatcher build(String text, boolean useExactMatch) {
        StringMatcher sm = new StringMatcher();
        sm.setup(text, useExactMatch);
        return sm;
    }

    public static StringMatcher build(String text) {
        return build(text, false);
    }

}
