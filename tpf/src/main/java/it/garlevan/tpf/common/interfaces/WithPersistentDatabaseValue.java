package it.garlevan.tpf.common.interfaces;

/**
 * A value (usually an enum) that is stored in the database under a label of its own.
 */
public interface WithPersistentDatabaseValue {

    String toDatabaseValue();

    /**
     * The value whose label is the text (ignoring case and blanks around it); fallback when none
     * has it.
     */
    static <T extends WithPersistentDatabaseValue> T fromDatabaseValue(String label, T[] values, T fallback) {
        String s = label == null ? "" : label.trim();
        for (T v : values) {
            if (v.toDatabaseValue().equalsIgnoreCase(s)) {
                return v;
            }
        }
        return fallback;
    }
}
