/*
 * Serves configuration properties to the JSON editor layer from one ptConfigurationProperties held
 * by each wrapper instance.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.pt;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptConfigurationProperties;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.transaction.db.PagedTransactor;
import it.garlevan.tpf.transaction.servlets.auth.HttpCredentials;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

public class jsonPtConfigurationProperties extends AnyQmEditor {
	/**
	 * Created once in the constructor; getTransactor returns this same object on every call,
	 * unlike the sibling wrappers that build a new transactor each time.
	 */
	ptConfigurationProperties cfg;
	public jsonPtConfigurationProperties() {
		cfg = new ptConfigurationProperties();
	}

	@Override
	public PagedTransactor getTransactor() {
		return cfg;
	}

	/**
	 * Delegates straight to the inherited initialization with the same credentials, request,
	 * servlet context and connection, adding no steps of its own.
	 */
	@Override
	public void runInitClasses(HttpCredentials userCredentials, HttpServletRequest req, ServletContext servletContext, Connection conn) throws UserException, TechException, OptiLockException {
		super.runInitClasses(userCredentials, req, servletContext, conn);
	}

}
