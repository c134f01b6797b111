package ch.garlevan.app.queuemetrics.misc;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Remembers the string built for each key, so that each is built once.
 * Not thread safe: one instance serves one analysis.
 */
public class StringCache {

    private final Map<String, String> cache = new HashMap<String, String>();

    /**
     * The string kept for the key; on the first call for a key it is built with the builder
     * and kept.
     */
    public String getOrBuild(String key, Function<String, String> builder) {
        return cache.computeIfAbsent(key, builder);
    }
}
