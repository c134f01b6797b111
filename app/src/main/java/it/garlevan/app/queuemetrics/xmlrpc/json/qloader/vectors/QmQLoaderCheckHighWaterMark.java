package it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors;

/**
 * checkHWM: the time of the latest row of the partition (epoch seconds, 0 for none), where the
 * loader resumes; in the answer's result.
 */
public class QmQLoaderCheckHighWaterMark extends QmQLoaderVectorBase {
}
