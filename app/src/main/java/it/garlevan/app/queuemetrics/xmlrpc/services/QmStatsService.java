package it.garlevan.app.queuemetrics.xmlrpc.services;

import ch.garlevan.app.queuemetrics.Props;

import it.garlevan.app.queuemetrics.caricamento.AnalisiCoda;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;

import java.util.List;
import java.util.Map;

/**
 * QM.stats: runs a report (the report loader, AnalisiCoda) on the queues ("|"-separated), the
 * queue_log source (empty: property default.queue_log_file), the period ("yyyy-MM-dd HH:mm:ss"),
 * the agent filter and the filter string of the reports, then answers each block asked for (a
 * report block "DOName.method", e.g. OkDO.AnsweredByQueue) as rows: the column titles (keys, not
 * translated), then the values. The user needs ROBOT. There are no variants: the variant passed
 * is not looked at.
 */
public class QmStatsService extends AnyService {

    public Map stats(String inQueues, String inUsername, String inPassword, String inLogfile, String inStart,
                     String inEnd, String inAgentFilter, String inFilter, String inVariant, List inBlocks) {
        return answer(a -> {
            logOn(inUsername, inPassword, "ROBOT");
            LContext c = getContext();
            c.putS("CODA_queuesIn", inQueues);
            c.putS("CODA_file", inLogfile.isEmpty() ? Props.defaultQueueLogFile(props) : inLogfile);
            c.putS("CODA_dtInizio", inStart);
            c.putS("CODA_dtFine", inEnd);
            c.putS("CODA_F_agenteFiltro", inAgentFilter);
            c.putS("SERVICE_query_tokenized", inFilter);
            LDecoder dec = (LDecoder) request.getSession().getAttribute("TPF_DECODER");
            AnalisiCoda.runDataAnalysis(c, conn, getLUser(), dec, request, servletContext, props);
            putBlocks(a, inBlocks);
        });
    }
}
