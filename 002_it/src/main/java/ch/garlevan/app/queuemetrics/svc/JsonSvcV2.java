/*
 * Abstract base for the JSON services that resolves the application properties, the text decoder
 * and the logon step for every subclass. Properties are fetched once per instance through FA.props
 * with the servlet context and then reused. Logon passes the connection, those properties and the
 * request's login and password to FA.logOn. Each subclass lists its required security keys in
 * withSecurityKeys.
 */
package ch.garlevan.app.queuemetrics.svc;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.LogonException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.transaction.servlets.auth.HttpCredentials;
import it.garlevan.tpf.transaction.servlets.svc.BaseJsonSvcProcessor;

import javax.servlet.http.HttpServletRequest;

public abstract class JsonSvcV2<I> extends BaseJsonSvcProcessor<I> {

    LProperties props = null;

    abstract public String[] withSecurityKeys();

    public LProperties getProps() throws TechException {
        // The properties are cached after the first call, so later calls and doLogOn reuse the
        // same object.
        if ( props == null ) {
            props = FA.props(getServletContext());
        }
        return props;
    }

    @Override
    public LDecoder doBuildDecoder() throws TechException {
        return new LDecoder( getServletContext(), "");
    }

    @Override
    public LUser doLogOn(HttpServletRequest req, HttpCredentials credentials) throws LogonException, TechException {
        // Logon credentials come from the parsed request credentials, not from the request
        // parameters.
        return FA.logOn( getConnection(), getProps(), credentials.login, credentials.password);
    }
}
