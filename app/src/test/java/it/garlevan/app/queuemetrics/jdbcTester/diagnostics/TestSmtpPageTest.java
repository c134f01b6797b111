/*
 * Checks the SMTP test page against an SmtpReceiver on a free port. The admin saves host, port and
 * password through the properties editor. The page with ?N must show them with the password masked
 * and send nothing. The later posts must refuse an empty recipient and then deliver one message
 * whose text also masks the password. The finally block saves the three keys commented out, so the
 * settings do not outlast the test.
 */
package it.garlevan.app.queuemetrics.jdbcTester.diagnostics;

import it.garlevan.app.queuemetrics.TestApp;
import it.garlevan.stubs.smtp.SmtpReceiver;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The SMTP test page (dbtest_smtp) sends through the server the stored properties name
 * (set in the properties editor), to the stand-in receiver; ?N only shows the configuration.
 */
class TestSmtpPageTest {

    @Test
    void showsTheConfigurationThenSendsWithTheStoredPasswordMasked() throws Exception {
        TestApp.Browser b = new TestApp.Browser();
        b.post("qm_start2.do", "AUTH_logon", "admin", "AUTH_password", "admin");
        // Port 0 lets the receiver pick a free port, read back with getPort() for the saved
        // properties.
        try (SmtpReceiver rx = SmtpReceiver.start(0, null)) {
            b.post("qm_props_editor.do", "TPF_XPAR1", "SAVE", "ED_text", "default.smtphost=127.0.0.1\ndefault.smtpport=" + rx.getPort()
                    + "\ndefault.smtpassword=stored-pw-40");
            // The ?N form must carry the saved port and show the password only as asterisks; the
            // receiver count proves nothing was sent.
            String body = b.get("dbtest_smtp.do?N").body();
            assertTrue(body.contains("name=\"DBTEST_smtp_port\" value=\"" + rx.getPort() + "\"")
                    && body.contains("default.smtpassword=********\n") && !body.contains("stored-pw-40"), body);
            assertEquals(0, rx.getMessages().size());

            // An empty recipient is refused with a message, and the later count of 1 shows it sent
            // nothing.
            body = b.post("dbtest_smtp.do", "DBTEST_smtp_sendto", "", "DBTEST_smtp_encryption", "ENCRYPTION_NONE").body();
            assertTrue(body.contains("No recipient given"), body);
            body = b.post("dbtest_smtp.do", "DBTEST_smtp_sendto", "ops@example.test", "DBTEST_smtp_encryption", "ENCRYPTION_NONE").body();
            // The empty smtp-error block and the receiver's 250 reply show the delivery went
            // through.
            assertTrue(body.contains("<pre class=\"smtp-error\"></pre>") && body.contains("250 OK queued"), body);
            assertEquals(1, rx.getMessages().size());
            SmtpReceiver.Received m = rx.getMessages().get(0);
            assertEquals(List.of("ops@example.test"), m.recipients);
            assertEquals("monitor@localhost", m.from);
            assertTrue(m.data.contains("Testing SMTP delivery") && m.data.contains("default.smtpassword=********"), m.data);
            assertFalse(m.data.contains("stored-pw-40"));
        } finally {
            b.post("qm_props_editor.do", "TPF_XPAR1", "SAVE", "ED_text", "#default.smtphost=\n#default.smtpport=\n#default.smtpassword=");
        }
    }
}
