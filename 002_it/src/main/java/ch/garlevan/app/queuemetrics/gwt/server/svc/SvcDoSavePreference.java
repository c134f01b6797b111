/*
 * Saves one preference, key upk and value upv, through PreferencePersister using conn and oU, then
 * returns NoReply.ok.
 */
package ch.garlevan.app.queuemetrics.gwt.server.svc;

import ch.garlevan.app.queuemetrics.gwt.server.BaseJsonDoService;
import ch.garlevan.app.queuemetrics.gwt.shared.containers.NoReply;

import it.garlevan.app.queuemetrics.autenticazione.preferences.PreferencePersister;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SvcDoSavePreference extends BaseJsonDoService {

	static final Logger logger = LoggerFactory.getLogger(SvcDoSavePreference.class);

	@Override
	public Logger getLogger() {
		return logger;
	}

	@Override
	public Object perform() throws TechException {
		String pkey = getS("upk");
		String pvalue = getS("upv");

		logger.info("Saving key " + pkey + "  with value " + pvalue);
		PreferencePersister pp = new PreferencePersister();
		try {
			pp.quickUpdateUserPreference(conn, oU, pkey, pvalue);
		} catch (OptiLockException e) {
			logger.info(e.toString());
		}

		return NoReply.ok();
	}
}
