/*
 * Drives the licence page through the test browser and compares the real tpf.properties before and
 * after the posts. A finally block clears the restart command and writes the saved text back if it
 * changed, so a failed assertion does not leave state behind for other tests.
 */
package it.garlevan.app.queuemetrics.autenticazione;

import it.garlevan.app.queuemetrics.TestApp;
import it.garlevan.app.queuemetrics.xmlrpc.Api;
import org.junit.jupiter.api.Test;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The licence page of an unlicensed system; no key can be verified here, so keys of any form
 * are refused with the wrong-code message even with a restart command set, nothing is written and
 * the licence stays unverified; the page needs KEYUPDATE.
 */
class LicencePageTest {

    /**
     * The path is relative to the working directory and points at the webapp's own settings file,
     * not a copy.
     */
    private static final Path TPF_PROPERTIES = Path.of("src/main/webapp/WEB-INF/tpf.properties");

    @Test
    void keysOfAnyFormAreRefusedAndLicenceStaysUnverified() throws Exception {
        TestApp.Browser b = new TestApp.Browser();
        assertTrue(TestUsers.logsOn(b, "admin", "admin"));
        assertTrue(b.get("qm_licence.do").body().contains("<span id=\"KEY_status\">NOKEY</span>"));

        String before = Files.readString(TPF_PROPERTIES);
        // With a restart command set, the reply cannot carry the "No restart command" text, so the
        // assertion below sees only the invalid-key message.
        Api.prop("licman.rebootScript", "true");
        try {
            // One key has an embedded CRLF and the other has angle brackets, so malformed input is
            // refused the same way as a well-formed made-up key.
            for (String key : List.of("MADEUP-KEY-0123456789abcdef\r\nXYZ", "short<key>")) {
                String r = b.post("qm_licence.do", "KEY_value", key).body();
                assertTrue(r.contains("<span id=\"KEY_status\">ERROR</span>"), r);
                assertTrue(r.contains("The activation key is not valid.") && !r.contains("No restart command"), r);
            }
            assertEquals(before, Files.readString(TPF_PROPERTIES));
        } finally {
            Api.prop("licman.rebootScript", "");
            // The file is rewritten only when it differs, which leaves it untouched on the normal
            // path.
            if (!before.equals(Files.readString(TPF_PROPERTIES))) {
                Files.writeString(TPF_PROPERTIES, before);
            }
        }

        // testNLicMod.do still fails and names LICENZA_ARCHITETTURA, which shows the refused keys
        // left the licence unverified.
        HttpResponse<String> check = b.get("testNLicMod.do");
        assertEquals(500, check.statusCode());
        assertTrue(check.body().contains("LICENZA_ARCHITETTURA"), check.body());
    }

    @Test
    void missingKeyUpdate() throws Exception {
        String agent = TestUsers.create("licagent", "pw-agent", TestUsers.AGENTS);
        TestApp.Browser a = new TestApp.Browser();
        assertTrue(TestUsers.logsOn(a, agent, "pw-agent"));
        // An agent lacks KEYUPDATE, so the post is rejected with 403 before any key check.
        assertEquals(403, a.post("qm_licence.do", "KEY_value", "MADEUP-KEY-0123456789abcdef").statusCode());
    }
}
