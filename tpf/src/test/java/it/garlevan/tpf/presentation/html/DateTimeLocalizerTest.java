/*
 * Checks DateTimeLocalizer: durations given in seconds shown as hours:minutes:seconds, and numbers
 * formatted for the language of the decoder.
 */
package it.garlevan.tpf.presentation.html;

import static org.junit.jupiter.api.Assertions.assertEquals;

import it.garlevan.tpf.common.containers.LDecoder;

import org.junit.jupiter.api.Test;

class DateTimeLocalizerTest {

    @Test
    void durationsPassADayAndKeepTheSign() throws Exception {
        DateTimeLocalizer dtl = new DateTimeLocalizer(new LDecoder(null, "en"));
        // 93661 = 26×3600 + 60 + 1, so hours go past 24; -65 keeps its sign in front: -00:01:05.
        assertEquals("26:01:01", dtl.getHMSduration(93661));
        assertEquals("-00:01:05", dtl.getHMSduration(-65));
    }

    @Test
    void numbersFollowTheLanguage() throws Exception {
        DateTimeLocalizer it = new DateTimeLocalizer(new LDecoder(null, "it"));
        assertEquals("1.234,50", it.getNumber(1234.5f));
        assertEquals("1.234", it.getNumber(1234));
    }
}
