package it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * One command of the queue_log loader, and its answer, as JSON: its commandId names the kind (see
 * QmQLoaderVectorMixIn). A command works on the queue_log partition and, for the PBX actions
 * waiting for the loader, on its token; the answer carries resultStatus ("OK") and result.
 */
public abstract class QmQLoaderVectorBase {

    private String partition = "";
    private String token = "";
    private String resultStatus = "";
    private String result = "";

    @JsonIgnore
    public String getName() {
        return getClass().getSimpleName();
    }

    public String getPartition() {
        return partition;
    }

    public void setPartition(String partition) {
        this.partition = partition;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public void setResultStatus(String resultStatus) {
        this.resultStatus = resultStatus;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
