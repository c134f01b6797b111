package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import it.garlevan.app.queuemetrics.smartTableDecorators.IconLib;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

/**
 * The icons of the actions on a call in progress, on its agent's cell (a row of REALTIME_calls):
 * listen to the call, watch the agent's desktop (VNC), send the agent an instant message, hang
 * the call up, transfer it; each as the flags given allow. Each icon calls a function of the
 * realtime page: listenCall(agent, server, call id, direction), openVnc(agent), openIm(agent),
 * hangupCall(agent, server, call id), transferCall(agent, server, call id).
 * A row with no agent gets no icon, nor, when only known agents are served, a row whose agent
 * is not among the agents given.
 */
public class iconsDecor implements TpfCellDecoratorInterface {

    /** REALTIME_calls: 1 call id, 12 server, 28 outbound (1/0) */
    static final int COL_CALLID = 1;
    static final int COL_SERVER = 12;
    static final int COL_OUTBOUND = 28;

    private final LTable ltAgents;
    private final boolean onlyKnownAgents;
    private final boolean vnc;
    private final boolean audio;
    private final inOutBoundDecorRealtime direzioni;
    private final int queueCol;
    private final boolean hangup;
    private final boolean transfer;
    private final boolean im;

    /**
     * @param ltAgents        the known agents (DATI_agenti, code in column 0)
     * @param onlyKnownAgents icons only for the known agents
     * @param ltQueues        the parameters of the realtime queues, for the direction of a call
     * @param queueCol        the column of the row with the queue
     */
    public iconsDecor(LTable ltAgents, boolean onlyKnownAgents, boolean vnc, boolean audio, LTitledTable ltQueues,
                      int queueCol, boolean hangup, boolean transfer, boolean im) {
        this.ltAgents = ltAgents == null ? new LTable() : ltAgents;
        this.onlyKnownAgents = onlyKnownAgents;
        this.vnc = vnc;
        this.audio = audio;
        this.direzioni = new inOutBoundDecorRealtime(ltQueues);
        this.queueCol = queueCol;
        this.hangup = hangup;
        this.transfer = transfer;
        this.im = im;
    }

    private static String js(String fn, String... args) {
        StringBuilder sb = new StringBuilder(fn).append('(');
        for (int i = 0; i < args.length; i++) {
            sb.append(i == 0 ? "'" : ",'").append(Str.urlencode(args[i].replace("\\", ""))).append('\'');
        }
        return sb.append(");").toString();
    }

    private boolean known(String agent) {
        for (int r = 0; r < ltAgents.numRows(); r++) {
            if (ltAgents.getS(r, 0).equalsIgnoreCase(agent)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String decorate(LTable lt, int row, int col, String width) throws TechException {
        String agent = lt.getS(row, col);
        StringBuilder sb = new StringBuilder();
        if (!agent.isEmpty() && (!onlyKnownAgents || known(agent))) {
            String server = lt.getS(row, COL_SERVER);
            String callId = lt.getS(row, COL_CALLID);
            if (audio) {
                String dir = lt.getI(row, COL_OUTBOUND) == 1 ? inOutBoundDecorRealtime.OUTBOUND
                        : direzioni.direction(lt.getS(row, queueCol)).equals(inOutBoundDecorRealtime.OUTBOUND)
                        ? inOutBoundDecorRealtime.OUTBOUND : inOutBoundDecorRealtime.INBOUND;
                sb.append(IconLib.clickIcon(js("listenCall", agent, server, callId, dir), IconLib.I_CHIAMATA_ASCOLTO, "Listen"));
            }
            if (vnc) {
                sb.append(IconLib.clickIcon(js("openVnc", agent), IconLib.I_MONITOR_VNC, "VNC"));
            }
            if (im) {
                sb.append(IconLib.clickIcon(js("openIm", agent), IconLib.I_MONITOR_IM, "IM"));
            }
            if (hangup) {
                sb.append(IconLib.clickIcon(js("hangupCall", agent, server, callId), IconLib.I_CALL_HANGUP, "Hangup"));
            }
            if (transfer) {
                sb.append(IconLib.clickIcon(js("transferCall", agent, server, callId), IconLib.I_CALL_TRANSFER, "Transfer"));
            }
        }
        return "  <td class='stData' style='width: " + width + ";'>" + sb + "</td>\n";
    }
}
