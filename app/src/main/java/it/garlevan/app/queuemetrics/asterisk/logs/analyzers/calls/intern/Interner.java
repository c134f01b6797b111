package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.intern;

/**
 * Keeps a single copy of strings that repeat over and over in a log (queue and agent names,
 * outcome codes...), so that millions of calls share them instead of holding copies.
 */
public class Interner {

    private Interner() {
    }

    /**
     * The shared copy of the string; null stays null.
     */
    public static String intern(String s) {
        if (s == null) return null;
        return s.intern();
    }
}
