package it.garlevan.app.queuemetrics.autenticazione;

import it.garlevan.app.queuemetrics.TestApp;
import org.junit.jupiter.api.Test;

import java.net.http.HttpResponse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A deep link (directInnerLink) sends a visitor through the logon form and back to the page
 * asked for (a link without a query string comes back without one); only a link the server signed
 * is followed; the logon fields are required; the ROBOT logon chain refuses users without the key.
 */
class AccessGatesTest {

    @Test
    void deepLinkGoesThroughLogonAndBack() throws Exception {
        TestApp.Browser b = new TestApp.Browser();
        HttpResponse<String> r = b.get("qm_user_page.do?UP");
        assertTrue(r.body().contains("name=\"AUTH_password\""), r.body());

        r = b.post("qm_start2.do", "AUTH_logon", "admin", "AUTH_password", "admin");
        assertEquals(302, r.statusCode());
        String next = r.headers().firstValue("Location").orElse("");
        assertTrue(next.endsWith("/qm/qm_user_page.do?UP"), next);

        r = b.get(next.substring(next.indexOf("/qm/") + 4));
        assertTrue(r.body().contains("name=\"USRPASS_oldp\""), r.body());

        // a link without a query string comes back without one
        b = new TestApp.Browser();
        assertTrue(b.get("qm_user_page.do").body().contains("name=\"AUTH_password\""));
        next = b.post("qm_start2.do", "AUTH_logon", "admin", "AUTH_password", "admin").headers().firstValue("Location").orElse("");
        assertTrue(next.endsWith("/qm/qm_user_page.do"), next);
    }

    @Test
    void unsignedRedirectIsNotFollowed() throws Exception {
        assertHome(new TestApp.Browser().post("qm_start2.do", "AUTH_logon", "admin", "AUTH_password", "admin",
                "AUTH_redirectTo", "https://elsewhere.example/", "AUTH_redirectSig", "00"));
    }

    private static void assertHome(HttpResponse<String> r) {
        assertEquals(200, r.statusCode());
        assertTrue(r.body().contains("class=\"welcome\""), r.body());
    }

    @Test
    void logonFieldsAreRequired() throws Exception {
        // a new session each: the context keeps the fields of an earlier request
        assertTrue(new TestApp.Browser().post("qm_start2.do", "AUTH_password", "x").body()
                .contains("mandatory to enter a login"));
        assertTrue(new TestApp.Browser().post("qm_start2.do", "AUTH_logon", "admin").body()
                .contains("mandatory to enter a password"));
    }

    @Test
    void robotChainNeedsTheRobotKey() throws Exception {
        String agent = TestUsers.create("robot", "pw-robot", TestUsers.AGENTS);
        HttpResponse<String> r = new TestApp.Browser().post("controllaChiaveRobot.do",
                "AUTH_logon", agent, "AUTH_password", "pw-robot");
        assertEquals(500, r.statusCode());
        assertTrue(r.body().contains("key ROBOT"), r.body());

        assertHome(new TestApp.Browser().post("controllaChiaveRobot.do", "AUTH_logon", "admin", "AUTH_password", "admin"));
    }
}
