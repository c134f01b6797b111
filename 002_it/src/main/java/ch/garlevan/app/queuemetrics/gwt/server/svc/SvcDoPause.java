/*
 * Starts or ends an agent's pause through the PBX console, as chosen by the boolean pc parameter.
 * Every console argument is built before the try block, so only the console action itself can
 * raise a UserException, which is rethrown as a TechException.
 */
package ch.garlevan.app.queuemetrics.gwt.server.svc;

import ch.garlevan.app.queuemetrics.gwt.server.BaseJsonDoService;
import ch.garlevan.app.queuemetrics.gwt.shared.containers.NoReply;
import ch.garlevan.app.queuemetrics.platform.PBXConsole;

import it.garlevan.app.queuemetrics.liveData.actions.PAgentCode;
import it.garlevan.app.queuemetrics.liveData.actions.PExtension;
import it.garlevan.app.queuemetrics.liveData.actions.PPause;
import it.garlevan.app.queuemetrics.liveData.actions.PServer;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SvcDoPause extends BaseJsonDoService {

	static final Logger logger = LoggerFactory.getLogger(SvcDoPause.class);

	@Override
	public Logger getLogger() {
		return logger;
	}

	@Override
	public Object perform() throws TechException {

        String agentCode = getS("a");
        boolean pauseStarting = getB("pc");
        String pauseCode = getS("p");
        String server = getS("s");
        String extension = getS("x");

        logger.info("Setting pause starting? " + pauseStarting + "  -with code " + pauseCode);

        PBXConsole pbx = getPbxConsole();
        
        PExtension phoneExtension = new PExtension(extension);
        PServer phoneServer = new PServer(server);
        PAgentCode phoneAgentcode = new PAgentCode(agentCode);
        PPause phonePause = new PPause(pauseCode);
        
        try {
        	// When pc is true, pause code p is sent; when it is false, unpause is called and p,
        	// though read and wrapped above, is not passed on.
        	if (pauseStarting) {
        		pbx.pause(phoneExtension, phoneServer, phoneAgentcode, phonePause);
        	} else {
        		pbx.unpause(phoneExtension, phoneServer, phoneAgentcode);
        	}
        } catch (UserException e) {
			throw new TechException( e.toString() );
        }

		return NoReply.ok();
	}

}
