package it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors;

/**
 * retractAll: rows to take back from the partition (moved to its retract partition); the answer's
 * result is how many were found.
 */
public class QmQLoaderRetractAllRowsVector extends QmQLoaderInsertAllRowsVector {
}
