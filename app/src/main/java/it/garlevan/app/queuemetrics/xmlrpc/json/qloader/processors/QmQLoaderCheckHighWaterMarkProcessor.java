/*
 * Answers the high-water-mark query with the largest time_id stored in queue_log for the request's
 * trimmed partition, written as a string into the answer's result.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.qloader.processors;

import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderCheckHighWaterMark;
import it.garlevan.app.queuemetrics.xmlrpc.services.AnyService;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * checkHWM: the time of the latest row of the partition.
 */
public class QmQLoaderCheckHighWaterMarkProcessor extends QmQLoaderProcessorBase<QmQLoaderCheckHighWaterMark> {

    @Override
    protected QmQLoaderCheckHighWaterMark getNewAnswerInstance() {
        return new QmQLoaderCheckHighWaterMark();
    }

    @Override
    protected void process(QmQLoaderCheckHighWaterMark answer) throws TechException {
        // COALESCE turns the NULL maximum of an empty partition into 0, so getI(0, 0) always reads
        // a number from the single result row; with no rows the result is "0".
        answer.setResult("" + AnyService.select(getParent().getConnection(),
                "SELECT COALESCE(MAX(time_id), 0) FROM queue_log WHERE `partition` = ?", getPartition()).getI(0, 0));
    }
}
