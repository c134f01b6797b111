/*
 * Authenticates services that run on their own by calling doAuth and then asserting each listed
 * key.
 */
package ch.garlevan.app.queuemetrics.svc;

import it.garlevan.tpf.common.exceptions.TpfException;

import javax.servlet.http.HttpServletRequest;

public abstract class JsonSvcV2_SingleSvc<I> extends JsonSvcV2<I> {

    @Override
    public void authenticate(HttpServletRequest r) throws TpfException {

        doAuth(r);

        // With an empty key list no key is asserted here, unlike the in-session variant.
        for ( String s : withSecurityKeys()) {
            doAssertKey(s);
        }
    }
}
