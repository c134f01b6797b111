/*
 * Adds or removes a feature code on one call through the PBX console, with the call identified by
 * server and unique id and the action chosen by the fa parameter. The feature code and its text
 * travel together in one PCallFtr.
 */
package ch.garlevan.app.queuemetrics.gwt.server.svc;

import ch.garlevan.app.queuemetrics.gwt.server.BaseJsonDoService;
import ch.garlevan.app.queuemetrics.gwt.shared.containers.NoReply;
import ch.garlevan.app.queuemetrics.platform.PBXConsole;

import it.garlevan.app.queuemetrics.liveData.actions.PCallFtr;
import it.garlevan.app.queuemetrics.liveData.actions.PServer;
import it.garlevan.app.queuemetrics.liveData.actions.PUnqId;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SvcDoFeature extends BaseJsonDoService {

	static final Logger logger = LoggerFactory.getLogger(SvcDoFeature.class);

	@Override
	public Logger getLogger() {
		return logger;
	}

	@Override
	public Object perform() throws TechException {
		String featureCode = getS("fc");
		String featureAction = getS("fa");
		String featureText = getS("ftxt");
		String uniqueId = getS("u");
		String server = getS("s");

        PBXConsole pbx = getPbxConsole();
        try {
	        // The action is matched ignoring case: A or a adds, R or r removes, and any other
	        // value throws TechException without calling the console.
	        if (featureAction.compareToIgnoreCase("A") == 0) {
				logger.info("Setting featureCode " + featureCode + " for call " + uniqueId);
	        	pbx.addFeatureCode(new PServer(server), new PUnqId(uniqueId),
	        			new PCallFtr(featureCode, featureText));
	        } else if (featureAction.compareToIgnoreCase("R") == 0) {
				logger.info("Removing featureCode " + featureCode + " for call " + uniqueId);
	        	pbx.removeFeatureCode(new PServer(server), new PUnqId(uniqueId),
	        			new PCallFtr(featureCode, featureText));
	        } else {
				throw new TechException("Unhandled feature code action for SvcDoFeature service");
	        }
        } catch (UserException e) {
			throw new TechException( e.toString() );
        }

		return NoReply.ok();
	}
}
