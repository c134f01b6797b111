/*
 * Reply body for both commit services: a fixed result string plus an error map that starts empty
 * and is replaced by commit's result.
 */
package ch.garlevan.app.queuemetrics.svc.synchronizer;

import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

class SyncCommitterResponse extends OutputReply implements Serializable {
    public String result = "OK";
    public Map<String,String> errorMap = Collections.EMPTY_MAP;


}
