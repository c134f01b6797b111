/*
 * Checks that GarlevanJsonSerializer writes and reads back a class with only public fields,
 * keeping field order and the exact case of each name, and that JSON naming a field the class
 * lacks fails with JsonRenderException.
 */
package it.garlevan.tpf.transaction.db.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import it.garlevan.tpf.common.exceptions.JsonRenderException;

import java.util.List;

import org.junit.jupiter.api.Test;

class GarlevanJsonSerializerTest {

    /** Public fields only, no setters (as the keyring's replies). */
    static class Reply {
        public String status;
        /**
         * The capital first letter appears unchanged in the expected JSON, so field names are used
         * as written.
         */
        public List<List<String>> KeyResults;
    }

    @Test
    void publicFieldsRoundTrip() throws Exception {
        Reply r = new Reply();
        r.status = "OK";
        r.KeyResults = List.of(List.of("Status", "ACTIVE"));
        String json = GarlevanJsonSerializer.toJson(r);
        assertEquals("{\"status\":\"OK\",\"KeyResults\":[[\"Status\",\"ACTIVE\"]]}", json);
        assertEquals("ACTIVE", GarlevanJsonSerializer.fromJson(json, Reply.class).KeyResults.get(0).get(1));
    }

    @Test
    void unreadableJsonGivesJsonRenderException() {
        // Reply has no field called nope, which is enough to make reading fail.
        assertThrows(JsonRenderException.class, () -> GarlevanJsonSerializer.fromJson("{\"nope\":1}", Reply.class));
    }
}
