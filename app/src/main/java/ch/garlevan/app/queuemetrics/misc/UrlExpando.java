package ch.garlevan.app.queuemetrics.misc;

import it.garlevan.tpf.Str;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills the [tokens] of a URL pattern (a CRM page, an agent web page) with the values of an
 * agent or a call. Token names are case-insensitive:
 * <pre>
 *   [A] agent          [E] extension      [S] server         [I] unique id of the call
 *   [Q] queue          [T] call time      [C] caller id      [D] DNIS
 *   [O] outcome        [V] IVR choice     [K] position in queue
 *   [R] attempts       [TAG] call tag
 *   [V:name]  the call variable "name"        [F:name]  the value of the call feature "name"
 *   [FX:name] 1 if the call has the feature "name", else 0
 *   [x]       stays as it is
 * </pre>
 * Values are URL-encoded. E.g. "http://crm/?q=[Q]&amp;a=[a]" with queue "sales 1" and agent
 * "agent/101" gives "http://crm/?q=sales+1&amp;a=agent%2F101".
 */
public class UrlExpando {

    private static final Pattern TOKEN = Pattern.compile("\\[(.+?)\\]");
    private static final Pattern PREFIXED = Pattern.compile("^(.+?):(.+)$");

    private String urlToExpand = "";
    /** the plain tokens set, by lowercase name */
    private final Map<String, String> values = new HashMap<String, String>();
    /** call variables and features, by lowercase name; null until set */
    private Map<String, String> variables = null;
    private Map<String, String> features = null;

    /**
     * The pattern to expand; the values set so far are kept, so one expander serves several
     * patterns of the same agent or call.
     */
    public UrlExpando setUrlToExpand(String url) {
        urlToExpand = Str.s(url);
        return this;
    }

    public UrlExpando setStAgent(String v) {
        return put("a", v);
    }

    public UrlExpando setStExtension(String v) {
        return put("e", v);
    }

    public UrlExpando setStServerID(String v) {
        return put("s", v);
    }

    public UrlExpando setStUniqueID(String v) {
        return put("i", v);
    }

    public UrlExpando setStQueue(String v) {
        return put("q", v);
    }

    public UrlExpando setStCallTime(String v) {
        return put("t", v);
    }

    public UrlExpando setStCallerId(String v) {
        return put("c", v);
    }

    public UrlExpando setStDnis(String v) {
        return put("d", v);
    }

    public UrlExpando setStOutcome(String v) {
        return put("o", v);
    }

    public UrlExpando setStIvr(String v) {
        return put("v", v);
    }

    public UrlExpando setStQueuePosition(int v) {
        return put("k", Str.s(v));
    }

    public UrlExpando setStAttempts(int v) {
        return put("r", Str.s(v));
    }

    public UrlExpando setStTag(String v) {
        return put("tag", v);
    }

    /**
     * The call variables, as the call events give them (URL-encoded values).
     */
    public UrlExpando setStVariables(Map<String, String> vars) {
        variables = lowerKeys(vars);
        return this;
    }

    /**
     * The features of the call, with their values.
     */
    public UrlExpando setStFeatures(Map<String, String> ftrs) {
        features = lowerKeys(ftrs);
        return this;
    }

    /**
     * The pattern with its tokens filled in.
     *
     * @param keepMissing true to leave each token whose value was not given as it is written
     *        (the rest is filled in later, e.g. per call); false to fill every token: an unknown
     *        plain token gives "UnknownToken", a missing variable or feature gives "" ([FX:] 0).
     */
    public String expandUrl(boolean keepMissing) {
        Matcher m = TOKEN.matcher(urlToExpand);
        StringBuffer sb = new StringBuffer(urlToExpand.length() + 30);
        while (m.find()) {
            String v = valueOf(m.group(1).toLowerCase(), keepMissing);
            String repl = (v == null) ? m.group() : Str.urlencode(v);
            m.appendReplacement(sb, Matcher.quoteReplacement(repl));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * The value of a (lowercase) token; null to leave it as written.
     */
    private String valueOf(String name, boolean keepMissing) {
        if (name.equals("x")) {
            return null;
        }

        Matcher m = PREFIXED.matcher(name);
        if (m.matches()) {
            String kind = m.group(1);
            String key = m.group(2);
            if (kind.equals("v")) {
                String v = variables == null ? null : variables.get(key);
                return v == null ? (keepMissing ? null : "") : Str.urldecode(v);
            }
            if (kind.equals("f") || kind.equals("fx")) {
                boolean has = features != null && features.containsKey(key);
                if (!has && keepMissing) {
                    return null;
                }
                if (kind.equals("fx")) {
                    return has ? "1" : "0";
                }
                return has ? Str.s(features.get(key)) : "";
            }
        } else if (values.containsKey(name)) {
            return values.get(name);
        }
        return keepMissing ? null : "UnknownToken";
    }

    private UrlExpando put(String token, String v) {
        values.put(token, Str.s(v));
        return this;
    }

    private static Map<String, String> lowerKeys(Map<String, String> m) {
        if (m == null) {
            return Collections.emptyMap();
        }
        Map<String, String> r = new HashMap<String, String>();
        for (Map.Entry<String, String> e : m.entrySet()) {
            r.put(Str.s(e.getKey()).toLowerCase(), e.getValue());
        }
        return r;
    }
}
