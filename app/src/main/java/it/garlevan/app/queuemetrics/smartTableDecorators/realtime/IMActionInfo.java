package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

/**
 * Monitoring action: send the agent an instant message. The page's openIm(agent) finds the
 * agent's address (agent setting xmpp_address) and opens a chat to it.
 */
public class IMActionInfo extends baseActionsDecor.ActionInfo {

    public IMActionInfo() {
        super("openIm", "chat", "rt_im", "rt_im_tt");
    }
}
