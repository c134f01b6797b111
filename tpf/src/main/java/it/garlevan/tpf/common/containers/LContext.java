package it.garlevan.tpf.common.containers;

import it.garlevan.tpf.U;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * The session's key/value store. It holds strings, numbers, tables and other objects under
 * names that follow the code's prefixes (TPF_* for the framework, SYS_* for the servlet's
 * instructions, and one prefix per page or job: CODA_*, DATI_*, ...).
 * Reading a key that was never written gives "" (or 0, or an empty table).
 * The servlet stores every field a form posts, blank ones too: a key is {@link #defined} only
 * when it holds a value, so a field left empty counts as not entered.
 */
public class LContext implements Serializable {

    private static final long serialVersionUID = 1L;

    private final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

    public LContext() {
    }

    /**
     * True when the key holds a value: a text that is not blank (only spaces), or any other
     * object (a number, a table...). A key never written, removed, or holding a blank text is
     * not defined.
     */
    public boolean defined(String key) {
        Object o = values.get(key);
        return o instanceof CharSequence ? !o.toString().trim().isEmpty() : o != null;
    }

    public Object get(String key) {
        return values.get(key);
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public void remove(String key) {
        values.remove(key);
    }

    public Set<String> keySet() {
        return values.keySet();
    }

    public String getS(String key) {
        Object o = values.get(key);
        return o == null ? "" : o.toString();
    }

    public void putS(String key, String value) {
        values.put(key, value);
    }

    public int getI(String key) {
        Object o = values.get(key);
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        return o == null ? 0 : U.cint(o.toString());
    }

    public void putI(String key, int value) {
        values.put(key, value);
    }

    /**
     * The table stored under the key; an empty table when there is none.
     */
    public LTable getLt(String key) {
        Object o = values.get(key);
        return o instanceof LTable ? (LTable) o : new LTable();
    }

    public void putLt(String key, LTable value) {
        values.put(key, value);
    }

    public void putLc(String key, LChecks value) {
        values.put(key, value);
    }

    /**
     * Removes every key that starts with the prefix.
     */
    public void eliminaPrefisso(String prefix) {
        for (String k : new ArrayList<>(values.keySet())) {
            if (k.startsWith(prefix)) {
                values.remove(k);
            }
        }
    }
}
