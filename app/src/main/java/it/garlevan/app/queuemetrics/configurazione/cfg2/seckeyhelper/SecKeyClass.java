/*
 * Ties a class id to the names of the keys it grants, held as plain strings rather than SecKey
 * objects. The constructor sets block id "secKeyClass"; both fields start empty.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2.seckeyhelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A class of users (arch_classes.id_classe) and the security keys it gives.
 */
public class SecKeyClass extends SecKeyBase {

    private String id = "";
    private List<String> keys = new ArrayList<>();

    public SecKeyClass() {
        super.setBlockId("secKeyClass");
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<String> getKeys() {
        return keys;
    }

    public void setKeys(List<String> keys) {
        this.keys = keys;
    }
}
