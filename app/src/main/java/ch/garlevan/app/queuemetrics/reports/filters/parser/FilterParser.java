package ch.garlevan.app.queuemetrics.reports.filters.parser;

/**
 * Reads a filter string into a TokenizedFilter. The grammar:
 * <pre>
 *   filter := "(" name { arg } ")"
 *   arg    := filter | word | quoted
 *   name   := word | quoted
 *   word   := characters other than blanks, "(", ")" and '"'
 *   quoted := '"' text '"'     (\" and \\ inside stand for " and \)
 * </pre>
 * Blanks separate the tokens. E.g. (and (CODA_F_agenteFiltro "agent/101") (nor (CODA_F_outcome
 * "^TRANS.*")) (CODA_F_wait_min 30)). Values are read as text; a filter reads its numbers from
 * them. Anything else (no name, a missing parenthesis or quote, text after the filter) throws
 * IllegalArgumentException.
 */
public class FilterParser {

    private String text = "";
    private int pos = 0;

    public TokenizedFilter fromString(String s) {
        text = s == null ? "" : s;
        pos = 0;
        skipBlanks();
        TokenizedFilter tf = readFilter();
        skipBlanks();
        if (pos < text.length()) {
            throw error("text after the end of the filter");
        }
        return tf;
    }

    private TokenizedFilter readFilter() {
        if (pos >= text.length() || text.charAt(pos) != '(') {
            throw error("'(' expected");
        }
        pos++;
        skipBlanks();
        if (pos >= text.length() || text.charAt(pos) == '(' || text.charAt(pos) == ')') {
            throw error("filter name expected");
        }
        TokenizedFilter tf = new TokenizedFilter();
        tf.add(readAtom());
        while (true) {
            skipBlanks();
            if (pos >= text.length()) {
                throw error("')' expected");
            }
            char c = text.charAt(pos);
            if (c == ')') {
                pos++;
                return tf;
            } else if (c == '(') {
                tf.add(readFilter());
            } else {
                tf.add(readAtom());
            }
        }
    }

    private String readAtom() {
        if (text.charAt(pos) == '"') {
            return readQuoted();
        }
        int start = pos;
        while (pos < text.length() && !isDelimiter(text.charAt(pos))) {
            pos++;
        }
        return text.substring(start, pos);
    }

    private String readQuoted() {
        pos++;
        StringBuilder sb = new StringBuilder();
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == '"') {
                return sb.toString();
            }
            if (c == '\\' && pos < text.length()) {
                c = text.charAt(pos++);
            }
            sb.append(c);
        }
        throw error("closing '\"' expected");
    }

    private static boolean isDelimiter(char c) {
        return Character.isWhitespace(c) || c == '(' || c == ')' || c == '"';
    }

    private void skipBlanks() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private IllegalArgumentException error(String what) {
        return new IllegalArgumentException("Bad filter string, " + what + " at position " + pos + ": " + text);
    }
}
