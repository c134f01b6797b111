package it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors;

import java.util.ArrayList;
import java.util.List;

/**
 * checkFb: the loader reports how the PBX actions it ran went (results) and gets those now
 * waiting for its token (actions), which are then marked as sent.
 */
public class QmQLoaderCheckFeedbackVector extends QmQLoaderVectorBase {

    private List<QmQLoaderFeedbackActionResult> results = new ArrayList<>();
    private List<QmQLoaderFeedbackActionContainer> actions = new ArrayList<>();

    public List<QmQLoaderFeedbackActionResult> getResults() {
        return results;
    }

    public void setResults(List<QmQLoaderFeedbackActionResult> results) {
        this.results = results;
    }

    public List<QmQLoaderFeedbackActionContainer> getActions() {
        return actions;
    }

    public void setActions(List<QmQLoaderFeedbackActionContainer> actions) {
        this.actions = actions;
    }
}
