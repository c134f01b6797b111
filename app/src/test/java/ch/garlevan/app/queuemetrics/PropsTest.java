/*
 * Checks how Props reads typed values from LProperties built out of key=value strings: unreadable
 * numbers fall back to the default, hotdesking is given in hours and returned in seconds, and the
 * ignored-queue list is split on bars.
 */
package ch.garlevan.app.queuemetrics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.garlevan.tpf.common.containers.LProperties;

import java.util.Set;

import org.junit.jupiter.api.Test;

class PropsTest {

    private static LProperties props(String... kv) {
        return LProperties.setup(kv);
    }

    @Test
    void numbersFallBackToDefaultWhenUnsetEmptyOrUnreadable() {
        assertEquals(25, Props.smtpPort(props()));
        assertEquals(25, Props.smtpPort(props("default.smtpport=")));
        assertEquals(25, Props.smtpPort(props("default.smtpport=abc")));
        // Spaces around the value are trimmed before parsing, so " 587 " reads as 587.
        assertEquals(587, Props.smtpPort(props("default.smtpport= 587 ")));
    }

    @Test
    void hotdeskingIsHoursOfLookBackAndZeroTurnsItOff() {
        assertFalse(Props.isHotdesking(props()));
        assertEquals(0, Props.hotdeskingWindow(props("default.hotdesking=0")));
        LProperties on = props("default.hotdesking=12");
        assertTrue(Props.isHotdesking(on));
        // 12 hours times 3600 seconds gives 43200.
        assertEquals(43200, Props.hotdeskingWindow(on));
    }

    @Test
    void ignoredQueuesAreTrimmedAndEmptyNamesSkipped() {
        // "q1| q 2 ||" splits into q1, " q 2" and two empty names; trimming keeps the inner space,
        // and the empty names are dropped.
        assertEquals(Set.of("q1", "q 2"), Props.realtimeIgnoredQueues(props("realtime.ignoredQueues=q1| q 2 ||")));
        assertTrue(Props.realtimeIgnoredQueues(props()).isEmpty());
    }
}
