package it.garlevan.app.queuemetrics.xmlrpc.services;

import ch.garlevan.app.queuemetrics.Props;

import it.garlevan.app.queuemetrics.liveData.AnalisiRealtime;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;

import java.util.List;
import java.util.Map;

/**
 * QM.realtime: runs the realtime analysis (AnalisiRealtime) of the queues ("|"-separated) on the
 * queue_log source (empty: property default.queue_log_file), for the agents of the filter, and
 * answers each block asked for (e.g. RealTimeDO.RtAgentsRaw) as QM.stats does. The user needs
 * ROBOT.
 */
public class QmRealtimeService extends AnyService {

    public Map realtime(String inQueues, String inUsername, String inPassword, String inLogfile,
                        String inAgentFilter, List inBlocks) {
        return answer(a -> {
            logOn(inUsername, inPassword, "ROBOT");
            LContext c = getContext();
            c.putS("CODA_queuesIn", inQueues);
            c.putS("CODA_file", inLogfile.isEmpty() ? Props.defaultQueueLogFile(props) : inLogfile);
            c.putS("CODA_F_agenteFiltro", inAgentFilter);
            LDecoder dec = (LDecoder) request.getSession().getAttribute("TPF_DECODER");
            AnalisiRealtime.runRealtimeReport(c, conn, getLUser(), dec.asNonTranslatingDecoder(), props);
            putBlocks(a, inBlocks);
        });
    }
}
