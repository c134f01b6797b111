/*
 * Schedules a dialer recall from agent a, extension x, target etd, note c, campaign camp and
 * recall time rects. After checking the fields, it adds one call through the DialerConsole
 * obtained from PlatformFactory. Both validation and console failures are answered with NoReply.ko
 * instead of an exception.
 */
package ch.garlevan.app.queuemetrics.gwt.server.svc;

import ch.garlevan.app.queuemetrics.gwt.server.BaseJsonDoService;
import ch.garlevan.app.queuemetrics.gwt.shared.containers.NoReply;
import ch.garlevan.app.queuemetrics.platform.DialerConsole;
import ch.garlevan.app.queuemetrics.platform.PlatformFactory;

import it.garlevan.app.queuemetrics.liveData.actions.PAgentCode;
import it.garlevan.app.queuemetrics.liveData.actions.PCampaign;
import it.garlevan.app.queuemetrics.liveData.actions.PChanVar;
import it.garlevan.app.queuemetrics.liveData.actions.PExtension;
import it.garlevan.app.queuemetrics.liveData.actions.PServer;
import it.garlevan.app.queuemetrics.liveData.actions.PTimestamp;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SvcDoWbtRecall extends BaseJsonDoService {

    static final Logger logger = LoggerFactory.getLogger(SvcDoWbtRecall.class);

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Object perform() throws TechException {

        String agentcode = getS("a");
        String cliVia = getS("x");
        String cliTo = getS("etd");
        String chanvar = getS("c");
        String campaign = getS("camp");
        String recallDate = getS("rects");

        // Every field except note c must be non-empty; an empty note is still sent as the NOTE
        // channel variable.
        if (agentcode.isEmpty() || cliVia.isEmpty() || cliTo.isEmpty() || campaign.isEmpty() || recallDate.isEmpty()) {
            logger.info("Dialer Recall invalid parameters received");
            return NoReply.ko("Dialer Recall invalid parameters received");
        } else {

            logger.info("WombatDialer Recall Ext:" + cliTo + " for campaign " + campaign);

            DialerConsole dp = PlatformFactory.getDialerConsole(oU, getProps(), conn);
            
            try {
                ArrayList<PChanVar> arr = new ArrayList<PChanVar>();
                arr.add(new PChanVar("NOTE", chanvar));
                // The console receives the agent, the via extension, the target extension, the
                // campaign, the recall timestamp and a list holding the single NOTE variable.
                dp.addCall(new PAgentCode(agentcode), new PServer(""), new PExtension(cliVia),
                        new PExtension(cliTo), new PCampaign(campaign), new PTimestamp(recallDate), arr);
            } catch (TechException e) {
                logger.info(U.stringifyException(e));
                return NoReply.ko(U.stringifyException(e));
            } catch (UserException e) {
                logger.info(U.stringifyException(e));
                return NoReply.ko(U.stringifyException(e));
            }
        }

        return NoReply.ok();
    }
}
