package it.garlevan.app.queuemetrics.autenticazione.preferences;

/**
 * A preference kept in user_prefs: its name there (the property it overrides, e.g.
 * "default.hourly_slot") and the context variable it is loaded into (e.g. "CODA_hourly_slot"),
 * or a value to store for an entity (entity_type 10 = global, 20 = class, 30 = user).
 */
public class PreferenceItem {

    public String props_name = "";
    public String context_name = "";
    public String value = "";
    public int entity_type = 0;

    /**
     * A preference and the context variable it goes to.
     */
    public static PreferenceItem build(String propsName, String contextName) {
        PreferenceItem p = new PreferenceItem();
        p.props_name = propsName;
        p.context_name = contextName;
        return p;
    }

    /**
     * A value of a preference for an entity type.
     */
    public static PreferenceItem build(String propsName, String value, int entityType) {
        PreferenceItem p = new PreferenceItem();
        p.props_name = propsName;
        p.value = value;
        p.entity_type = entityType;
        return p;
    }
}
