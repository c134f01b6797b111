package it.garlevan.app.queuemetrics.autenticazione;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signed deep links: the page a visitor asked for before logging on travels with an HMAC of its
 * URL, so that after the logon (see effettuaLogOn) the browser is sent back there, and only to a
 * URL this server wrote itself.
 *
 * The pending link sits in the session context under AUTH_redirectTo (the URL) and
 * AUTH_redirectSig (its signature); the login URL carries the same two as parameters, which the
 * framework copies into the context. The secret is drawn at random when the app starts, so a link
 * is good until the next restart.
 */
public class UrlSignature {

    public static final String CTX_URL = "AUTH_redirectTo";
    public static final String CTX_SIG = "AUTH_redirectSig";

    /** The verb of the login page. */
    public static final String LOGIN_VERB = "qm_start";

    private static final byte[] SECRET = new byte[32];

    static {
        new SecureRandom().nextBytes(SECRET);
    }

    /**
     * The HMAC-SHA256 of the URL, as lowercase hex.
     */
    public static String sign(String url) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRET, "HmacSHA256"));
            byte[] h = mac.doFinal(Str.s(url).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : h) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("HmacSHA256 not available", e);
        }
    }

    /**
     * True if the signature is the one this server gives the URL.
     */
    public static boolean verify(String url, String signature) {
        if (Str.isEmpty(url) || Str.isEmpty(signature)) {
            return false;
        }
        return MessageDigest.isEqual(sign(url).getBytes(StandardCharsets.UTF_8),
                signature.trim().toLowerCase().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The login page's URL (relative to the web app), carrying the signed URL to go to after
     * the logon: "qm_start.do?AUTH_redirectTo=...&AUTH_redirectSig=...".
     */
    public static String createRedirectingLoginUrl(String url) {
        return Str.str(LOGIN_VERB, ".do?", CTX_URL, "=", Str.urlencode(url), "&", CTX_SIG, "=", sign(url));
    }

    /**
     * Puts the signed URL in the context, for the logon to go to.
     */
    public static void setupRedirectionInContext(LContext ctx, String url) {
        ctx.putS(CTX_URL, url);
        ctx.putS(CTX_SIG, sign(url));
    }

    /**
     * Forgets any pending redirection.
     */
    public static void noRedirectionInContext(LContext ctx) {
        ctx.remove(CTX_URL);
        ctx.remove(CTX_SIG);
    }

    /**
     * The pending URL of the context if its signature holds, else "".
     */
    public static String verifiedRedirection(LContext ctx) {
        String url = ctx.getS(CTX_URL);
        return verify(url, ctx.getS(CTX_SIG)) ? url : "";
    }
}
