package ch.garlevan.app.queuemetrics.reports.filters.parser;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;

import java.util.ArrayList;
import java.util.List;

/**
 * A filter as tokens: a name, then its arguments, each a text, a number or a sub-filter. E.g.
 * (and (CODA_F_outcome "TRANSFER") (CODA_F_wait_min 30)). toString gives the filter string
 * that FilterParser reads back.
 */
public class TokenizedFilter {

    private final List<Object> tokens = new ArrayList<>();

    public TokenizedFilter add(String s) {
        tokens.add(Str.s(s));
        return this;
    }

    public TokenizedFilter add(Integer i) {
        tokens.add(i);
        return this;
    }

    public TokenizedFilter add(TokenizedFilter t) {
        tokens.add(t);
        return this;
    }

    public static TokenizedFilter And() {
        return new TokenizedFilter().add("and");
    }

    public static TokenizedFilter Or() {
        return new TokenizedFilter().add("or");
    }

    public static TokenizedFilter build(String name, String v) {
        return new TokenizedFilter().add(name).add(v);
    }

    public static TokenizedFilter build(String name, String v1, String v2) {
        return new TokenizedFilter().add(name).add(v1).add(v2);
    }

    public static TokenizedFilter build(String name, int v) {
        return new TokenizedFilter().add(name).add(v);
    }

    /**
     * The first token; null if there are no tokens or the first is not a text.
     */
    public String getName() {
        if (tokens.isEmpty() || !(tokens.get(0) instanceof String)) {
            return null;
        }
        return (String) tokens.get(0);
    }

    /**
     * The tokens after the name.
     */
    public List<Object> getArgs() {
        return tokens.isEmpty() ? new ArrayList<>() : tokens.subList(1, tokens.size());
    }

    public String getS_1of1() { return getS(1, 1); }
    public String getS_1of2() { return getS(1, 2); }
    public String getS_2of2() { return getS(2, 2); }
    public int getI_1of1() { return getI(1, 1); }
    public int getI_2of2() { return getI(2, 2); }

    /**
     * Argument n (from 1) of a filter that must have exactly of arguments, as text; a sub-filter
     * in its place is an error.
     */
    private String getS(int n, int of) {
        List<Object> args = getArgs();
        if (args.size() != of) {
            throw new IllegalArgumentException("Filter '" + getName() + "' needs " + of + " argument(s), found " + args.size() + ": " + this);
        }
        Object a = args.get(n - 1);
        if (a instanceof TokenizedFilter) {
            throw new IllegalArgumentException("Filter '" + getName() + "' needs a value as argument " + n + ", not a filter: " + this);
        }
        return Str.s(a);
    }

    /**
     * As getS, read as a number; a text that is not a number gives 0 (e.g. an empty field).
     */
    private int getI(int n, int of) {
        return U.cint(getS(n, of));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < tokens.size(); i++) {
            if (i > 0) {
                sb.append(' ');
            }
            Object t = tokens.get(i);
            sb.append(t instanceof String ? quoteIfNeeded((String) t) : t.toString());
        }
        return sb.append(')').toString();
    }

    /**
     * Bare when FilterParser reads it back as one word, else in double quotes with " and \
     * escaped by a backslash.
     */
    static String quoteIfNeeded(String s) {
        if (!s.isEmpty() && !s.matches(".*[\\s()\"\\\\].*")) {
            return s;
        }
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
