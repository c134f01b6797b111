package it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.keys;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A text key of an FMR; equal when the texts are equal.
 */
public class StringKey {

    private final String value;

    public StringKey(String value) {
        this.value = value == null ? "" : value;
    }

    public String getValue() {
        return value;
    }

    /**
     * One key per key of the map (e.g. the skills of a call).
     */
    public static List<StringKey> fromKeys(Map<String, ?> m) {
        List<StringKey> l = new ArrayList<>();
        if (m != null) {
            for (String k : m.keySet()) {
                l.add(new StringKey(k));
            }
        }
        return l;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringKey && Objects.equals(value, ((StringKey) o).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
