package it.garlevan.app.queuemetrics.liveData.actions;

import it.garlevan.tpf.Str;

/**
 * A channel variable passed along with a PBX action: a name and its value (null is kept as "").
 */
public class PChanVar {

    private final String name;
    private final String value;

    public PChanVar(String pName, String pValue) {
        name = Str.s(pName);
        value = Str.s(pValue);
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "VAR:" + name + "=" + value;
    }
}
