/*
 * Stores a redirect target and its signature in a context, then checks that verifiedRedirection
 * returns the URL only while it matches the signature. It returns an empty string once the URL is
 * changed or the redirection is cleared.
 */
package it.garlevan.app.queuemetrics.autenticazione;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class UrlSignatureTest {

    @Test
    void onlyTheSignedUrlIsFollowed() {
        String url = "/qm/qm_tasks.do?TASK_tskid=7";
        LContext cx = new LContext();
        UrlSignature.setupRedirectionInContext(cx, url);
        assertEquals(url, UrlSignature.verifiedRedirection(cx));

        // the login URL carries the same signature
        String login = UrlSignature.createRedirectingLoginUrl(url);
        // The target is URL-encoded and the signature is the one already stored under CTX_SIG.
        assertEquals("qm_start.do?AUTH_redirectTo=" + Str.urlencode(url) + "&AUTH_redirectSig="
                + cx.getS(UrlSignature.CTX_SIG), login);

        // a changed URL (e.g. sent as a request parameter) is refused
        cx.putS(UrlSignature.CTX_URL, "https://elsewhere.example/");
        assertEquals("", UrlSignature.verifiedRedirection(cx));

        UrlSignature.noRedirectionInContext(cx);
        assertEquals("", UrlSignature.verifiedRedirection(cx));
    }
}
