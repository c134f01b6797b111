package it.garlevan.app.queuemetrics.configurazione.cfg2.confkeyhelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A feature of the properties wizard: its description and the properties that set it up.
 */
public class ConfKeyFeature {

    private String description = "";
    private List<ConfKey> keys = new ArrayList<>();

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<ConfKey> getKeys() {
        return keys;
    }

    public void setKeys(List<ConfKey> keys) {
        this.keys = keys;
    }
}
