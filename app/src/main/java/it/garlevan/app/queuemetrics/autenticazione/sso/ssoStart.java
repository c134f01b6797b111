package it.garlevan.app.queuemetrics.autenticazione.sso;

import ch.garlevan.app.queuemetrics.Props;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.RedirectingException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Type: transaction (qm_sso_start)
 * <p/>
 * Starts a single sign-on with the driver SSO_driver, one of those the property sso.drivers
 * enables: keeps the driver and its nonce in the context (SSO_driverName, SSO_nonce) and sends
 * the browser to the provider, which comes back to qm_sso_return (see ssoReturn).
 */
public class ssoStart implements TpfProcessorInterface {

    @Override
    public void doRun(HttpServletRequest request, ServletContext context, Connection conn)
            throws UserException, OptiLockException, TechException {
        LContext cx = (LContext) request.getSession().getAttribute("TPF_CONTESTO");
        LProperties props = FA.props(context);
        String name = cx.getS("SSO_driver").trim();
        boolean enabled = false;
        for (String d : Props.ssoDriver(props)) {
            enabled |= d.trim().equalsIgnoreCase(name);
        }
        if (!enabled) {
            throw new UserException("#sso_unknown_driver");
        }
        SsoDriver driver = SsoFactory.build(name, props, request);
        cx.putS("SSO_driverName", name);
        cx.putS("SSO_nonce", driver.getNonce());
        throw new RedirectingException(driver.getInitialUrl());
    }
}
