package it.garlevan.tpf.common.containers;

import java.io.Serializable;
import java.util.LinkedHashSet;

/**
 * A set of checked names (e.g. the ticked rows of a page).
 */
public class LChecks implements Serializable {

    private static final long serialVersionUID = 1L;

    private final LinkedHashSet<String> checked = new LinkedHashSet<>();

    public void check(String name) {
        checked.add(name);
    }

    public void uncheck(String name) {
        checked.remove(name);
    }
}
