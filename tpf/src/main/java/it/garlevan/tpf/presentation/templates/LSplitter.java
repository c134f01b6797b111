package it.garlevan.tpf.presentation.templates;

import java.util.Locale;

/**
 * Reads the fields of a line one at a time: {@link #split} takes the line and the separator,
 * each {@link #getNext} moves to the next field, the retrieve methods read the current one.
 * Fields may be empty ("a||b" has three, "a|" two); an empty line has none. Once the fields are
 * over, getNext gives false and the current field is "".
 */
public class LSplitter {

    private String line = "";
    private char separator = '|';
    /** where the next field starts; past the end: no more fields */
    private int pos = 1;
    private String current = "";

    public LSplitter() {
    }

    public void split(String s, char separator) {
        this.line = s == null ? "" : s;
        this.separator = separator;
        this.pos = line.isEmpty() ? 1 : 0;
        this.current = "";
    }

    /**
     * Moves to the next field.
     *
     * @return false if there is none
     */
    public boolean getNext() {
        if (pos > line.length()) {
            current = "";
            return false;
        }
        int end = line.indexOf(separator, pos);
        if (end < 0) {
            end = line.length();
        }
        current = line.substring(pos, end);
        pos = end + 1;
        return true;
    }

    /**
     * The current field in lower case.
     */
    public String retrieveLowerCase() {
        return current.toLowerCase(Locale.ROOT);
    }

    /**
     * The current field as an integer; 0 if it is not one.
     */
    public int retrieveInt() {
        try {
            return Integer.parseInt(current.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
