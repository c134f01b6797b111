package it.garlevan.app.queuemetrics.configurazione.cfg2.confkeyhelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The properties the properties wizard shows, by category (file WEB-INF/LDec/confkeyconfig.json,
 * read by {@link ConfKeyConfigParser}).
 */
public class ConfKeyConfig {

    private List<ConfKeyCategory> categories = new ArrayList<>();

    public List<ConfKeyCategory> getCategories() {
        return categories;
    }

    public void setCategories(List<ConfKeyCategory> categories) {
        this.categories = categories;
    }
}
