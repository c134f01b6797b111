/*
 * Runs against the shared app from KeyringTestApp, logged on as admin, with a small in-process
 * HTTP server on a free loopback port that plays the call-centre app. That server records in
 * keysSeen each key it receives with valid credentials, which the batch test checks at its end.
 * Syslog rows are counted straight from the database with syslogCount before and after an action,
 * because the database is made once per run and rows pile up across tests.
 */
package ch.garlevan.app.GarlevanKeyring.svr;

import ch.garlevan.app.GarlevanKeyring.KeyringTestApp;
import ch.garlevan.app.GarlevanKeyring.shared.dto.QmInstanceDto;
import ch.garlevan.app.GarlevanKeyring.shared.enums.KeyringSyslogEnum;
import ch.garlevan.app.GarlevanKeyring.shared.msg.QmCheckQmUrl_Msg;
import ch.garlevan.app.GarlevanKeyring.shared.msg.QmGenerateNowLic_Msg;
import ch.garlevan.tpf.gwt.shared.containers.dto.SyslogDTO;
import ch.garlevan.tpf.gwt.shared.exceptions.TpfGwtException;
import ch.garlevan.tpf.gwt.shared.messages.PtObjectEditorMsg;
import ch.garlevan.tpf.gwt.shared.messages.SyslogDTO_PtoeMsg;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Key activation against a customer's call-centre app, played here by a small HTTP server that
 * answers QmSetActivationKey as that app does (user robot/secret; like the app, it verifies no key and
 * refuses every one): "Check" reports what the app says or why it refused; "Generate now" and the
 * renewal batch meet the licence server's refusal, and the batch's rows show on the syslog page by name.
 */
class ActivationTest {

    /**
     * Started once for the class and stopped after all its tests.
     */
    static HttpServer qm;
    /**
     * Shared with the server's handler threads, so additions are synchronized.
     */
    static final List<String> keysSeen = new ArrayList<>();

