/*
 * Holds a fixed lookup of two agent codes to display names, filled by compute, and decode turns a
 * code into its name.
 */
package ch.garlevan.app.queuemetrics.datablocks.d.dummy;

import ch.garlevan.app.queuemetrics.datablocks.arch.BlockConsole;
import ch.garlevan.app.queuemetrics.datablocks.arch.DataBlock;

import it.garlevan.tpf.common.exceptions.TechException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Dummy agent list
 * 
 * Parameters:
 * - none
 * 
 */
public class DummyAgentList implements DataBlock {
    
    /**
     * Empty until compute runs, so before then decode returns every code unchanged.
     */
    Map<String,String> agenti = Collections.emptyMap();

    public void init(String s) {
    }

    public void compute(BlockConsole console) throws TechException {
        agenti = new HashMap<>();
        agenti.put("Agent/101", "Pippo 101");
        agenti.put("Agent/102", "Pluto 102");
    }

    public int size() {
        return agenti.size();
    }

    /**
     * Returns the mapped name, or the input itself when the code is not in the map, such as
     * "Agent/103".
     */
    public String decode(String sAgent) {
        if(this.agenti.containsKey(sAgent))
            return this.agenti.get(sAgent);
        else
            return sAgent;
    }

}
