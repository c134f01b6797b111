package it.garlevan.app.queuemetrics.xmlrpc.json.qloader.processors;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.QlogSingletonHandler;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderInsertAllRowsVector.QlogRow;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderRetractAllRowsVector;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * retractAll: moves each row given out of the partition (to its retract partition, see
 * QMQLoaderInsertAllRowsProcessor.retractRow); the answer's result is how many were found. The
 * partition's cached rows are dropped when any was.
 */
public class QMQLoaderRetractAllRowsProcessor extends QmQLoaderProcessorBase<QmQLoaderRetractAllRowsVector> {

    @Override
    protected QmQLoaderRetractAllRowsVector getNewAnswerInstance() {
        return new QmQLoaderRetractAllRowsVector();
    }

    @Override
    protected void process(QmQLoaderRetractAllRowsVector answer) throws TechException {
        int n = 0;
        for (QlogRow v : getRequest().getRows()) {
            if (QMQLoaderInsertAllRowsProcessor.retractRow(getParent().getConnection(), getPartition(), v)) {
                n++;
            }
        }
        if (n > 0) {
            QlogSingletonHandler.getInstance().reset(getPartition());
        }
        answer.setResult("" + n);
    }
}