    @BeforeAll
    static void callCentreApp() throws Exception {
        qm = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        qm.createContext("/QmSetActivationKey/jsonStatsApi.do", ex -> {
            // The key is the query text after a leading key=; an empty key= yields an empty
            // string.
            String key = ex.getRequestURI().getQuery().replaceFirst("^key=", "");
            // The only credentials the server accepts: robot and secret, as an HTTP Basic header.
            String auth = "Basic " + Base64.getEncoder().encodeToString("robot:secret".getBytes(StandardCharsets.UTF_8));
            String json;
            if (!auth.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                // Wrong or missing credentials give result status ERR and no key results, and
                // nothing is recorded.
                json = "{\"result\":[[\"Status\",\"ERR\"],[\"Description\",\"Invalid credentials\"]],\"KeyResults\":[]}";
            } else {
                synchronized (keysSeen) {
                    keysSeen.add(key);
                }
                // Only an empty key gets KEY_status OK; any other key gets ERR, with the same
                // server id, user and expiry.
                json = "{\"result\":[[\"Status\",\"OK\"]],\"KeyResults\":[[\"KEY_status\",\""
                        + (key.isEmpty() ? "OK" : "ERR") + "\"],[\"KEY_plexId\",\"PLEX-1\"],"
                        + "[\"KEY_message\",\"\"],[\"KEY_current_user\",\"QM 10/1\"],[\"KEY_current_appl\",\"QM\"],"
                        + "[\"KEY_current_exp\",\"2030-01-01\"]]}";
            }
            byte[] b = json.getBytes(StandardCharsets.UTF_8);
            // The length is the byte count of the UTF-8 body, not its character count.
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        qm.start();
    }

    @AfterAll
    static void stop() {
        qm.stop(0);
    }

    static String qmUrl() {
        return "http://127.0.0.1:" + qm.getAddress().getPort() + "/";
    }

    /**
     * Returns the first answer; an ERROR status is thrown by send as a TpfGwtException.
     */
    static QmCheckQmUrl_Msg check(KeyringTestApp.Browser b, String url, String user, String password) throws Exception {
        QmCheckQmUrl_Msg m = new QmCheckQmUrl_Msg();
        m.setHostUrl(url);
        m.setUsername(user);
        m.setPassword(password);
        return b.<QmCheckQmUrl_Msg>send(m).get(0);
    }

    /**
     * Counts log rows with the given action number and exact first text.
     */
    static int syslogCount(int action, String text1) throws Exception {
        try (Connection c = KeyringTestApp.db(); Statement st = c.createStatement();
             ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM arch_syslog WHERE action = " + action
                     + " AND text1 = '" + text1 + "'")) {
            rs.next();
            return rs.getInt(1);
        }
    }

    @Test
    void checkTellsWhatTheAppSaysOrWhyItRefused() throws Exception {
        KeyringTestApp.Browser b = new KeyringTestApp.Browser().logon("admin", "admin");
        QmCheckQmUrl_Msg r = check(b, qmUrl(), "robot", "secret");
        // With the accepted credentials the check is not an error and reports the server id, user
        // and expiry from the handler's JSON.
        assertFalse(r.isError());
        assertEquals("PLEX-1", r.getServerId());
        assertEquals("QM 10/1", r.getCurrentUser());
        assertEquals("2030-01-01", r.getCurrentExpDate());

        // A refused login surfaces as the handler's ERR status.
        assertEquals("Response status: ERR", assertThrows(TpfGwtException.class,
                () -> check(b, qmUrl(), "robot", "wrong")).description);
        // An empty URL is refused with its own message.
        assertEquals("Invalid QM URL defined", assertThrows(TpfGwtException.class,
                () -> check(b, "", "robot", "secret")).description);
    }

    @Test
    void generateNowMeetsTheLicenceServersRefusal() throws Exception {
        KeyringTestApp.Browser b = new KeyringTestApp.Browser().logon("admin", "admin");
        QmInstanceDto i = QmInstancesTest.newInstance(b, "Generate test", 32);
        i.setHostUrl(qmUrl());
        QmInstancesTest.op(b, PtObjectEditorMsg.Op.COMMIT, i);
        // Baseline taken first, since earlier tests may already have logged the same text.
        int refusals = syslogCount(30001, "Invalid Lic generated by the server");

        QmGenerateNowLic_Msg m = new QmGenerateNowLic_Msg();
        m.toPanel = "HOME";
        m.setQmInstance(QmInstancesTest.find(b, "Generate test"));
        m = b.<QmGenerateNowLic_Msg>send(m).get(0);
        // Neither a licence was generated nor one activated.
        assertEquals(0, m.getNumOfLicGenerated());
        assertEquals(0, m.getNumOfLicActivated());
        // The refusal adds at least one log row with this text.
        assertTrue(syslogCount(30001, "Invalid Lic generated by the server") > refusals);
        try (Connection c = KeyringTestApp.db(); Statement st = c.createStatement();
             ResultSet rs = st.executeQuery("SELECT status FROM licences WHERE purchased_key = 'Q32-k-1:QM-32/1/365'")) {
            rs.next();
            // The instance's licence row stays in status NOT_GENERATED.
            assertEquals("NOT_GENERATED", rs.getString(1));
        }
        // The refused attempt leaves the instance's licence log empty.
        assertTrue(QmInstancesTest.find(b, "Generate test").getLicenceLog().isEmpty());
    }

    @Test
    void batchOverHttp() throws Exception {
        KeyringTestApp.Browser b = new KeyringTestApp.Browser();
        // A batch call with an unknown login is answered with Invalid login.
        assertTrue(b.get("QmInstanceBatch.jsp?user=nobody&pass=x").body().contains("Invalid login"));

        b.logon("admin", "admin");
        // the syslog page shows the batch run's row by its name
        SyslogDTO_PtoeMsg log = new SyslogDTO_PtoeMsg();
        log.count = 20;
        // The first record is the newest row, because the syslog listing sorts by log_id
        // descending.
        SyslogDTO run = (SyslogDTO) b.<SyslogDTO_PtoeMsg>send(log).get(0).records.get(0);
        assertEquals("Generic error in batch run", run.text1);
        // KeyringSyslogEnum turns the stored action number into its label.
        assertEquals("BatchRun", new KeyringSyslogEnum().getLabel(run.action));
        QmInstanceDto renew = QmInstancesTest.newInstance(b, "Batch renew", 33);
        renew.setHostUrl(qmUrl());
        // The auto-renew end date is one day ahead, 86400000 ms from now.
        renew.setAutoRenewEndDate(new Date(System.currentTimeMillis() + 86400000L));
        QmInstancesTest.op(b, PtObjectEditorMsg.Op.COMMIT, renew);
        String page = b.get("QmInstanceBatch.jsp?user=admin&pass=admin").body();
        // The batch page lists the new instance among those left without a licence or activation.
        assertTrue(page.contains("Licences not generated or QueueMetrics not activated:<br>- for Batch renew<br>"), page);
        // no licence was generated, so no key went to the app
        assertTrue(keysSeen.stream().allMatch(String::isEmpty), keysSeen.toString());
    }
}
