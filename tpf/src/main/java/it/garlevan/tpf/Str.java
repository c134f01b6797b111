package it.garlevan.tpf;

import it.garlevan.tpf.common.containers.tuples.TupS;
import it.garlevan.tpf.common.interfaces.WithPersistentDatabaseValue;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * String helpers. They all take null as "" and never throw on short or missing text.
 */
public final class Str {

    private static final SecureRandom RND = new SecureRandom();

    private Str() {
    }

    /**
     * The parts one after the other, each as {@link #s}: str("a", null, 1) gives "a1".
     */
    public static String str(Object... parts) {
        if (parts == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Object o : parts) {
            sb.append(s(o));
        }
        return sb.toString();
    }

    /**
     * The value as text: "" for null, the database label for a {@link WithPersistentDatabaseValue},
     * toString() for anything else.
     */
    public static String s(Object o) {
        if (o == null) {
            return "";
        }
        if (o instanceof WithPersistentDatabaseValue) {
            return s(((WithPersistentDatabaseValue) o).toDatabaseValue());
        }
        return o.toString();
    }

    /**
     * True for null and for a text of blanks only.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean notEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * The first of the values that is not {@link #isEmpty}; "" if none is.
     */
    public static String first(String... values) {
        for (String v : values) {
            if (notEmpty(v)) {
                return v;
            }
        }
        return "";
    }

    /**
     * Lower case, independent of the server's language.
     */
    public static String lc(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }

    /**
     * The characters from "from" (included) to "to" (excluded), with both positions clamped to
     * the text: sub("abc", 1, 999) gives "bc", sub("abc", 5, 9) gives "".
     */
    public static String sub(String s, int from, int to) {
        if (s == null) {
            return "";
        }
        int a = Math.max(0, Math.min(from, s.length()));
        int b = Math.max(a, Math.min(to, s.length()));
        return s.substring(a, b);
    }

    /**
     * The first n characters (all of them if the text is shorter).
     */
    public static String sl(String s, int n) {
        return sub(s, 0, n);
    }

    /**
     * The text repeated n times ("" for n below 1).
     */
    public static String times(String s, int n) {
        return n < 1 ? "" : s(s).repeat(n);
    }

    /**
     * Replaces every occurrence of plain text "from" with "to".
     */
    public static String replace(String s, String from, String to) {
        return U.subst(s, from, to);
    }

    public static boolean containsIgnoreCase(String s, String what) {
        return lc(s).contains(lc(what));
    }

    /**
     * True if the text equals one of the values (case sensitive).
     */
    public static boolean isAny(String s, String... values) {
        return values != null && isAny(s, Arrays.asList(values));
    }

    public static boolean isAny(String s, Collection<String> values) {
        return s != null && values != null && values.contains(s);
    }

    public static String ensureEndsWith(String s, String end) {
        String r = s(s);
        return r.endsWith(s(end)) ? r : r + s(end);
    }

    /**
     * Takes the ending away, as many times as it is there: ("http://x//", "/") gives "http://x".
     */
    public static String ensureDoesntEndWith(String s, String end) {
        String r = s(s);
        if (isNothing(end)) {
            return r;
        }
        while (r.endsWith(end)) {
            r = r.substring(0, r.length() - end.length());
        }
        return r;
    }

    /**
     * Takes the beginning away, as many times as it is there.
     */
    public static String ensureDoesntStartWith(String s, String start) {
        String r = s(s);
        if (isNothing(start)) {
            return r;
        }
        while (r.startsWith(start)) {
            r = r.substring(start.length());
        }
        return r;
    }

    private static boolean isNothing(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * The items joined with the separator; null items are written as "".
     */
    public static String join(Collection<?> items, String sep) {
        return U.join(items, sep);
    }

    /**
     * Splits on a plain-text separator, as {@link U#split}: empty pieces are kept, null or ""
     * give an empty list.
     */
    public static List<String> split(String s, String sep) {
        return U.split(s, sep);
    }

    /**
     * As {@link #split}, with "" added at the end until the list holds at least min items.
     */
    public static List<String> splitMin(String s, String sep, int min) {
        List<String> l = split(s, sep);
        while (l.size() < min) {
            l.add("");
        }
        return l;
    }

    /**
     * Splits at the first separator: ("a=b=c", "=") gives (a, b=c). Without the separator the
     * whole text is first and last is "".
     */
    public static TupS splitInTwo(String s, String sep) {
        String t = s(s);
        int i = isNothing(sep) ? -1 : t.indexOf(sep);
        if (i < 0) {
            return new TupS(t, "");
        }
        return new TupS(t.substring(0, i), t.substring(i + sep.length()));
    }

    /**
     * Reads "name=value" attributes separated by commas, semicolons or new lines:
     * "A=1, B = x" gives {A=1, B=x}. Names and values are trimmed; a name without "=" gets ""
     * and an empty name is skipped.
     */
    public static Map<String, String> splitAttributes(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String item : s(s).split("[,;\\r\\n]")) {
            TupS t = splitInTwo(item, "=");
            String k = t.first.trim();
            if (!k.isEmpty()) {
                m.put(k, t.last.trim());
            }
        }
        return m;
    }

    /**
     * An unmodifiable list of the values.
     */
    public static List<String> iListOf(String... values) {
        return Collections.unmodifiableList(listOf(values));
    }

    /**
     * A new (modifiable) list of the values.
     */
    public static List<String> listOf(String... values) {
        return new ArrayList<>(Arrays.asList(values));
    }

    /**
     * An unmodifiable set of the values, in their order.
     */
    public static Set<String> iSetOf(String... values) {
        return Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(values)));
    }

    /**
     * One of the values, at random.
     */
    public static String rand(String... values) {
        return rand(Arrays.asList(values));
    }

    public static String rand(List<String> values) {
        if (values == null || values.isEmpty()) {
            return "";
        }
        return values.get(RND.nextInt(values.size()));
    }

    /**
     * URL-encodes as UTF-8 (a blank becomes "+").
     */
    public static String urlencode(String s) {
        return URLEncoder.encode(s(s), StandardCharsets.UTF_8);
    }

    /**
     * Decodes a URL-encoded UTF-8 text; a text with a broken "%" escape is given back as it is.
     */
    public static String urldecode(String s) {
        try {
            return URLDecoder.decode(s(s), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s(s);
        }
    }

    /**
     * The text with &amp; &lt; &gt; and both quotes written as HTML entities, so it can go in
     * an HTML page or a quoted attribute.
     */
    public static String safeHtml(String s) {
        String t = s(s);
        StringBuilder sb = new StringBuilder(t.length() + 16);
        for (int i = 0; i < t.length(); i++) {
            char c = t.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The UTF-8 bytes of the text in standard Base64 (as HTTP Basic authentication wants it).
     */
    public static String b64encodeStr(String s) {
        return Base64.getEncoder().encodeToString(s(s).getBytes(StandardCharsets.UTF_8));
    }
}
