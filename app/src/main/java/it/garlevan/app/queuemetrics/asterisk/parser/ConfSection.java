package it.garlevan.app.queuemetrics.asterisk.parser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A "[name]" section of an Asterisk .conf file: its keys (lower case) with their values.
 */
public class ConfSection {

    private final String name;
    private final Map<String, ConfFieldValues> fields = new LinkedHashMap<>();

    public ConfSection(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The number of distinct keys. */
    public int getFieldNum() {
        return fields.size();
    }

    /** The values of a key (any case), null when the section does not have it. */
    public ConfFieldValues getField(String key) {
        return fields.get(key.toLowerCase());
    }

    void addValue(String key, String value) {
        fields.computeIfAbsent(key.toLowerCase(), k -> new ConfFieldValues()).addFieldValue(value);
    }
}
