package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import ch.garlevan.app.queuemetrics.platform.PBXConsole;
import ch.garlevan.app.queuemetrics.platform.Platform;
import ch.garlevan.app.queuemetrics.platform.PlatformFactory;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The actions on a call in progress (a row of REALTIME_calls, decorating its agent column):
 * listening to it (key MON_AUDIO, when the PBX can spy on calls of its direction), and the
 * monitoring of its agent (VNC with MON_VNC, instant messages with MON_IM). A call still waiting
 * (no agent) gets none.
 */
public class callActionsDecor extends baseActionsDecor {

    static final Logger logger = LoggerFactory.getLogger(callActionsDecor.class);

    /** REALTIME_calls: 0 queue, 1 call id, 12 server, 28 outbound (1/0) */
    static final int COL_QUEUE = 0;
    static final int COL_CALLID = 1;
    static final int COL_SERVER = 12;
    static final int COL_OUTBOUND = 28;

    private inOutBoundDecorRealtime direzioni = new inOutBoundDecorRealtime(null);
    private boolean spyInbound = false;
    private boolean spyOutbound = false;

    /**
     * Listens to the call: the page's listenCall(agent, server, call id, direction) opens the
     * listening pop-up, direction being "inbound" or "outbound". Offered only when the PBX can spy
     * on calls of the row's direction.
     */
    private class ListenActionInfo extends baseActionsDecor.ActionInfo {
        public ListenActionInfo() {
            super("listenCall", "headphones", "rt_listen", "rt_listen_tt");
        }

        @Override
        public String renderAnchorTarget(LTable lt, int iRow, int iCol) {
            return Str.str("href=\"javascript:", jsFunction, "('",
                    Str.urlencode(purgeSlash(lt.getS(iRow, iCol))), "','",
                    Str.urlencode(lt.getS(iRow, COL_SERVER)), "','",
                    Str.urlencode(lt.getS(iRow, COL_CALLID)), "','",
                    direction(lt, iRow), "')\"");
        }

        @Override
        public String render(LTable lt, int iRow, int iCol, LDecoder dec) {
            boolean outbound = direction(lt, iRow).equals(inOutBoundDecorRealtime.OUTBOUND);
            if (outbound ? !spyOutbound : !spyInbound) {
                return "";
            }
            return super.render(lt, iRow, iCol, dec);
        }
    }

    /**
     * The direction of a call: outbound when the call says so or its queue is outbound.
     */
    String direction(LTable lt, int row) {
        if (lt.getI(row, COL_OUTBOUND) == 1
                || direzioni.direction(lt.getS(row, COL_QUEUE)).equals(inOutBoundDecorRealtime.OUTBOUND)) {
            return inOutBoundDecorRealtime.OUTBOUND;
        }
        return inOutBoundDecorRealtime.INBOUND;
    }

    /**
     * Sets up the actions the user may take; returns this, so that creation and init can be
     * chained.
     *
     * @param ltParametriCoda the parameters of the realtime queues (REALTIME_datiCode), for the
     *                        direction of the calls
     */
    public callActionsDecor init(LProperties lp, LUser ou, LContext oc, LTitledTable ltParametriCoda) {
        init(ou, oc.getLt("DATI_agenti"));
        direzioni = new inOutBoundDecorRealtime(ltParametriCoda);
        if (oU == null) {
            return this;
        }
        if (oU.hasKey("MON_AUDIO")) {
            try {
                PBXConsole lpc = PlatformFactory.getPbxConsole(oU, lp, null, PlatformFactory.Page.REALTIME);
                spyInbound = lpc.isEnabled(Platform.PbxFeature.SPY_INBOUND);
                spyOutbound = lpc.isEnabled(Platform.PbxFeature.SPY_OUTBOUND);
            } catch (TechException e) {
                logger.error("", e);
            }
            if (spyInbound || spyOutbound) {
                actions.get(0).add(new ListenActionInfo());
            }
        }
        if (oU.hasKey("MON_VNC")) {
            actions.get(0).add(new VNCActionInfo());
        }
        if (oU.hasKey("MON_IM")) {
            actions.get(0).add(new IMActionInfo());
        }
        return this;
    }
}
