/*
 * Logs in as admin, points tpf.errorTracker.url at a local ErrorRelayReceiver, posts a report cron
 * job whose emails field holds a marker that is not an address, and waits for the relayed error
 * that carries the marker.
 */
package ch.garlevan.app.queuemetrics.backend;

import it.garlevan.app.queuemetrics.TestApp;
import it.garlevan.stubs.errorrelay.ErrorRelayReceiver;
import org.junit.jupiter.api.Test;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** An error raised in a request reaches the error relay (its stand-in, at tpf.errorTracker.url). */
class QmErrorTrackerTest {

    @Test
    void errorOfARequestIsRelayed() throws Exception {
        // nanoTime makes the marker unique, so only the message from this run can match in the
        // receiver.
        String bad = "wrong" + System.nanoTime();
        TestApp.Browser b = new TestApp.Browser();
        b.post("qm_start2.do", "AUTH_logon", "admin", "AUTH_password", "admin");
        try (ErrorRelayReceiver rx = ErrorRelayReceiver.start(0, null)) {
            // Set only after the receiver has started, because the URL needs the port it reports.
            System.setProperty("tpf.errorTracker.url", "http://127.0.0.1:" + rx.getPort() + "/licence/notify-error/");
            String body = b.post("SaveReportCronJob.do", "parameters", "{\"title\":\"t" + bad + "\",\"reportId\":\"1\",\"emails\":\""
                    + bad + "\",\"time\":\"01:00\"}").body();
            assertTrue(body.contains("\"status\":\"ERROR\""), body);
            Map<String, String> got = null;
            // The error response can come back before the relay arrives, so this polls up to 100
            // times at 50 ms intervals, about five seconds, for a message whose D_E holds the
            // marker.
            for (int i = 0; i < 100 && got == null; i++) {
                Thread.sleep(50);
                got = rx.getReceived().stream().filter(m -> m.getOrDefault("D_E", "").contains(bad)).findFirst().orElse(null);
            }
            assertTrue(got != null && got.get("D_E").contains("UserException") && got.containsKey("D_L"), String.valueOf(rx.getReceived()));
        } finally {
            // Cleared in finally so that later tests do not send errors to a receiver that has
            // already closed.
            System.clearProperty("tpf.errorTracker.url");
        }
    }
}
