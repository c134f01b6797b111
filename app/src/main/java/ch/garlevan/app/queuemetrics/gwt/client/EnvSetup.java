package ch.garlevan.app.queuemetrics.gwt.client;

import java.util.HashMap;
import java.util.Map;

/**
 * The settings of the agent page's environment (name -> value), as the server hands them over.
 */
public class EnvSetup {

    private static final Map<String, String> values = new HashMap<>();

    public static void set(String name, String value) {
        values.put(name, value);
    }

    /**
     * The setting as a number; 0 when it is not set or not a number.
     */
    public static int getI(String name) {
        try {
            return Integer.parseInt(values.getOrDefault(name, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
