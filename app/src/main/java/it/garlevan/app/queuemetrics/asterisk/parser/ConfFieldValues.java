package it.garlevan.app.queuemetrics.asterisk.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * The values of one key of a section of an Asterisk .conf file, in file order: a key may stand
 * more than once (e.g. "agent => ..." or "member => ..."), and each line adds a value.
 */
public class ConfFieldValues {

    /** One value of a key, as written after "=" or "=>", trimmed. */
    public static class FieldValue {
        private final String value;

        FieldValue(String value) {
            this.value = value;
        }

        public String getFieldValue() {
            return value;
        }
    }

    private final List<FieldValue> values = new ArrayList<>();

    public void addFieldValue(String value) {
        values.add(new FieldValue(value));
    }

    public int getFieldsNum() {
        return values.size();
    }

    public FieldValue getFieldValue(int i) {
        return values.get(i);
    }
}
