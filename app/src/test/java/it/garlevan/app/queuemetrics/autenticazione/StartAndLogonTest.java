package it.garlevan.app.queuemetrics.autenticazione;

import it.garlevan.app.queuemetrics.TestApp;
import org.junit.jupiter.api.Test;

import java.net.http.HttpResponse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A visitor gets the logon form; the admin logs on and lands on the home page; a wrong
 * password is refused and leaves nobody logged on.
 */
class StartAndLogonTest {

    @Test
    void logonLandsOnHomeAndWrongPasswordIsRefused() throws Exception {
        TestApp.Browser b = new TestApp.Browser();
        HttpResponse<String> r = b.get("qm_start.do");
        assertEquals(200, r.statusCode());
        assertTrue(r.body().contains("name=\"AUTH_password\""), r.body());

        r = b.post("qm_start2.do", "AUTH_logon", "admin", "AUTH_password", "wrong");
        assertTrue(r.body().contains("tpf-user"), r.body());
        assertTrue(b.get("qm_start.do").body().contains("name=\"AUTH_password\""));

        r = b.post("qm_start2.do", "AUTH_logon", "admin", "AUTH_password", "admin");
        assertEquals(200, r.statusCode());
        assertTrue(r.body().contains("class=\"welcome\""), r.body());
        // back to the start page: the logged-on user goes straight home
        assertTrue(b.get("qm_start.do").body().contains("class=\"welcome\""));
    }
}
