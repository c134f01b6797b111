/*
 * Holds one catalogue category as a bean. The constructor tags it with block id "category" through
 * SecKeyBase, and the key list starts empty and mutable, so callers can add to getKeys() directly.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2.seckeyhelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A category of the security-key catalogue (WEB-INF/LDec/seckeyconfig.json): its description and
 * its keys.
 */
public class SecKeyCategory extends SecKeyBase {

    private String description = "";
    private List<SecKey> keys = new ArrayList<>();

    public SecKeyCategory() {
        super.setBlockId("category");
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<SecKey> getKeys() {
        return keys;
    }

    public void setKeys(List<SecKey> keys) {
        // The caller's list is stored as given, so later changes to it show here, and a null makes
        // getKeys return null.
        this.keys = keys;
    }
}
