package it.garlevan.tpf;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collector;
import java.util.stream.Stream;

/**
 * Helpers for streams.
 */
public final class StreamU {

    private StreamU() {
    }

    /**
     * Collects a stream into consecutive chunks of at most "size" items, in order:
     * a b c d e with size 2 gives [a, b] [c, d] [e]. An empty stream gives no chunks.
     */
    public static <T> Collector<T, ?, Stream<List<T>>> chunked(int size) {
        if (size < 1) {
            throw new IllegalArgumentException("Chunk size must be positive: " + size);
        }
        return Collector.of(
                () -> new ArrayList<List<T>>(),
                (chunks, item) -> {
                    if (chunks.isEmpty() || chunks.get(chunks.size() - 1).size() >= size) {
                        chunks.add(new ArrayList<>());
                    }
                    chunks.get(chunks.size() - 1).add(item);
                },
                (a, b) -> {
                    for (List<T> chunk : b) {
                        for (T item : chunk) {
                            if (a.isEmpty() || a.get(a.size() - 1).size() >= size) {
                                a.add(new ArrayList<>());
                            }
                            a.get(a.size() - 1).add(item);
                        }
                    }
                    return a;
                },
                List::stream);
    }
}
