package it.garlevan.tpf;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Escaping and unescaping of text for URLs and HTML.
 * <p>
 * Maps travel as URL query strings: {@code a=1&b=x+y}. A list of maps is the list of those
 * strings, each URL-encoded once more, joined with "&amp;".
 */
public final class Esc {

    private static final Pattern HTML_TAG = Pattern.compile("<[^>]*>");

    private Esc() {
    }

    /**
     * URL-encodes as UTF-8, as {@link Str#urlencode}.
     */
    public static String urlencode(String s) {
        return Str.urlencode(s);
    }

    /**
     * The map as a query string, in the map's order; null values are written as "".
     */
    public static String urlencodeMap(Map<String, String> m) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : m.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(Str.urlencode(e.getKey())).append('=').append(Str.urlencode(e.getValue()));
        }
        return sb.toString();
    }

    /**
     * Reads a query string back into a map (in its order). A piece without "=" is a key with
     * value ""; empty pieces are skipped, and a repeated key keeps its last value.
     */
    public static Map<String, String> urldecodeMap(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String piece : U.split(s, "&")) {
            if (!piece.isEmpty()) {
                int i = piece.indexOf('=');
                String k = i < 0 ? piece : piece.substring(0, i);
                String v = i < 0 ? "" : piece.substring(i + 1);
                m.put(Str.urldecode(k), Str.urldecode(v));
            }
        }
        return m;
    }

    /**
     * A list of maps as one string: each map's query string, URL-encoded again, joined with "&amp;".
     */
    public static String urlencodeMapList(List<Map<String, String>> l) {
        List<String> parts = new ArrayList<>();
        for (Map<String, String> m : l) {
            parts.add(Str.urlencode(urlencodeMap(m)));
        }
        return String.join("&", parts);
    }

    /**
     * Reads back what {@link #urlencodeMapList} wrote; null or "" give an empty list.
     */
    public static List<Map<String, String>> urldecodeMapList(String s) {
        List<Map<String, String>> l = new ArrayList<>();
        for (String piece : U.split(s, "&")) {
            if (!piece.isEmpty()) {
                l.add(urldecodeMap(Str.urldecode(piece)));
            }
        }
        return l;
    }

    /**
     * The text without its HTML tags; entities are left as they are.
     */
    public static String stripHTMLTags(String s) {
        return HTML_TAG.matcher(Str.s(s)).replaceAll("");
    }

    /**
     * The text as a double-quoted HTML attribute value, quotes included: a"b gives "a&amp;quot;b".
     */
    public static String asHtmlParameter(String s) {
        return "\"" + Str.safeHtml(s) + "\"";
    }
}
