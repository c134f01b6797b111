/*
 * Parses an extension@context string with an optional :priority suffix into three final fields,
 * and writes them back out in toString. The constructor tries the form with a priority first. If
 * that fails it tries the plain form, which gets priority 1. Any other input, or any priority
 * under 1, throws IllegalArgumentException.
 */
package it.garlevan.app.queuemetrics.liveData.actions;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represent an extcontext with a priority
 */
public class ExtCtxt {

    /**
     * Both patterns are used with matches(), so they must cover the whole string. The greedy first
     * group reaches the last @ that still lets the pattern fit, so "a@b@c:2" gives extension "a@b"
     * and context "c".
     */
    static final Pattern pECP = Pattern.compile("^(.+)@(.+):(\\d+)");
    /**
     * Fallback form with no priority. Text like "100@ctx:abc" fails the form above and lands here,
     * so its context becomes "ctx:abc".
     */
    static final Pattern pEC = Pattern.compile("^(.+)@(.+)");
    public final String extension;

    public final String context;

    public final int priority;

    public ExtCtxt(String extcont) {
        Matcher vEc = pECP.matcher(extcont);
        Matcher vE = pEC.matcher(extcont);
        if (vEc.matches()) {
            this.extension = vEc.group(1);
            this.context = vEc.group(2);
            this.priority = U.cint(vEc.group(3));
        } else if (vE.matches()) {
            this.extension = vE.group(1);
            this.context = vE.group(2);
            this.priority = 1;
        } else {
            throw new IllegalArgumentException("Unknown format: '" + extcont + "'");
        }
        // Group 3 holds digits only, so this check is what rejects a priority of 0, as in
        // "100@ctx:0".
        if (priority < 1) {
            throw new IllegalArgumentException("Priority must be >= 1 in '" + extcont + "'");
        }
    }

    @Override
    public String toString() {
        String vPriority = "";
        // A priority of 1 is left out, so "100@ctx" and "100@ctx:1" both come out with no suffix.
        if (priority > 1) {
            vPriority = ":" + priority;
        }
        return Str.str(extension, "@", context, vPriority);
    }


}
