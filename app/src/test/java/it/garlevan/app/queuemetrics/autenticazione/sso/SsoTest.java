/*
 * Checks single sign-on end to end against the running test app. Rows written straight into
 * arch_properties through sql() enable two drivers and point one token address at a port where
 * nothing listens. The properties cache is reset after the rows are added and again after they are
 * removed. The browser then goes through qm_sso_start, whose redirect start() checks and from
 * which it takes the nonce. Each answer sent to qm_sso_return is expected to be refused, so the
 * session never becomes logged on.
 */
package it.garlevan.app.queuemetrics.autenticazione.sso;

import it.garlevan.app.queuemetrics.TestApp;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.PropsCache;
import org.junit.jupiter.api.Test;

import java.net.ServerSocket;
import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * With drivers enabled in the properties the logon page shows their buttons;
 * qm_sso_start sends the browser to the provider with the return address and a nonce, and
 * qm_sso_return refuses an answer with an error or another nonce, and one whose token the
 * provider (here a closed port of this machine) does not confirm.
 */
class SsoTest {

    @Test
    void signOnGoesToTheProviderAndRefusesBadAnswers() throws Exception {
        // Binding port 0 gets a free port, and closing it at once leaves nothing listening there,
        // so the token POST to it is refused.
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        // These rows are deleted by name in finally, so the drivers and the token address last
        // only for this test.
        String[][] props = {{"sso.drivers", "google,microsoft"}, {"sso.google.tokenUri", "http://127.0.0.1:" + closed + "/token"}};
        try {
            for (String[] p : props) {
                sql("INSERT INTO arch_properties (prop_name, prop_value, is_active) VALUES (?, ?, 1)", p[0], p[1]);
            }
            // Properties are read through a cache; without this reset the logon page would not see
            // the new rows.
            PropsCache.getInstance().reset();
            TestApp.Browser b = new TestApp.Browser();
            String logon = b.get("qm_start.do").body();
            assertTrue(logon.contains("<a href='qm_sso_start.do?SSO_driver=google'>")
                    && logon.contains("<a href='qm_sso_start.do?SSO_driver=microsoft'>"), logon);

            String nonce = start(b, "google", "https://accounts.google.com/o/oauth2/auth?");
            assertTrue(b.get("qm_sso_return.do?code=x&state=other").body().contains("Single sign-on refused: wrong nonce"));
            // The right nonce, sent after the wrong one was refused, finds no pending sign-on. The
            // refusal therefore ended the started sign-on, and the next step has to start again.
            assertTrue(b.get("qm_sso_return.do?code=x&state=" + nonce).body().contains("no sign-on was started"));
            nonce = start(b, "google", "https://accounts.google.com/o/oauth2/auth?");
            // With a nonce that matches, the code is exchanged at the token address, which refuses
            // the connection, so the answer is refused naming the failed POST.
            assertTrue(b.get("qm_sso_return.do?code=x&state=" + nonce).body()
                    .contains("Single sign-on refused: HTTP POST http://127.0.0.1:" + closed + "/token failed"));

            nonce = start(b, "microsoft", "https://login.microsoftonline.com/common/oauth2/v2.0/authorize?");
            // An answer carrying error fields, sent here as a POST, is refused with its
            // error_description text.
            assertTrue(b.post("qm_sso_return.do", "state", nonce, "error", "access_denied", "error_description", "cancelled")
                    .body().contains("Single sign-on refused: cancelled"));
            assertTrue(b.get("qm_sso_start.do?SSO_driver=other").body().contains("This single sign-on is not enabled."));
            // The user page still asks for a password, so none of the answers above logged the
            // browser on.
            assertTrue(b.get("qm_user_page.do").body().contains("name=\"AUTH_password\""));   // still not logged on
        } finally {
            for (String[] p : props) {
                sql("DELETE FROM arch_properties WHERE prop_name = ?", p[0]);
            }
            // Reset again after the delete so later tests read properties without the drivers.
            PropsCache.getInstance().reset();
        }
    }

    /** Starts the sign-on: the provider's address with the return address; the nonce. */
    private static String start(TestApp.Browser b, String driver, String provider) throws Exception {
        HttpResponse<String> r = b.get("qm_sso_start.do?SSO_driver=" + driver);
        // The start must answer with a redirect, whose Location is the provider's address.
        assertEquals(302, r.statusCode());
        String to = r.headers().firstValue("Location").orElse("");
        assertTrue(to.startsWith(provider) && to.contains("redirect_uri="
                + URLEncoder.encode(TestApp.base() + "qm_sso_return.do", StandardCharsets.UTF_8) + "&"), to);
        // Takes the state parameter's value. If the address has no state, the pattern does not
        // match and the whole address comes back, which the next check rejects along with an empty
        // value.
        String nonce = to.replaceFirst(".*[?&]state=([^&]*).*", "$1");
        assertFalse(nonce.isEmpty() || nonce.equals(to));
        return nonce;
    }

    private static void sql(String sql, String... params) throws Exception {
        // The result is dropped; the call is made before the database is used.
        TestApp.base();
        try (Connection c = DriverManager.getConnection(TestApp.JDBC_URI); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setString(i + 1, params[i]);
            }
            ps.executeUpdate();
        }
    }
}
