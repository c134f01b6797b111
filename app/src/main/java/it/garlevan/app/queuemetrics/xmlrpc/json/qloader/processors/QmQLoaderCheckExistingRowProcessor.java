/*
 * Answers checkRow by counting the queue_log rows in the request's partition that match the given
 * row on every column. It echoes the row back with "1" or "0".
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.qloader.processors;

import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderCheckExistingRowVector;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderInsertAllRowsVector.QlogRow;
import it.garlevan.app.queuemetrics.xmlrpc.services.AnyService;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.List;

/**
 * checkRow: "1" if the partition holds the row (same time, call, queue, agent, verb and data),
 * else "0".
 */
public class QmQLoaderCheckExistingRowProcessor extends QmQLoaderProcessorBase<QmQLoaderCheckExistingRowVector> {

    @Override
    protected QmQLoaderCheckExistingRowVector getNewAnswerInstance() {
        return new QmQLoaderCheckExistingRowVector();
    }

    @Override
    protected void process(QmQLoaderCheckExistingRowVector answer) throws TechException {
        QlogRow v = getRequest().getRow();
        // d.get(0) to d.get(4) are bound to data1 to data5, so the list returned here must hold at
        // least five entries.
        List<String> d = checkParameters(v.getParameters());
        // Every column is compared for equality, so a row that differs in any one field, even
        // data5, counts as absent. timeId is converted with U.cint before binding.
        int n = AnyService.select(getParent().getConnection(), "SELECT COUNT(*) FROM queue_log WHERE `partition` = ?"
                        + " AND time_id = ? AND call_id = ? AND queue = ? AND agent = ? AND verb = ? AND data1 = ?"
                        + " AND data2 = ? AND data3 = ? AND data4 = ? AND data5 = ?", getPartition(), U.cint(v.getTimeId()),
                v.getCallId(), v.getQueue(), v.getAgent(), v.getVerb(), d.get(0), d.get(1), d.get(2), d.get(3), d.get(4)).getI(0, 0);
        answer.setRow(v);
        // Any count of one or more gives "1", so duplicate rows still answer "1".
        answer.setResult(n > 0 ? "1" : "0");
    }
}
