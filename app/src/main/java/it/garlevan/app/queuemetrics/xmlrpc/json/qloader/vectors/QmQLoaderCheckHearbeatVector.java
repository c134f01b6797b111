package it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors;

/**
 * checkHb: the loader is alive with nothing to upload; the answer's result tells whether PBX
 * actions wait for its token, as insertAll does.
 */
public class QmQLoaderCheckHearbeatVector extends QmQLoaderVectorBase {
}
