package it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors;

/**
 * How a PBX action the loader ran went: its id, resultStatus OK or KO and, for KO, the reason in
 * result. Sent within checkFb.
 */
public class QmQLoaderFeedbackActionResult extends QmQLoaderVectorBase {

    private String id = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
