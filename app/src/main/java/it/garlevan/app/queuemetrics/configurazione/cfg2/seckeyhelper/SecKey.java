package it.garlevan.app.queuemetrics.configurazione.cfg2.seckeyhelper;

/**
 * A security key of the catalogue: its name (as users and classes hold it, e.g. USRADMIN) and
 * what it gives.
 */
public class SecKey extends SecKeyBase {

    private String name = "";
    private String description = "";

    public SecKey() {
        super.setBlockId("key");
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
