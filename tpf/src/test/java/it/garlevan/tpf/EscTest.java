/*
 * Checks that a list of maps survives Esc.urlencodeMapList followed by urldecodeMapList, even with
 * &, =, spaces, % and non-ASCII text, and that decoding "" gives an empty list.
 */
package it.garlevan.tpf;

import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;

class EscTest {

    @Test
    void mapListRoundTripWithReservedCharacters() {
        List<Map<String, String>> l = List.of(Map.of("a", "1&b=2"), Map.of("k", "è %"));
        assertEquals(l, Esc.urldecodeMapList(Esc.urlencodeMapList(l)));
        assertEquals(List.of(), Esc.urldecodeMapList(""));
    }
}
