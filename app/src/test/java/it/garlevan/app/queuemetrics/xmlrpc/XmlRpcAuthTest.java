/*
 * Each test makes its own user through Api.user and calls QM.* methods with it over XML-RPC.
 * status() folds the result block into one string, so success reads "OK " with an empty
 * description, and a failure reads ERR followed by a reason.
 */
package it.garlevan.app.queuemetrics.xmlrpc;

import it.garlevan.app.queuemetrics.TestApp;
import org.junit.jupiter.api.Test;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import static it.garlevan.app.queuemetrics.xmlrpc.Api.call;
import static it.garlevan.app.queuemetrics.xmlrpc.Api.status;
import static it.garlevan.app.queuemetrics.xmlrpc.Api.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * QM.auth / QM.authenticate with right and wrong credentials; QM.setActivationKey goes through
 * the licence page's own steps and installs no key it can't verify, also in its JSON form.
 */
class XmlRpcAuthTest {

    @Test
    void authRightAndWrong() throws Exception {
        // The user holds ROBOT and TASKS, which the Keys row of the auth block lists.
        String u = Api.user("xa", "ROBOT TASKS");
        Map<String, List<List<String>>> a = call("auth", u, "pw");
        assertEquals("OK ", status(a));
        assertEquals(u, value(a.get("auth"), "Login"));
        assertTrue(value(a.get("auth"), "Keys").contains("TASKS"));

        assertEquals("ERR Unknown user or wrong password", status(call("auth", u, "nope")));
        // The fourth argument is a key the user must hold, ROBOT here, which it does; the fifth
        // comes back as Session.
        assertEquals("OK ", status(call("authenticate", u, "pw", "ROBOT", "s-1")));
        // An empty key requires nothing, and the session id comes back unchanged.
        assertEquals("s-1", value(call("authenticate", u, "pw", "", "s-1").get("auth"), "Session"));
        assertTrue(status(call("authenticate", u, "pw", "KEYUPDATE", "s-1")).startsWith("ERR Missing key KEYUPDATE"));
        // QM.echo answers a map whose keyA holds its first argument.
        assertEquals("QM.echo", ((Map<?, ?>) call("echo", "QM.echo", "x")).get("keyA"));
    }

    @Test
    void activationKeyIsNeverAcceptedUnverified() throws Exception {
        String u = Api.user("xk", "KEYUPDATE");
        Api.prop("licman.rebootScript", "true");
        try {
            for (String key : List.of("MADEUP-KEY-0123456789abcdef", "ABCD+efgh/1234==5678")) {
                Map<String, List<List<String>>> a = call("setActivationKey", u, "pw", key);
                // The call itself succeeds with OK, while KeyResults reports ERROR with the
                // invalid-key message, so neither made-up key is installed.
                assertEquals("OK ", status(a));
                assertEquals("ERROR", value(a.get("KeyResults"), "KEY_status"));
                assertEquals("The activation key is not valid.<br>", value(a.get("KeyResults"), "KEY_message"));
            }
        } finally {
            Api.prop("licman.rebootScript", "");
        }
        // An empty key is reported as NOKEY rather than as an error.
        assertEquals("NOKEY", value(call("setActivationKey", u, "pw", "").get("KeyResults"), "KEY_status"));
        // A user with ROBOT but without KEYUPDATE is refused, with the missing key named.
        assertTrue(status(call("setActivationKey", Api.user("xn", "ROBOT"), "pw", "X")).contains("KEYUPDATE"));

        // The JSON form takes the key from the query string and the user from HTTP Basic
        // credentials; its body carries the same rows as two-element arrays.
        HttpResponse<String> r = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(TestApp.base()
                        + "QmSetActivationKey/jsonStatsApi.do?key=MADEUP-KEY-0123456789abcdef"))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString((u + ":pw").getBytes(StandardCharsets.UTF_8)))
                .build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, r.statusCode());
        assertTrue(r.body().contains("[\"Status\",\"OK\"]") && r.body().contains("[\"KEY_status\",\"ERROR\"]"), r.body());
    }
}
