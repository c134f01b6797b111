package it.garlevan.app.queuemetrics.caricamento.dynPage;

import it.garlevan.tpf.U;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of a data block (column "parameters" of a report item, or of a custom block):
 * one "KEY=value" a line, LF or CRLF. Lines without "=" are ignored; the value is everything after
 * the first "=", so it may hold "=" itself (e.g. a URL). A repeated key keeps its last value.
 * Keys stay in the order they were first met, and {@link #toString} writes them back the same way.
 */
public class BlockParms {

    private final Map<String, String> parms = new LinkedHashMap<>();

    /**
     * Parses a parameter text; null or "" gives no parameters.
     */
    public static BlockParms build(String sParms) {
        BlockParms bp = new BlockParms();
        if (sParms == null) {
            return bp;
        }
        for (String line : sParms.split("\\r?\\n")) {
            int p = line.indexOf('=');
            if (p > 0) {
                bp.parms.put(line.substring(0, p).trim(), line.substring(p + 1));
            }
        }
        return bp;
    }

    /**
     * The value of a key, "" if it is not set.
     */
    public String get(String key) {
        return get(key, "");
    }

    /**
     * The value of a key, or the default if it is not set.
     */
    public String get(String key, String defaultValue) {
        String v = parms.get(key);
        return v == null ? defaultValue : v;
    }

    /**
     * Sets a key. The type says how the value is written: "n" as a whole number (anything that
     * is not a number becomes 0), any other type as the text given.
     */
    public void updateOrInsert(String key, String type, String value) {
        String v = value == null ? "" : value;
        if ("n".equalsIgnoreCase(type)) {
            v = Integer.toString(U.cint(v));
        }
        parms.put(key, v);
    }

    /**
     * Copies every parameter of the other set into this one, replacing the values of keys both
     * have. A null set changes nothing.
     */
    public void merge(BlockParms other) {
        if (other != null) {
            parms.putAll(other.parms);
        }
    }

    /**
     * The parameters as text, one "KEY=value" a line, as {@link #build} reads them.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : parms.entrySet()) {
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append(e.getKey()).append("=").append(e.getValue());
        }
        return sb.toString();
    }
}
