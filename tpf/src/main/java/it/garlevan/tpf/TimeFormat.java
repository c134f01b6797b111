package it.garlevan.tpf;

/**
 * Date layouts known by name, as SimpleDateFormat patterns.
 */
public enum TimeFormat {

    /**
     * The layout of a MySQL DATETIME: "2024-01-31 23:59:00".
     */
    DATA_MYSQL("yyyy-MM-dd HH:mm:ss");

    private final String pattern;

    TimeFormat(String pattern) {
        this.pattern = pattern;
    }

    /**
     * The SimpleDateFormat pattern of this layout.
     */
    public String getPattern() {
        return pattern;
    }
}
