/*
 * Answers a loader heartbeat: it checks, on the authenticating service's connection, whether
 * stored PBX actions wait for the request's token, and sets the answer's result to the pending or
 * no-actions marker.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.qloader.processors;

import ch.garlevan.app.queuemetrics.platform.pbxs.webloader.StoredPbxAction;

import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderCheckHearbeatVector;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * checkHb: whether PBX actions wait for the loader's token (PENDING/0 or NOACTIONS/0).
 */
public class QmQLoaderCheckHeartbeatProcessor extends QmQLoaderProcessorBase<QmQLoaderCheckHearbeatVector> {

    @Override
    protected QmQLoaderCheckHearbeatVector getNewAnswerInstance() {
        return new QmQLoaderCheckHearbeatVector();
    }

    @Override
    protected void process(QmQLoaderCheckHearbeatVector answer) throws TechException {
        boolean waiting = StoredPbxAction.haveWaitingActions(getParent().getConnection(), getRequest().getToken());
        // Concatenation appends the digit 0 to whichever constant is chosen, so the result carries
        // a count of zero.
        answer.setResult((waiting ? QMQLoaderInsertAllRowsProcessor.PENDING_ACTIONS : QMQLoaderInsertAllRowsProcessor.NO_PENDING_ACTIONS) + 0);
    }
}
