package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

/**
 * Monitoring action: watch the agent's desktop over VNC. The page's openVnc(agent) finds the
 * agent's VNC address (agent setting vnc_url) and opens it.
 */
public class VNCActionInfo extends baseActionsDecor.ActionInfo {

    public VNCActionInfo() {
        super("openVnc", "monitor", "rt_vnc", "rt_vnc_tt");
    }
}
