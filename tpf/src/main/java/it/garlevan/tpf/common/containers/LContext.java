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
 */
public class LContext implements Serializable {

    private static final long serialVersionUID = 1L;

    private final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

    public LContext() {
    }

    public boolean defined(String key) {
        return values.containsKey(key);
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
