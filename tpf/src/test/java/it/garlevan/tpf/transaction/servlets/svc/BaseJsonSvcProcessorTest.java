/*
 * Drives a minimal JSON service through doRun with a proxied session and request. It reads back
 * the reply code and text that the run leaves in the session context under SYS_DIRECT_PRINT_RCODE
 * and SYS_DIRECT_PRINT. The service requires key K in authenticate, loads the parameters value as
 * a map in setRequest and returns that map as its result. The three users run against it give one
 * result each: an error without a logged-on user, a missing-key error, and a success.
 */
package it.garlevan.tpf.transaction.servlets.svc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.LogonException;
import it.garlevan.tpf.common.exceptions.TpfException;
import it.garlevan.tpf.transaction.servlets.auth.HttpCredentials;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.Test;

class BaseJsonSvcProcessorTest {

    /** Needs key K; answers its input. */
    static class Svc extends BaseJsonSvcProcessor<Map<String, Object>> {
        public void authenticate(HttpServletRequest r) throws TpfException {
            doAssertKey("K");
        }

        public void setRequest(HttpServletRequest r) throws TpfException {
            doLoadFromJsonParm(r, "parameters", Map.class);
        }

        public Object processRequest() {
            return getInput();
        }

        public LUser doLogOn(HttpServletRequest req, HttpCredentials c) throws LogonException {
            throw new LogonException("no");
        }

        public LDecoder doBuildDecoder() {
            return null;
        }
    }

    /** Runs the service for the session user; gives back the reply code and text. */
    private static String run(LUser user) throws Exception {
        // The LContext stored here is the same object read back after doRun, so whatever the run
        // writes into it is visible to the caller.
        Map<String, Object> attrs = new HashMap<>(Map.of("TPF_CONTESTO", new LContext(), "TPF_USER", user));
        HttpSession s = (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(), new Class<?>[]{HttpSession.class},
                (p, m, a) -> m.getName().equals("getAttribute") ? attrs.get(a[0]) : null);
        // Every getParameter call returns the same JSON text whatever name is asked for, so the
        // parameters value is {"a":1}; getSession returns the session proxy and all other methods
        // return null.
        HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(HttpSession.class.getClassLoader(),
                new Class<?>[]{HttpServletRequest.class}, (p, m, a) -> m.getName().equals("getSession") ? s
                        : m.getName().equals("getParameter") ? "{\"a\":1}" : null);
        // Both later arguments are null, and the test looks at the outcome only through the
        // context.
        new Svc().doRun(req, null, null);
        LContext ctx = (LContext) attrs.get("TPF_CONTESTO");
        return ctx.getS("SYS_DIRECT_PRINT_RCODE") + " " + ctx.getS("SYS_DIRECT_PRINT");
    }

    @Test
    void replyCodesFollowTheJsonServices() throws Exception {
        // A default LUser gives code 542. The other two users differ only in the sixth constructor
        // argument: with K there, doAssertKey passes and the echoed map comes back with 200, and
        // without it the message names the missing key under 500.
        assertTrue(run(new LUser()).startsWith("542 {\"status\":\"ERROR\""));
        assertEquals("500 {\"status\":\"ERROR\",\"message\":\"Missing key K\"}",
                run(new LUser("5", "u", "", "", "1", "", "", "0")));
        assertEquals("200 {\"a\":1}", run(new LUser("5", "u", "", "", "1", "K", "", "0")));
    }
}
