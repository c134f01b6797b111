/*
 * Checks that StreamU.chunked groups a stream into lists of the given size, keeping the order,
 * with a shorter last list: five items in groups of two give [1,2], [3,4], [5].
 */
package it.garlevan.tpf;

import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;

class StreamUTest {

    @Test
    void chunkedKeepsOrderAndRemainder() {
        List<List<Integer>> l = Stream.of(1, 2, 3, 4, 5).collect(StreamU.chunked(2)).collect(Collectors.toList());
        assertEquals(List.of(List.of(1, 2), List.of(3, 4), List.of(5)), l);
    }
}
