/*
 * Tests HttpCredentials in three cases. A Basic authorization value is decoded into a login and a
 * password. Other schemes and undecodable Base64 give null. A request without such a header falls
 * back to the AUTH_logon and AUTH_password parameters.
 */
package it.garlevan.tpf.transaction.servlets.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

class HttpCredentialsTest {

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void basicHeaderSplitsAtTheFirstColon() {
        // The scheme is written in lower case, so it matches without regard to case, and the
        // decoded bob:pa:ss splits only at its first colon, leaving the second colon inside the
        // password.
        HttpCredentials c = HttpCredentials.fromBasicHeader("basic " + b64("bob:pa:ss"));
        assertEquals("bob", c.login);
        assertEquals("pa:ss", c.password);
    }

    @Test
    void otherSchemesAndBadBase64AreNoCredentials() {
        assertNull(HttpCredentials.fromBasicHeader("Bearer " + b64("bob:x")));
        assertNull(HttpCredentials.fromBasicHeader("Basic not*base64"));
    }

    @Test
    void withoutBasicHeaderTheLogonFormFieldsAreUsed() {
        Map<String, String> parms = Map.of("AUTH_logon", "ann", "AUTH_password", "pw");
        // The proxy answers getParameter from the map and returns null for every other call,
        // header lookups included, so no Basic header is found.
        HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{HttpServletRequest.class},
                (p, m, a) -> m.getName().equals("getParameter") ? parms.get((String) a[0]) : null);
        HttpCredentials c = HttpCredentials.fromRequest(req);
        assertEquals("ann", c.login);
        assertEquals("pw", c.password);
    }
}
