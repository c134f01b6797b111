package it.garlevan.app.queuemetrics.autenticazione;

import it.garlevan.app.queuemetrics.TestApp;
import org.junit.jupiter.api.Test;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * J4: the licence page of an unlicensed system; a made-up key is refused (no restart command is
 * set, so nothing is written) and the licence stays unverified; the page needs KEYUPDATE.
 */
class LicencePageTest {

    private static final Path TPF_PROPERTIES = Path.of("src/main/webapp/WEB-INF/tpf.properties");

    @Test
    void madeUpKeyIsRefusedAndLicenceStaysUnverified() throws Exception {
        TestApp.Browser b = new TestApp.Browser();
        assertTrue(TestUsers.logsOn(b, "admin", "admin"));
        assertTrue(b.get("qm_licence.do").body().contains("<span id=\"KEY_status\">NOKEY</span>"));

        String before = Files.readString(TPF_PROPERTIES);
        String r = b.post("qm_licence.do", "KEY_value", "MADEUP-KEY-0123456789abcdef\r\nXYZ").body();
        assertTrue(r.contains("<span id=\"KEY_status\">ERROR</span>"), r);
        assertTrue(r.contains("No restart command is set"), r);
        assertFalse(r.contains("not well formed"), r);
        assertEquals(before, Files.readString(TPF_PROPERTIES));

        HttpResponse<String> check = b.get("testNLicMod.do");
        assertEquals(500, check.statusCode());
        assertTrue(check.body().contains("LICENZA_ARCHITETTURA"), check.body());
    }

    @Test
    void malformedKeyAndMissingKeyUpdate() throws Exception {
        TestApp.Browser b = new TestApp.Browser();
        assertTrue(TestUsers.logsOn(b, "admin", "admin"));
        assertTrue(b.post("qm_licence.do", "KEY_value", "short<key>").body().contains("not well formed"));

        String agent = TestUsers.create("j4agent", "pw-agent", TestUsers.AGENTS);
        TestApp.Browser a = new TestApp.Browser();
        assertTrue(TestUsers.logsOn(a, agent, "pw-agent"));
        assertEquals(403, a.post("qm_licence.do", "KEY_value", "MADEUP-KEY-0123456789abcdef").statusCode());
    }
}
