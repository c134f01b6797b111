package it.garlevan.tpf;

import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.exceptions.TechException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utilities used all over the applications: lenient number parsing, dates, strings, logging.
 * Nothing here throws on bad input: numbers that can't be read are 0, dates that can't be
 * read are null.
 */
public final class U {

    private static final Logger logger = LoggerFactory.getLogger(U.class);

    public static final Charset UTF8 = StandardCharsets.UTF_8;

    private static final Pattern DECIMAL = Pattern.compile("[+-]?(\\d+\\.\\d*|\\.\\d+)");
    private static final String RANDOM_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RND = new SecureRandom();

    private U() {
    }

    // ------------------------------------------------------------------ numbers

    /**
     * An int from anything: a Number gives its int value; a text is trimmed and read as an
     * integer, and a decimal text ("12.5") gives its integer part (12). Null, "" or any other
     * text ("abc", "12abc", out of range) give 0.
     */
    public static int cint(Object o) {
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        long v = clng(o);
        return v < Integer.MIN_VALUE || v > Integer.MAX_VALUE ? 0 : (int) v;
    }

    /**
     * A long from anything, read as {@link #cint}; 0 when it can't be read.
     */
    public static long clng(Object o) {
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        if (o == null) {
            return 0;
        }
        String s = o.toString().trim();
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            if (DECIMAL.matcher(s).matches()) {
                return new BigDecimal(s).longValue();
            }
            return 0;
        }
    }

    /**
     * A double from anything; the text is trimmed. 0 when it can't be read.
     */
    public static double cdbl(Object o) {
        if (o instanceof Number) {
            return ((Number) o).doubleValue();
        }
        if (o == null) {
            return 0;
        }
        try {
            return Double.parseDouble(o.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A float from anything, read as {@link #cdbl}; 0 when it can't be read.
     */
    public static float cfloat(Object o) {
        return (float) cdbl(o);
    }

    /**
     * a / b, or 0 when b is 0.
     */
    public static int safeDiv(int a, int b) {
        return b == 0 ? 0 : a / b;
    }

    /**
     * The number with exactly "digits" decimals, rounded half up, with a "." and no grouping:
     * 4.45 with 1 digit gives "4.5".
     */
    public static String formattaNumero(float v, int digits) {
        DecimalFormat df = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ROOT));
        return format(df, v, digits);
    }

    /**
     * The number with exactly "digits" decimals, rounded half up, as the decoder's language
     * writes numbers (decimal separator and grouping of its locale).
     */
    public static String formattaNumero(float v, int digits, LDecoder dec) {
        if (dec == null) {
            return formattaNumero(v, digits);
        }
        return format(NumberFormat.getNumberInstance(dec.getLocale()), v, digits);
    }

    private static String format(NumberFormat nf, float v, int digits) {
        int d = Math.max(digits, 0);
        nf.setMinimumFractionDigits(d);
        nf.setMaximumFractionDigits(d);
        nf.setRoundingMode(RoundingMode.HALF_UP);
        if (Float.isNaN(v) || Float.isInfinite(v)) {
            return nf.format(v);
        }
        // via the float's own decimal text, so that 4.45f rounds as 4.45 and not as 4.4499998
        return nf.format(new BigDecimal(Float.toString(v)));
    }

    /**
     * A random int from min to max, both included.
     */
    public static int randomInt(int min, int max) {
        if (max <= min) {
            return min;
        }
        return min + RND.nextInt(max - min + 1);
    }

    /**
     * A random number from min to max (both included), as text.
     */
    public static String randomNumber(int min, int max) {
        return Integer.toString(randomInt(min, max));
    }

    // ------------------------------------------------------------------ dates

    /**
     * The date written with a SimpleDateFormat pattern ("yyyy-MM-dd HH:mm:ss"); "" for a null date.
     */
    public static String gtData(String format, Date d) {
        if (d == null) {
            return "";
        }
        return new SimpleDateFormat(format).format(d);
    }

    /**
     * The current date and time written with a SimpleDateFormat pattern.
     */
    public static String gtDataOdierna(String format) {
        return gtData(format, new Date());
    }

    /**
     * Reads a date with a SimpleDateFormat pattern; text after the pattern is ignored, so
     * "2024-01-31 10:00:00" read as "yyyy-MM-dd" gives the day at midnight.
     * Null, "" or a text that doesn't fit the pattern give null.
     */
    public static Date stringToDate(String s, String format) {
        if (s == null || s.trim().isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(format).parse(s.trim());
        } catch (java.text.ParseException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The Unix timestamp (seconds) of a date written in the given layout; 0 when it can't be read.
     */
    public static int toUnixTimestamp(TimeFormat format, String s) {
        Date d = stringToDate(s, format.getPattern());
        return d == null ? 0 : (int) (d.getTime() / 1000);
    }

    // ------------------------------------------------------------------ strings

    /**
     * The exception as printed by printStackTrace: class, message, stack trace and causes.
     */
    public static String stringifyException(Throwable t) {
        if (t == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        try (PrintWriter pw = new PrintWriter(sw)) {
            t.printStackTrace(pw);
        }
        return sw.toString();
    }

    /**
     * Replaces every occurrence of "from" (plain text, not a pattern) with "to".
     */
    public static String subst(String s, String from, String to) {
        if (s == null) {
            return "";
        }
        if (from == null || from.isEmpty()) {
            return s;
        }
        return s.replace(from, to == null ? "" : to);
    }

    /**
     * Splits on a plain-text separator ("|" and "." are not patterns). Empty pieces are kept,
     * so "a||b" gives [a, "", b]; null or "" give an empty list.
     */
    public static ArrayList<String> split(String s, String sep) {
        ArrayList<String> l = new ArrayList<>();
        if (s == null || s.isEmpty()) {
            return l;
        }
        if (sep == null || sep.isEmpty()) {
            l.add(s);
            return l;
        }
        int from = 0;
        int i;
        while ((i = s.indexOf(sep, from)) >= 0) {
            l.add(s.substring(from, i));
            from = i + sep.length();
        }
        l.add(s.substring(from));
        return l;
    }

    /**
     * The items joined with the separator; null items are written as "".
     */
    public static String join(Collection<?> items, String sep) {
        if (items == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Object o : items) {
            if (!first) {
                sb.append(sep);
            }
            first = false;
            sb.append(o == null ? "" : o.toString());
        }
        return sb.toString();
    }

    /**
     * A random string of letters and digits, from a secure generator (it makes passwords and nonces).
     */
    public static String getRandomString(int n) {
        StringBuilder sb = new StringBuilder(Math.max(n, 0));
        for (int i = 0; i < n; i++) {
            sb.append(RANDOM_CHARS.charAt(RND.nextInt(RANDOM_CHARS.length())));
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ misc

    /**
     * Writes a line to the web app's log, with the caller's address and the requested URI.
     */
    public static void log(HttpServletRequest req, ServletContext ctx, String msg) {
        String line = (req == null ? "" : "[" + Web.getRealRemoteIp(req) + " " + req.getRequestURI() + "] ") + msg;
        if (ctx != null) {
            ctx.log(line);
        } else {
            logger.info(line);
        }
    }

    /**
     * GETs a URL, with the parameters added to its query string (URL-encoded, UTF-8), and gives
     * back the body of the reply.
     *
     * @throws TechException if the server can't be reached or replies with a status other than 2xx
     */
    public static String httpGet(String url, Map<?, ?> params) throws TechException {
        StringBuilder u = new StringBuilder(url);
        if (params != null) {
            char sep = url.contains("?") ? '&' : '?';
            for (Map.Entry<?, ?> e : params.entrySet()) {
                u.append(sep).append(Str.urlencode(Str.s(e.getKey()))).append('=').append(Str.urlencode(Str.s(e.getValue())));
                sep = '&';
            }
        }
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(u.toString()).openConnection();
            c.setRequestMethod("GET");
            c.setConnectTimeout(10000);
            c.setReadTimeout(60000);
            int code = c.getResponseCode();
            if (code < 200 || code > 299) {
                throw new TechException("HTTP GET " + url + " replied " + code + " " + c.getResponseMessage());
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                in.transferTo(bo);
                return bo.toString(charsetOf(c.getContentType()));
            }
        } catch (IOException | IllegalArgumentException e) {
            throw new TechException("HTTP GET " + url + " failed: " + e, e);
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }

    private static Charset charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String p = part.trim();
                if (p.toLowerCase(Locale.ROOT).startsWith("charset=")) {
                    try {
                        return Charset.forName(p.substring(8).replace("\"", "").trim());
                    } catch (IllegalArgumentException e) {
                        break;
                    }
                }
            }
        }
        return UTF8;
    }

    /**
     * Sleeps; an interrupt ends the wait early and stays set on the thread.
     */
    public static void waitMs(int ms) {
        try {
            Thread.sleep(Math.max(ms, 0));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Closes quietly; null is fine, and an error on closing is only logged.
     */
    public static void close(AutoCloseable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception e) {
            logger.warn("Error closing {}: {}", c, e.toString());
        }
    }

    /**
     * A new object of the class, made with its no-argument constructor.
     */
    public static Object newInstance(Class<?> c) throws TechException {
        try {
            return c.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new TechException("Cannot instantiate " + c + ": " + e, e);
        }
    }
}
