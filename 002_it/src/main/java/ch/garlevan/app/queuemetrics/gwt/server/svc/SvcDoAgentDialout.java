/*
 * Places a dial-out through the PBX console using extension x, campaign q, number n and server s
 * from the request, and returns NoReply.ok on success.
 */
package ch.garlevan.app.queuemetrics.gwt.server.svc;

import ch.garlevan.app.queuemetrics.gwt.server.BaseJsonDoService;
import ch.garlevan.app.queuemetrics.gwt.shared.containers.NoReply;
import ch.garlevan.app.queuemetrics.platform.PBXConsole;

import it.garlevan.app.queuemetrics.liveData.actions.PExtension;
import it.garlevan.app.queuemetrics.liveData.actions.PQueue;
import it.garlevan.app.queuemetrics.liveData.actions.PServer;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SvcDoAgentDialout extends BaseJsonDoService {

	static final Logger logger = LoggerFactory.getLogger(SvcDoAgentDialout.class);

	@Override
	public Logger getLogger() {
		return logger;
	}

	@Override
	public Object perform() throws TechException {

        String extension = getS("x");
        String campaign = getS("q");
        String number = getS("n");
        String server = getS("s");

        logger.info("Dialing out number " + number + " on campaign " + campaign);

        PBXConsole pbx = getPbxConsole();
        try {
        	// The dialed number is wrapped as a PExtension like the agent's own extension; the
        	// arguments go in the order agent extension, server, campaign as PQueue, then the
        	// number.
        	pbx.customDial(new PExtension(extension), new PServer(server), new PQueue(campaign),
        			new PExtension(number));
        } catch (UserException e) {
			throw new TechException( e.toString() );
        }

		return NoReply.ok();
	}
}
