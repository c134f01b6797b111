/*
 * Sets outcome code o on the call identified by unique id u on server s through the PBX console,
 * and returns NoReply.ok when the console raises no exception.
 */
package ch.garlevan.app.queuemetrics.gwt.server.svc;

import ch.garlevan.app.queuemetrics.gwt.server.BaseJsonDoService;
import ch.garlevan.app.queuemetrics.gwt.shared.containers.NoReply;
import ch.garlevan.app.queuemetrics.platform.PBXConsole;

import it.garlevan.app.queuemetrics.liveData.actions.POutcome;
import it.garlevan.app.queuemetrics.liveData.actions.PServer;
import it.garlevan.app.queuemetrics.liveData.actions.PUnqId;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SvcDoOutcome extends BaseJsonDoService {

	static final Logger logger = LoggerFactory.getLogger(SvcDoOutcome.class);

	@Override
	public Logger getLogger() {
		return logger;
	}

	@Override
	public Object perform() throws TechException {

		String outcome = getS("o");
		String uniqueId = getS("u");
		String server = getS("s");
		
		logger.info("Setting status " + outcome + " for call " + uniqueId);
        PBXConsole pbx = getPbxConsole();
        try {
        	// A UserException becomes a TechException with its toString text, so failures reach
        	// the caller as thrown errors rather than as NoReply.ko.
        	pbx.callOutcome(new PServer(server), new PUnqId(uniqueId), new POutcome(outcome));
        } catch (UserException e) {
			throw new TechException( e.toString() );
        }

		return NoReply.ok();
	}

}
