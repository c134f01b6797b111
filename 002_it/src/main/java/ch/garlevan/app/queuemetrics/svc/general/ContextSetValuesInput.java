package ch.garlevan.app.queuemetrics.svc.general;

import java.io.Serializable;
import java.util.List;

/**
 * Input object for the ContextSetValues call
 */
public class ContextSetValuesInput implements Serializable {
    public List<KeyValuePair> contextValuesToSet;
}
