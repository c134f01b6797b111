package ch.garlevan.app.queuemetrics.svc.homepage;

import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

/**
 * The reply of SaveInfoBoxData: whether the grid was saved.
 */
public class saveInfoBoxDataResponse extends OutputReply {
}
