/*
 * Chooses the processor that handles a decoded loader request vector. The request's runtime type
 * is tested against seven vector classes in turn, and a new processor of the matching kind is
 * returned, so no processor instance is shared between requests. QmQLoaderService.process calls
 * this and then passes the request to the processor's init.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.qloader;

import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.processors.QMQLoaderInsertAllRowsProcessor;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.processors.QMQLoaderInsertRowVectorProcessor;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.processors.QMQLoaderRetractAllRowsProcessor;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.processors.QmQLoaderCheckExistingRowProcessor;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.processors.QmQLoaderCheckFeedbackProcessor;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.processors.QmQLoaderCheckHeartbeatProcessor;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.processors.QmQLoaderCheckHighWaterMarkProcessor;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.processors.QmQLoaderProcessorBase;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderCheckExistingRowVector;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderCheckFeedbackVector;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderCheckHearbeatVector;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderCheckHighWaterMark;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderInsertAllRowsVector;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderInsertRowVector;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderRetractAllRowsVector;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderVectorBase;

public class QmQLoaderProcessorFactory {

    /**
     * Tests run top to bottom and the first match wins, so a vector class that extends one tested
     * earlier would get the earlier processor; a subclass must be tested before its parent.
     */
    static QmQLoaderProcessorBase getProcessor(QmQLoaderVectorBase v) {
        if (v instanceof QmQLoaderInsertRowVector) {
            return new QMQLoaderInsertRowVectorProcessor();
        }
        if (v instanceof QmQLoaderCheckHighWaterMark) {
            return new QmQLoaderCheckHighWaterMarkProcessor();
        }
        if (v instanceof QmQLoaderCheckHearbeatVector) {
            return new QmQLoaderCheckHeartbeatProcessor();
        }
        if (v instanceof QmQLoaderCheckExistingRowVector) {
            return new QmQLoaderCheckExistingRowProcessor();
        }
        if (v instanceof QmQLoaderCheckFeedbackVector) {
            return new QmQLoaderCheckFeedbackProcessor();
        }
        if (v instanceof QmQLoaderRetractAllRowsVector) {
            return new QMQLoaderRetractAllRowsProcessor();
        }
        if (v instanceof QmQLoaderInsertAllRowsVector) {
            return new QMQLoaderInsertAllRowsProcessor();
        }

        // Any other vector type ends here, QmQLoaderFeedbackActionResult among them.
        // QmQLoaderService.process turns this null into a TechException carrying the request's
        // name.
        return null;
    }

}
