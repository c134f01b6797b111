/*
 * Sends mail through SimpleSmtpSender to an in-process SMTP receiver on a free port, and checks
 * what arrived: the recipients, the authenticated user, and the subject and body text. The sender
 * takes its settings only from the LProperties passed to init, including a daily per-user quota of
 * 1. Each send also gets a SysLog for one user and a JDBC connection to the test database. The
 * second send for the same user must fail with TechException and leave the receiver holding a
 * single message.
 */
package it.garlevan.app.helper.mail;

import it.garlevan.app.queuemetrics.TestApp;
import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.stubs.smtp.SmtpReceiver;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SimpleSmtpSenderTest {

    @Test
    void deliversThenStopsAtTheUserQuota() throws Exception {
        TestApp.base();
        try (SmtpReceiver rx = SmtpReceiver.start(0, null); Connection c = DriverManager.getConnection(TestApp.JDBC_URI)) {
            // Port 0 given to the receiver means a free port, which is read back with getPort(). A
            // quota of 1 lets just one message through for this user.
            LProperties lp = LProperties.setup("default.smtphost=127.0.0.1", "default.smtpport=" + rx.getPort(),
                    "default.smtpfrom=qm@localhost", "default.smtpuser=mailer", "default.smtpassword=pw",
                    "default.smtpDailyUserQuota=1");
            SimpleSmtpSender s = new SimpleSmtpSender();
            s.init(lp);
            SysLog log = SysLog.build(new LUser("77", "mailer", "", "", "1", "", "", "0"), null, null);

            s.send(List.of("boss@example.com"), "Quarterly", "Numbers inside", null, log, c);
            SmtpReceiver.Received m = rx.getMessages().get(0);
            assertEquals(List.of("boss@example.com"), m.recipients);
            assertEquals("mailer", m.authUser);
            assertTrue(m.data.contains("Subject: Quarterly") && m.data.contains("Numbers inside"));

            // The quota is reached: the send throws, and the size check after it shows that
            // nothing new reached the receiver.
            assertThrows(TechException.class, () -> s.send(List.of("boss@example.com"), "Again", "x", null, log, c));
            assertEquals(1, rx.getMessages().size());
        }
    }
}
