/*
 * Authenticates services that run inside an existing session by asserting each key listed in
 * withSecurityKeys.
 */
package ch.garlevan.app.queuemetrics.svc;

import it.garlevan.tpf.common.exceptions.TpfException;

import javax.servlet.http.HttpServletRequest;

public abstract class JsonSvcV2_InSessionSvc<I> extends JsonSvcV2<I> {


    @Override
    public void authenticate(HttpServletRequest httpRequest) throws TpfException {
        String[] securityKeys = withSecurityKeys();
        // An empty key list still asserts the empty key, so at least one key check always runs.
        if ( securityKeys.length == 0 ) {
            doAssertKey("");
        } else {
            for ( String s : securityKeys ) {
                doAssertKey(s);
            }
        }
    }
}
