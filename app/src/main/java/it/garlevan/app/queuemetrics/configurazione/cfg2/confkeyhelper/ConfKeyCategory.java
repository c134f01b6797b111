package it.garlevan.app.queuemetrics.configurazione.cfg2.confkeyhelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A category of the properties wizard: its description and the features it holds.
 */
public class ConfKeyCategory {

    private String description = "";
    private List<ConfKeyFeature> features = new ArrayList<>();

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<ConfKeyFeature> getFeatures() {
        return features;
    }

    public void setFeatures(List<ConfKeyFeature> features) {
        this.features = features;
    }
}
