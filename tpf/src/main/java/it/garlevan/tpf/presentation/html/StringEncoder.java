package it.garlevan.tpf.presentation.html;

/**
 * Rewrites a string character by character: the characters of a set are either the ones
 * encoded (the others pass as they are) or the only ones that pass (the others are encoded).
 * An encoded character goes through {@link #encodeChar}, by default a JavaScript/JSON unicode
 * escape {@code \}{@code u00XX}; subclasses override it. {@link #withPattern} wraps the result,
 * e.g. in quotes.
 */
public class StringEncoder {

    /** the printable ASCII characters that may stand in a quoted JavaScript string inside an HTML attribute */
    private static final String JS_SAFE =
            " !#$()*+,-./0123456789:;=?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[]^_abcdefghijklmnopqrstuvwxyz{|}~";

    private final String chars;
    private final boolean encodeListed;
    private String prefix = "";
    private String suffix = "";

    /**
     * @param chars        the set of characters
     * @param encodeListed true: the characters of the set are encoded; false: only they pass
     */
    public StringEncoder(String chars, boolean encodeListed) {
        this.chars = chars;
        this.encodeListed = encodeListed;
    }

    /**
     * A quoted JavaScript string literal ('...') that can stand as a function argument inside
     * an HTML attribute or a javascript: link; quotes, backslash, {@code < > & %}, backquote,
     * control and non-ASCII characters become unicode escapes.
     */
    public static StringEncoder asJavascriptParm() {
        return toUnicodeEntry(JS_SAFE).withPattern("'", "'");
    }

    /**
     * Only the characters given pass; every other becomes a unicode escape.
     */
    public static StringEncoder toUnicodeEntry(String allowed) {
        return new StringEncoder(allowed, false);
    }

    /**
     * Only the characters given pass; every other is dropped.
     */
    public static StringEncoder removeNotIncluded(String allowed) {
        return new StringEncoder(allowed, false) {
            @Override
            public void encodeChar(StringBuilder sb, char inChar) {
                // dropped
            }
        };
    }

    /**
     * Wraps every result between prefix and suffix.
     */
    public StringEncoder withPattern(String prefix, String suffix) {
        this.prefix = prefix;
        this.suffix = suffix;
        return this;
    }

    /**
     * The encoded string, wrapped; null is taken as "".
     */
    public String process(String s) {
        String in = s == null ? "" : s;
        StringBuilder sb = new StringBuilder(in.length() + prefix.length() + suffix.length() + 16);
        sb.append(prefix);
        for (int i = 0; i < in.length(); i++) {
            char c = in.charAt(i);
            boolean listed = chars.indexOf(c) >= 0;
            if (listed == encodeListed) {
                encodeChar(sb, c);
            } else {
                sb.append(c);
            }
        }
        sb.append(suffix);
        return sb.toString();
    }

    /**
     * Appends the encoded form of a character.
     */
    public void encodeChar(StringBuilder sb, char inChar) {
        sb.append(String.format("\\u%04x", (int) inChar));
    }
}
