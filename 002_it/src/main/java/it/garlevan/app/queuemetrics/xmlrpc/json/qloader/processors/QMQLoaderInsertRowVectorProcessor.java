/*
 * Handles a single-row insert request by turning it into a one-element batch for
 * QMQLoaderInsertAllRowsProcessor.writeRowsOnPartition. One row thus gets the same duplicate
 * check, row counter, cache invalidation and squashed-partition copy as a batch.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.qloader.processors;

import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderInsertAllRowsVector;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderInsertRowVector;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QMQLoaderInsertRowVectorProcessor extends QmQLoaderProcessorBase<QmQLoaderInsertRowVector> {
    
    private static final Logger logger = LoggerFactory.getLogger(QmQLoaderCheckHighWaterMarkProcessor.class);

    @Override
    protected QmQLoaderInsertRowVector getNewAnswerInstance() {
        return new QmQLoaderInsertRowVector();
    }

    @Override
    protected void process(QmQLoaderInsertRowVector answer) throws TechException, UserException {

        QmQLoaderInsertAllRowsVector.QlogRow v = this.getRequest().asRow();
        Connection con = getParent().getConnection();
        logger.warn("Insert one row: " + v.getTimeId());
        List<QmQLoaderInsertAllRowsVector.QlogRow> rows = new ArrayList(1);
        rows.add(v);
        QMQLoaderInsertAllRowsProcessor.writeRowsOnPartition(con, rows, this.getPartition(), this.getSquashedPartition());
        // The answer is OK whether the row was inserted or rejected as a duplicate; only a thrown
        // exception reports failure.
        answer.setResult("OK");

    }


}
